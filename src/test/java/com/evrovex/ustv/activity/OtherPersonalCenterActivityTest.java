package com.evrovex.ustv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.R;
import com.evrovex.ustv.network.entity.LoginEntity;
import com.evrovex.ustv.server.ServerTestRunner;
import com.evrovex.ustv.utils.UserUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * J34: another user's profile (OtherPersonalCenterActivity, opened from a commenter's avatar with user_id):
 * name, follower count and their articles, follow, an article opens; no follow button on my own profile.
 */
@RunWith(ServerTestRunner.class)
public class OtherPersonalCenterActivityTest {

    private static final OkHttpClient HTTP = new OkHttpClient();

    private ActivityController<OtherPersonalCenterActivity> controller;
    private OtherPersonalCenterActivity profile;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void showsTheUserAndTheirArticlesAndFollows() throws Exception {
        JSONObject other = register();
        post("community/art_fav.do", other.getString("userId"), "aid", "a2", "sts", "1");
        String me = logIn(register());
        open(other.getString("userId"));
        Await.until(() -> !text(R.id.mNameTV).isEmpty() && articles().getChildCount() == 1);
        assertEquals(other.getString("userName"), text(R.id.mNameTV));
        assertEquals("0人关注", text(R.id.mCareCountTV));
        assertEquals("+关注", text(R.id.mCareTV));
        View row = articles().getChildAt(0);
        assertEquals("科幻剧为什么越来越好看", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        profile.findViewById(R.id.mCareTV).performClick();
        Await.until(() -> "关注成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("取消关注", text(R.id.mCareTV));
        assertEquals("1人关注", text(R.id.mCareCountTV));
        JSONObject seen = post("memcenter/mem_base.do", me, "qyu", other.getString("userId")).getJSONObject("mem");
        assertTrue(seen.getBoolean("isCare"));
        assertEquals(1, seen.getInt("careNum"));

        row.performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("a2", next.getStringExtra("aid"));
    }

    @Test
    public void myOwnProfileHasNoFollowButton() throws Exception {
        JSONObject mine = register();
        logIn(mine);
        open(mine.getString("userId"));
        Await.until(() -> mine.optString("userName").equals(text(R.id.mNameTV)));
        assertEquals(View.GONE, profile.findViewById(R.id.mCareTV).getVisibility());
    }

    /** Opens the profile as a commenter's avatar does. */
    private void open(String userId) {
        controller = Robolectric.buildActivity(OtherPersonalCenterActivity.class,
                new Intent().putExtra("user_id", userId)).setup();
        profile = controller.get();
        ShadowLooper.idleMainLooper();
    }

    private RecyclerView articles() {
        RecyclerView list = profile.findViewById(R.id.mRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    private String text(int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    private static String logIn(JSONObject mem) throws Exception {
        LoginEntity.DataBean user = new LoginEntity.DataBean();
        user.userId = mem.getString("userId");
        user.userName = mem.getString("userName");
        user.userImg = mem.getString("userImg");
        UserUtils.saveUser(user);
        return user.userId;
    }

    /** A newly registered user (the server's mem). */
    private static JSONObject register() throws Exception {
        String mobile = String.format("173%08d", System.nanoTime() % 100_000_000L);
        post("memcenter/valid_msg.do", "", "mobile", mobile, "tp", "c");
        return post("memcenter/mobile_register.do", "", "mobile", mobile,
                "valid", ServerTestRunner.SERVER.lastCode(mobile), "psw", "e10adc3949ba59abbe56e057f20f883e").getJSONObject("mem");
    }

    /** A form POST to the stand-in server as uid; returns the envelope's data. */
    private static JSONObject post(String path, String uid, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        Request request = new Request.Builder().url(ServerTestRunner.SERVER.baseUrl() + path)
                .header("X-Uid", uid).post(form.build()).build();
        try (Response response = HTTP.newCall(request).execute()) {
            return new JSONObject(new JSONObject(response.body().string()).getString("data"));
        }
    }
}
