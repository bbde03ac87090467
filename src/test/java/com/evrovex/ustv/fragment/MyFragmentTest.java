package com.evrovex.ustv.fragment;

import static com.evrovex.ustv.server.ServerTestRunner.SERVER;
import static java.nio.charset.StandardCharsets.UTF_8;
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
import com.evrovex.ustv.activity.HomeTipsDialogActivity;
import com.evrovex.ustv.activity.MainActivity;
import com.evrovex.ustv.activity.PersonalCenterActivity;
import com.evrovex.ustv.network.entity.LoginEntity;
import com.evrovex.ustv.rxjava.RxBus;
import com.evrovex.ustv.rxjava.event.EditUserDataEvent;
import com.evrovex.ustv.rxjava.event.ExitLoginEvent;
import com.evrovex.ustv.rxjava.event.LoginSuccessEvent;
import com.evrovex.ustv.server.ServerTestRunner;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.utils.UserUtils;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * J35: the 我的 tab of MainActivity (MyFragment): avatar opening the personal centre, the tabs 追剧, 缓存 and
 * 评论 with their pages, the edit icon, and its answer to login, logout and profile edits.
 */
@RunWith(ServerTestRunner.class)
public class MyFragmentTest {

    @Test
    public void tabsHostTheirPagesAndEditIconEditsComments() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View my = openMyTab(main);
        LinearLayout tabs = ((ScrollIndicatorView) my.findViewById(R.id.mScrollIndicatorView)).getTabLayout();
        assertEquals("追剧", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("缓存", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("评论", ((TextView) tabs.getChildAt(2)).getText().toString());
        ImageView edit = my.findViewById(R.id.mEditIV);
        assertEquals(View.GONE, edit.getVisibility());
        assertTrue(page(main, ChasingDramaFragment.class).isVisible());

        tabs.getChildAt(1).performClick();
        Await.until(() -> edit.getVisibility() == View.VISIBLE);
        assertTrue(page(main, CacheFragment.class).isVisible());

        tabs.getChildAt(2).performClick();
        Fragment comments = page(main, CommentFragment.class);
        my.findViewById(R.id.mEditRL).performClick();
        Await.until(() -> comments.getView().findViewById(R.id.mBottomRL).getVisibility() == View.VISIBLE);
        assertEquals(R.mipmap.edit_yellow, shadowOf(edit.getDrawable()).getCreatedFromResId());

        my.findViewById(R.id.mHeadRL).performClick();
        assertEquals(PersonalCenterActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void followsLoginProfileEditAndLogout() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View my = openMyTab(main);
        LinearLayout tabs = ((ScrollIndicatorView) my.findViewById(R.id.mScrollIndicatorView)).getTabLayout();
        ImageView head = my.findViewById(R.id.mHeadIV);
        ImageView edit = my.findViewById(R.id.mEditIV);
        tabs.getChildAt(2).performClick();
        Await.until(page(main, CommentFragment.class)::isVisible);
        assertEquals(View.GONE, edit.getVisibility());

        login();
        RxBus.getInstance().post(new LoginSuccessEvent());
        Await.until(() -> edit.getVisibility() == View.VISIBLE);
        assertEquals(R.mipmap.default_head, shadowOf(head.getDrawable()).getCreatedFromResId());

        SPUtils.put("user_img", SERVER.baseUrl() + "img/new_head.png");
        RxBus.getInstance().post(new EditUserDataEvent());
        Await.until(() -> head.getDrawable() != null && shadowOf(head.getDrawable()).getCreatedFromResId() <= 0);

        UserUtils.clearUser();
        RxBus.getInstance().post(new ExitLoginEvent());
        Await.until(() -> edit.getVisibility() == View.GONE);
    }

    private static View openMyTab(MainActivity main) {
        skipDailyTip(main);
        main.findViewById(R.id.main_tab_my).performClick();
        Fragment my = main.getSupportFragmentManager().findFragmentByTag("tab3");
        Await.until(my::isVisible);
        return my.getView();
    }

    /** MainActivity opens its daily tip at start; taken off so the next screen is the one a tap opens. */
    private static void skipDailyTip(MainActivity main) {
        Await.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(HomeTipsDialogActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static Fragment page(MainActivity main, Class<?> type) {
        for (Fragment f : main.getSupportFragmentManager().findFragmentByTag("tab3").getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Registers a new user (SMS code from the server's log) and stores it, without an avatar, as the app does after login. */
    private static String login() throws Exception {
        String mobile = "175" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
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
