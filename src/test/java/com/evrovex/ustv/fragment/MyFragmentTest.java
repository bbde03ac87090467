/*
 * Checks MainActivity's fourth tab ("tab3") through its header, its three child pages and its
 * answers to RxBus events. openMyTab clears the daily tip, clicks the tab and waits until the
 * fragment is visible. page returns the first child fragment of a given type or throws
 * AssertionError. The first test, logged in from the start, walks the tabs, watching the edit
 * icon, the comment page's bottom bar and the header's link to PersonalCenterActivity. The second
 * test starts logged out and, after each change to stored user data, posts the matching event and
 * waits for the view to follow.
 */
package com.evrovex.ustv.fragment;

import static com.evrovex.ustv.TestServer.post;
import static com.evrovex.ustv.TestServer.registerAndLogIn;
import static com.evrovex.ustv.TestServer.skipDailyTip;
import static com.evrovex.ustv.server.ServerTestRunner.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.R;
import com.evrovex.ustv.activity.MainActivity;
import com.evrovex.ustv.activity.PersonalCenterActivity;
import com.evrovex.ustv.rxjava.RxBus;
import com.evrovex.ustv.rxjava.event.EditUserDataEvent;
import com.evrovex.ustv.rxjava.event.ExitLoginEvent;
import com.evrovex.ustv.rxjava.event.LoginSuccessEvent;
import com.evrovex.ustv.server.ServerTestRunner;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.utils.UserUtils;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The 我的 tab of MainActivity (MyFragment): avatar opening the personal centre, the tabs 追剧, 缓存 and
 * 评论 with their pages, the edit icon, and its answer to login, logout and profile edits.
 */
@RunWith(ServerTestRunner.class)
public class MyFragmentTest {

    @Test
    public void tabsHostTheirPagesAndEditIconEditsComments() throws Exception {
        // Logging in before the activity is built means the tab starts in the logged-in state.
        registerAndLogIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View my = openMyTab(main);
        LinearLayout tabs = ((ScrollIndicatorView) my.findViewById(R.id.mScrollIndicatorView)).getTabLayout();
        assertEquals("追剧", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("缓存", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("评论", ((TextView) tabs.getChildAt(2)).getText().toString());
        ImageView edit = my.findViewById(R.id.mEditIV);
        // The edit icon is hidden while the first tab is showing.
        assertEquals(View.GONE, edit.getVisibility());
        assertTrue(page(main, ChasingDramaFragment.class).isVisible());

        tabs.getChildAt(1).performClick();
        // The icon appears only after the switch to the cache tab reaches the fragment, so it is
        // polled.
        Await.until(() -> edit.getVisibility() == View.VISIBLE);
        assertTrue(page(main, CacheFragment.class).isVisible());

        tabs.getChildAt(2).performClick();
        Fragment comments = page(main, CommentFragment.class);
        // Tapping mEditRL while the comment tab is showing puts that page into edit mode.
        my.findViewById(R.id.mEditRL).performClick();
        Await.until(() -> comments.getView().findViewById(R.id.mBottomRL).getVisibility() == View.VISIBLE);
        // The icon's drawable must come from the yellow edit resource, as Robolectric's shadow
        // records it.
        assertEquals(R.mipmap.edit_yellow, shadowOf(edit.getDrawable()).getCreatedFromResId());

        my.findViewById(R.id.mHeadRL).performClick();
        // The header area starts the personal centre.
        assertEquals(PersonalCenterActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void followsLoginProfileEditAndLogout() throws Exception {
        // Built with no one logged in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View my = openMyTab(main);
        LinearLayout tabs = ((ScrollIndicatorView) my.findViewById(R.id.mScrollIndicatorView)).getTabLayout();
        ImageView head = my.findViewById(R.id.mHeadIV);
        ImageView edit = my.findViewById(R.id.mEditIV);
        tabs.getChildAt(2).performClick();
        Await.until(page(main, CommentFragment.class)::isVisible);
        // While logged out the icon stays hidden even on the comment tab.
        assertEquals(View.GONE, edit.getVisibility());

        // The stored login is changed first; the event then tells the fragment to re-read it.
        registerAndLogIn();
        RxBus.getInstance().post(new LoginSuccessEvent());
        Await.until(() -> edit.getVisibility() == View.VISIBLE);
        // Until an avatar is set, the head shows the default resource.
        assertEquals(R.mipmap.default_head, shadowOf(head.getDrawable()).getCreatedFromResId());

        // Points the stored avatar at an image on the test server; the event makes the fragment
        // load it.
        SPUtils.put("user_img", SERVER.baseUrl() + "img/new_head.png");
        RxBus.getInstance().post(new EditUserDataEvent());
        // A drawable not created from a resource id, with a value of 0 or less, means the loaded
        // image replaced the default one.
        Await.until(() -> head.getDrawable() != null && shadowOf(head.getDrawable()).getCreatedFromResId() <= 0);

        // The stored user is cleared before the logout event, so the fragment reads the logged-out
        // state.
        UserUtils.clearUser();
        RxBus.getInstance().post(new ExitLoginEvent());
        Await.until(() -> edit.getVisibility() == View.GONE);
    }

    private static View openMyTab(MainActivity main) {
        // Clears the tip first, so later checks of started intents see only the test's own.
        skipDailyTip(main);
        main.findViewById(R.id.main_tab_my).performClick();
        Fragment my = main.getSupportFragmentManager().findFragmentByTag("tab3");
        Await.until(my::isVisible);
        return my.getView();
    }

    private static Fragment page(MainActivity main, Class<?> type) {
        // Searches the "tab3" fragment's child fragments, not the activity's.
        for (Fragment f : main.getSupportFragmentManager().findFragmentByTag("tab3").getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        // Fails the test when no child of that type exists.
        throw new AssertionError("no " + type.getSimpleName());
    }
}
