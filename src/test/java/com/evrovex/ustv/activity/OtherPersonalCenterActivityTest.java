/*
 * Tests OtherPersonalCenterActivity with users registered on the test server: viewing and
 * following another user, viewing one's own profile, a follow refused while logged out, a follow
 * left unanswered on leaving, and reading isCare. open sets controller and profile, which text and
 * articles read. tearDown destroys the screen unless a test already did so and set controller to
 * null. The follow is also checked from the server side through mem_base.do.
 */
package com.evrovex.ustv.activity;

import static com.evrovex.ustv.TestServer.assertNoToastFor;
import static com.evrovex.ustv.TestServer.logIn;
import static com.evrovex.ustv.TestServer.post;
import static com.evrovex.ustv.TestServer.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.R;
import com.evrovex.ustv.network.converter.EncryptConverterFactory;
import com.evrovex.ustv.network.entity.QueryUserEntity;
import com.evrovex.ustv.server.ServerTestRunner;
import com.evrovex.ustv.utils.UserUtils;

import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Another user's profile (OtherPersonalCenterActivity, opened from a commenter's avatar with user_id):
 * name, follower count and their articles, follow, an article opens; no follow button on my own profile.
 */
@RunWith(ServerTestRunner.class)
public class OtherPersonalCenterActivityTest {

    /**
     * Null when no screen is open or a test already destroyed it.
     */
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
        // The other user favourites a2, giving their profile exactly one article.
        post("community/art_fav.do", other.getString("userId"), "aid", "a2", "sts", "1");
        // The logged-in viewer is a second, new user; me is their id.
        String me = logIn(register());
        open(other.getString("userId"));
        // Waits for the name and the one article row; articles() lays the list out so rows appear
        // as children.
        Await.until(() -> !text(R.id.mNameTV).isEmpty() && articles().getChildCount() == 1);
        assertEquals(other.getString("userName"), text(R.id.mNameTV));
        // A new user starts with 0 followers and the follow label.
        assertEquals("0人关注", text(R.id.mCareCountTV));
        assertEquals("+关注", text(R.id.mCareTV));
        View row = articles().getChildAt(0);
        assertEquals("科幻剧为什么越来越好看", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        profile.findViewById(R.id.mCareTV).performClick();
        // String.valueOf turns a missing toast into "null" so the check does not throw.
        Await.until(() -> "关注成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("取消关注", text(R.id.mCareTV));
        // The count goes from 0 to 1 on screen after the follow.
        assertEquals("1人关注", text(R.id.mCareCountTV));
        // Queried as me, the server reports the follow and a count of 1.
        JSONObject seen = post("memcenter/mem_base.do", me, "qyu", other.getString("userId")).getJSONObject("mem");
        assertTrue(seen.getBoolean("isCare"));
        assertEquals(1, seen.getInt("careNum"));

        // The row captured before following still opens ArticleDetailActivity with aid a2.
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
        // The name matching mine means the profile is loaded before the button is checked.
        Await.until(() -> mine.optString("userName").equals(text(R.id.mNameTV)));
        assertEquals(View.GONE, profile.findViewById(R.id.mCareTV).getVisibility());
    }

    /** A follow the server turns down (here: logged out) is undone and the server's message shown. */
    @Test
    public void aRefusedFollowIsUndone() throws Exception {
        JSONObject other = register();
        // Logged out, so the server refuses the follow with 请先登录 and the label and count go back.
        UserUtils.clearUser();
        open(other.getString("userId"));
        Await.until(() -> !text(R.id.mNameTV).isEmpty());
        profile.findViewById(R.id.mCareTV).performClick();
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals("+关注", text(R.id.mCareTV));
        assertEquals("0人关注", text(R.id.mCareCountTV));
    }

    /** Leaving before the follow is answered: the answer reaches no view or toast of the gone screen. */
    @Test
    public void aFollowAnsweredAfterLeavingIsDropped() throws Exception {
        JSONObject other = register();
        logIn(register());
        open(other.getString("userId"));
        Await.until(() -> !text(R.id.mNameTV).isEmpty());
        profile.findViewById(R.id.mCareTV).performClick();
        // Destroyed right after the click; controller is set to null so tearDown does not destroy
        // it again.
        controller.pause().stop().destroy();
        controller = null;
        // For 2000 ms no toast may appear from the late answer.
        assertNoToastFor(2000);
    }

    /** The user answer as documented gives isCare as 0 or 1. */
    @Test
    public void isCareReadsAsANumber() throws Exception {
        // careNum comes as a string and isCare as the number 1; the body wraps this JSON string in
        // a data field, which the converter reads.
        String data = "{\"busCode\":\"0\",\"mem\":{\"userId\":\"1\",\"careNum\":\"7536\",\"isCare\":1}}";
        QueryUserEntity user = (QueryUserEntity) EncryptConverterFactory.create()
                .responseBodyConverter(QueryUserEntity.class, new Annotation[0], null)
                .convert(ResponseBody.create(null, new JSONObject().put("data", data).toString()));
        assertTrue(user.mem.isCare);
    }

    /** Opens the profile as a commenter's avatar does. */
    private void open(String userId) {
        // user_id is the extra a commenter's avatar sends; idling then runs the work the screen
        // posted on start.
        controller = Robolectric.buildActivity(OtherPersonalCenterActivity.class,
                new Intent().putExtra("user_id", userId)).setup();
        profile = controller.get();
        ShadowLooper.idleMainLooper();
    }

    private RecyclerView articles() {
        RecyclerView list = profile.findViewById(R.id.mRecyclerView);
        // An exact 1080 by 20000 layout makes the RecyclerView bind its rows as children; without
        // a layout pass it has none.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    private String text(int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }
}
