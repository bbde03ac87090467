/*
 * Sets up a logged-in user on the test server with a signature, one follower and three favourited
 * articles, then checks PersonalCenterActivity shows them and each row starts the expected screen
 * or dialog. The other tests cover log out, which clears the user, posts ExitLoginEvent and
 * finishes the screen, and the logged-out view. text reads a view through the window's decor view,
 * and next returns the next activity the screen started, or null.
 */
package com.evrovex.ustv.activity;

import static com.evrovex.ustv.TestServer.click;
import static com.evrovex.ustv.TestServer.logIn;
import static com.evrovex.ustv.TestServer.post;
import static com.evrovex.ustv.TestServer.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.R;
import com.evrovex.ustv.TestServer;
import com.evrovex.ustv.login.LoginActivity;
import com.evrovex.ustv.rxjava.RxBus;
import com.evrovex.ustv.rxjava.event.ExitLoginEvent;
import com.evrovex.ustv.server.ServerTestRunner;
import com.evrovex.ustv.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import rx.Subscription;

/**
 * The personal centre (PersonalCenterActivity): name, signature, follower count, my articles, the rows
 * (profile, history, rate, disclaimer, feedback) and log out; logged out, the last row opens login.
 */
@RunWith(ServerTestRunner.class)
public class PersonalCenterActivityTest {

    @After
    public void tearDown() {
        // Runs ButterKnife's re-enable of taps even when a test stops early.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsProfileFollowersArticlesAndRows() throws Exception {
        // The second argument is the signature shown in memdes; the return value is the user id.
        String uid = logIn(register(), "爱看美剧");
        // User u2 follows this user (sts=1, cu the id), giving 1人关注.
        post("memcenter/mem_care.do", "u2", "sts=1&cu=" + uid);
        for (String aid : new String[]{"a1", "a2", "a3"}) {
            post("community/art_fav.do", uid, "sts=1&aid=" + aid);
        }

        PersonalCenterActivity activity = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        assertEquals(SPUtils.getString("user_name", null), text(activity, R.id.mNameTV));
        assertEquals("爱看美剧", text(activity, R.id.memdes));
        Await.until(() -> text(activity, R.id.mAttentionTV).length() > 0);
        assertEquals("1人关注", text(activity, R.id.mAttentionTV));
        RecyclerView articles = activity.findViewById(R.id.mRecyclerView);
        // Four children: the my-articles header at 0 and three articles newest first, so a3 is at
        // 1.
        Await.until(() -> articles.getChildCount() == 4);
        assertEquals("律政剧入坑指南", ((TextView) articles.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        // The header opens the full list in MyArticleListActivity.
        articles.getChildAt(0).findViewById(R.id.rl_my_article).performClick();
        assertEquals(MyArticleListActivity.class.getName(), next(activity).getComponent().getClassName());

        click(activity.findViewById(R.id.mUserLL));
        assertEquals(PersonalDataActivity.class.getName(), next(activity).getComponent().getClassName());
        click(activity.findViewById(R.id.mPlayRecordRL));
        assertEquals(PlayRecordActivity.class.getName(), next(activity).getComponent().getClassName());
        click(activity.findViewById(R.id.mFavourableCommentRL));
        // The rate row opens the store page for the app's package.
        assertEquals("market://details?id=com.evrovex.ustv", next(activity).getDataString());
        click(activity.findViewById(R.id.mErrorReportRL));
        // The feedback row starts no activity.
        assertNull(next(activity));

        click(activity.findViewById(R.id.mDisclaimerRL));
        Dialog disclaimer = ShadowDialog.getLatestDialog();
        assertTrue(disclaimer.isShowing());
        // The disclaimer dialog shows the disclaimer_content string.
        assertEquals(activity.getString(R.string.disclaimer_content), TestServer.text(disclaimer.getWindow().getDecorView(), R.id.tv_content));
    }

    @Test
    public void logOutClearsTheUserAndTellsTheApp() throws Exception {
        // Logged in with an empty signature.
        logIn(register(), "");
        List<ExitLoginEvent> events = new ArrayList<>();
        // Subscribed before the tap so the event is caught; unsubscribed afterwards so later
        // tests' events are not collected.
        Subscription sub = RxBus.getInstance().toObserverable(ExitLoginEvent.class).subscribe(events::add);
        PersonalCenterActivity activity = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        assertEquals("退出登录", text(activity, R.id.mExitLoginTV));

        click(activity.findViewById(R.id.mExitLoginTV));
        // Logging out takes the confirm button of the dialog the tap opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        sub.unsubscribe();
        // Log out leaves the stored user id as "".
        assertEquals("", SPUtils.getUserId());
        assertEquals(1, events.size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loggedOutHidesUserAndOpensLogin() {
        PersonalCenterActivity activity = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        // With no user, the user block is GONE and the last row reads 点击登录 and opens
        // LoginActivity.
        assertEquals(View.GONE, activity.findViewById(R.id.mUserLL).getVisibility());
        assertEquals("点击登录", text(activity, R.id.mExitLoginTV));
        click(activity.findViewById(R.id.mExitLoginTV));
        assertEquals(LoginActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    private static String text(PersonalCenterActivity activity, int id) {
        return TestServer.text(activity.getWindow().getDecorView(), id);
    }

    private static Intent next(PersonalCenterActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
