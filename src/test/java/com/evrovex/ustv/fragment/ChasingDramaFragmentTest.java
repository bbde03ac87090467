package com.evrovex.ustv.fragment;

import static com.evrovex.ustv.server.ServerTestRunner.SERVER;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.R;
import com.evrovex.ustv.activity.HomeTipsDialogActivity;
import com.evrovex.ustv.activity.MainActivity;
import com.evrovex.ustv.activity.VideoDetailActivity;
import com.evrovex.ustv.login.LoginActivity;
import com.evrovex.ustv.network.entity.LoginEntity;
import com.evrovex.ustv.rxjava.RxBus;
import com.evrovex.ustv.rxjava.event.CollectionEvent;
import com.evrovex.ustv.rxjava.event.LoginSuccessEvent;
import com.evrovex.ustv.server.ServerTestRunner;
import com.evrovex.ustv.utils.UserUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * J36: the 追剧 page of the 我的 tab (ChasingDramaFragment): the dramas I follow, newest first, reloaded on
 * CollectionEvent(1); a tap opens the drama (type 5); logged out it offers login, and loads after login.
 */
@RunWith(ServerTestRunner.class)
public class ChasingDramaFragmentTest {

    @Test
    public void listsFollowedDramasAndOpensOne() throws Exception {
        String uid = login();
        post("videos/fav_video.do", uid, "sts=1&vid=v3");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openPage(main).findViewById(R.id.mRecyclerView);
        Await.until(() -> list.getChildCount() == 1);
        assertEquals("法庭风云", title(list, 0));

        post("videos/fav_video.do", uid, "sts=1&vid=v5");
        RxBus.getInstance().post(new CollectionEvent(1));
        Await.until(() -> list.getChildCount() == 2);
        assertEquals("白宫暗流", title(list, 0));

        list.getChildAt(1).findViewById(R.id.ll_item).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("v3", detail.getStringExtra("vid"));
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

        post("videos/fav_video.do", login(), "sts=1&vid=v6");
        RxBus.getInstance().post(new LoginSuccessEvent());
        RecyclerView list = page.findViewById(R.id.mRecyclerView);
        Await.until(() -> list.getChildCount() == 1);
        assertEquals("逃离荒岛", title(list, 0));
        assertEquals(View.GONE, empty.getVisibility());
    }

    private static View openPage(MainActivity main) {
        skipDailyTip(main);
        main.findViewById(R.id.main_tab_my).performClick();
        Fragment my = main.getSupportFragmentManager().findFragmentByTag("tab3");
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

    /** MainActivity opens its daily tip at start; taken off so the next screen is the one a tap opens. */
    private static void skipDailyTip(MainActivity main) {
        Await.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(HomeTipsDialogActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Registers a new user (SMS code from the server's log) and stores it as the app does after login. */
    private static String login() throws Exception {
        String mobile = "176" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
        post("memcenter/valid_msg.do", "", "tp=c&mobile=" + mobile);
        JSONObject mem = new JSONObject(post("memcenter/mobile_register.do", "",
                "psw=x&mobile=" + mobile + "&valid=" + SERVER.lastCode(mobile))).getJSONObject("mem");
        LoginEntity.DataBean user = new LoginEntity.DataBean();
        user.userId = mem.getString("userId");
        user.userName = mem.getString("userName");
        UserUtils.saveUser(user);
        return user.userId;
    }

    /** A form POST to the server as user uid; returns the answer's data. */
    private static String post(String path, String uid, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("X-Uid", uid);
        c.getOutputStream().write(form.getBytes(UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), UTF_8)).getString("data");
        }
    }
}
