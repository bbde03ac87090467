/*
 * Registers a user on the test server, follows dramas there through fav_video.do, and checks that
 * the 追剧 page of the 我的 tab lists them, reloads when RxBus carries CollectionEvent(1), and opens a
 * tapped drama. The logged-out test checks that the empty layout opens LoginActivity. After a
 * fresh account follows a drama and LoginSuccessEvent is posted by hand, the same page loads that
 * follow and hides the empty layout. Both tests reach the page through openPage, which skips the
 * daily tip first.
 */
package com.evrovex.ustv.fragment;

import static com.evrovex.ustv.TestServer.post;
import static com.evrovex.ustv.TestServer.registerAndLogIn;
import static com.evrovex.ustv.TestServer.skipDailyTip;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.R;
import com.evrovex.ustv.activity.MainActivity;
import com.evrovex.ustv.activity.VideoDetailActivity;
import com.evrovex.ustv.login.LoginActivity;
import com.evrovex.ustv.rxjava.RxBus;
import com.evrovex.ustv.rxjava.event.CollectionEvent;
import com.evrovex.ustv.rxjava.event.LoginSuccessEvent;
import com.evrovex.ustv.server.ServerTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The 追剧 page of the 我的 tab (ChasingDramaFragment): the dramas I follow, newest first, reloaded on
 * CollectionEvent(1); a tap opens the drama (type 5); logged out it offers login, and loads after login.
 */
@RunWith(ServerTestRunner.class)
public class ChasingDramaFragmentTest {

    @Test
    public void listsFollowedDramasAndOpensOne() throws Exception {
        String uid = registerAndLogIn();
        // registerAndLogIn returns the user id the follow is posted for; sts=1 with vid=v3 follows
        // that drama.
        post("videos/fav_video.do", uid, "sts=1&vid=v3");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openPage(main).findViewById(R.id.mRecyclerView);
        Await.until(() -> list.getChildCount() == 1);
        assertEquals("法庭风云", title(list, 0));

        post("videos/fav_video.do", uid, "sts=1&vid=v5");
        // The new follow appears only after this event is posted. Newest first puts v5 (白宫暗流) at
        // position 0 and moves v3 to position 1.
        RxBus.getInstance().post(new CollectionEvent(1));
        Await.until(() -> list.getChildCount() == 2);
        assertEquals("白宫暗流", title(list, 0));

        // Child 1 is now v3, the older follow, which is why the extra checked is "v3".
        list.getChildAt(1).findViewById(R.id.ll_item).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("v3", detail.getStringExtra("vid"));
        // 5 is the type this page sends to VideoDetailActivity.
        assertEquals(5, detail.getIntExtra("type", 0));
    }

    @Test
    public void loggedOutOffersLoginAndLoadsAfterLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = openPage(main);
        View empty = page.findViewById(R.id.mEmptyLayout);
        assertEquals(View.VISIBLE, empty.getVisibility());
        empty.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The account is created after the page was built, so the page only learns of it from the
        // LoginSuccessEvent posted next.
        post("videos/fav_video.do", registerAndLogIn(), "sts=1&vid=v6");
        RxBus.getInstance().post(new LoginSuccessEvent());
        RecyclerView list = page.findViewById(R.id.mRecyclerView);
        Await.until(() -> list.getChildCount() == 1);
        assertEquals("逃离荒岛", title(list, 0));
        // Once a followed drama is listed, the login offer is hidden.
        assertEquals(View.GONE, empty.getVisibility());
    }

    /**
     * Chooses the ChasingDramaFragment that is visible among MyFragment's children. It fails with
     * an AssertionError if none is visible once MyFragment shows.
     */
    private static View openPage(MainActivity main) {
        skipDailyTip(main);
        main.findViewById(R.id.main_tab_my).performClick();
        Fragment my = main.getSupportFragmentManager().findFragmentByTag("tab3");
        // Waits for the tab switch to finish before looking through the child fragments.
        Await.until(my::isVisible);
        for (Fragment f : my.getChildFragmentManager().getFragments()) {
            if (f instanceof ChasingDramaFragment && f.isVisible()) {
                return f.getView();
            }
        }
        throw new AssertionError("no ChasingDramaFragment");
    }

    private static String title(RecyclerView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString();
    }
}
