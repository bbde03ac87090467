/*
 * Opens VideoDetailActivity for a drama id, switches to its last tab and works the forum page
 * through the activity's shared comment box and send button. Each outcome is checked both on
 * screen and against the test server, read through post calls to comm_list.do and reply_list.do.
 * openForum fills controller, detail and forum, and these must be set before row, box, tap or
 * string are used. row lays out the list and finds a row by its comment text, and find does the
 * same over a JSON array. The three tests cover, in order, posting, replying, praising and
 * navigation, then the logged-out path, then empty input.
 */
package com.evrovex.ustv.fragment;

import static com.evrovex.ustv.TestServer.logIn;
import static com.evrovex.ustv.TestServer.post;
import static com.evrovex.ustv.TestServer.register;
import static com.evrovex.ustv.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.R;
import com.evrovex.ustv.activity.OtherPersonalCenterActivity;
import com.evrovex.ustv.activity.ReplyListActivity;
import com.evrovex.ustv.activity.VideoDetailActivity;
import com.evrovex.ustv.login.LoginActivity;
import com.evrovex.ustv.network.entity.CommentListEntity;
import com.evrovex.ustv.server.ServerTestRunner;
import com.evrovex.ustv.utils.UserUtils;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The 论坛 tab of a drama's detail page (ForumFragment with VideoDetailActivity's comment bar): the
 * drama's comments, posting one, reply mode, praise, a commenter's profile and the reply thread; all of it
 * needs login, and an empty comment is not sent.
 */
@RunWith(ServerTestRunner.class)
public class ForumFragmentTest {

    /**
     * Built by openForum and closed by tearDown.
     */
    private ActivityController<VideoDetailActivity> controller;
    private VideoDetailActivity detail;
    /**
     * Set only after openForum's wait has seen a forum page that has a view.
     */
    private ForumFragment forum;

    @After
    public void tearDown() {
        // Skips the teardown when openForum never ran or failed before building.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void listsPostsRepliesAndPraises() throws Exception {
        // The returned object's userName and userId are compared with the rows and server data
        // below.
        JSONObject me = register();
        logIn(me);
        String name = me.getString("userName");
        openForum("v1");
        // The seeded comment's row appearing shows that the first page of comments has loaded.
        Await.until(() -> row("第一集就被吸引住了！") != null);
        assertEquals("追剧达人", text(row("第一集就被吸引住了！"), R.id.tv_name));

        // a new comment from the bar
        String comment = "好剧 " + System.nanoTime();
        // The nanoTime suffix makes the text differ from run to run, so row and find match only
        // this post.
        type(comment);
        tap(R.id.mSendTV);
        // The new row is polled for because the list updates only after the server answers.
        Await.until(() -> row(comment) != null);
        assertEquals(string(R.string.comment_success), ShadowToast.getTextOfLatestToast());
        assertEquals(name, text(row(comment), R.id.tv_name));
        // The box is emptied once the comment is sent.
        assertEquals("", box().getText().toString());
        // Fetches up to 50 of drama v1's comments and picks this one by its text; memCode must be
        // the logged-in user's id.
        JSONObject sent = find(post("community/comm_list.do", "", "code", "v1", "type", "tv", "page", "1", "count", "50")
                .getJSONArray("commList"), comment);
        assertEquals(me.getString("userId"), sent.getString("memCode"));

        // tapping the row turns the bar into a reply to it; only the text after the prefix is sent
        row(comment).findViewById(R.id.ll_item).performClick();
        // Runs the row click's handler so the box already holds the reply prefix before it is
        // read.
        ShadowLooper.idleMainLooper();
        // The expected prefix is the reply string, a space, the commenter's name, a colon and a
        // space; the test wrote the comment, so the name is its own.
        String prefix = string(R.string.reply) + " " + name + ": ";
        assertEquals(prefix, box().getText().toString());
        // Text is appended after the prefix, and only this part is expected on the server below.
        box().append("同意");
        tap(R.id.mSendTV);
        // A reply adds no row, so the wait is on the success toast instead.
        Await.until(() -> string(R.string.reply_success).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The row's reply count goes from empty to 1.
        assertEquals("1", text(row(comment), R.id.tv_comment));
        assertEquals("", box().getText().toString());
        // Reads the replies stored under the new comment's cid; the first one must be exactly the
        // appended text.
        JSONArray replies = post("community/reply_list.do", "", "cid", sent.getString("cid"), "page", "1", "count", "10")
                .getJSONArray("replyList");
        assertEquals("同意", replies.getJSONObject(0).getString("content"));

        // praise
        row(comment).findViewById(R.id.iv_approve).performClick();
        // Waiting on the approve toast shows that the praise request has finished.
        Await.until(() -> string(R.string.approve_success).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The row's praise count shows 1 on screen.
        assertEquals("1", text(row(comment), R.id.tv_approve));
        // The server's praiseNum for this comment is 1.
        assertEquals(1, find(post("community/comm_list.do", me.getString("userId"), "code", "v1", "type", "tv",
                "page", "1", "count", "50").getJSONArray("commList"), comment).getInt("praiseNum"));

        // the avatar opens the commenter's profile, the reply icon the thread
        row("第一集就被吸引住了！").findViewById(R.id.iv_img).performClick();
        // The avatar of the seeded comment opens its author's profile, user u2.
        Intent profile = shadowOf(detail).getNextStartedActivity();
        assertEquals(OtherPersonalCenterActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u2", profile.getStringExtra("user_id"));
        row(comment).findViewById(R.id.iv_comment).performClick();
        // The thread intent carries the whole comment as a Serializable DataBean, and its cid must
        // match the posted one.
        Intent thread = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReplyListActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals(sent.getString("cid"), ((CommentListEntity.DataBean) thread.getSerializableExtra("comment")).cid);
    }

    @Test
    public void loggedOutSendAndRowActionsOpenLogin() throws Exception {
        // With no stored user, the send button and each of the three row actions are expected to
        // route to login.
        UserUtils.clearUser();
        openForum("v1");
        Await.until(() -> row("第一集就被吸引住了！") != null);
        String comment = "未登录 " + System.nanoTime();
        type(comment);
        tap(R.id.mSendTV);
        // Each call takes one intent off the queue, so an action that starts nothing fails the
        // next check.
        assertLoginOpened();
        row("第一集就被吸引住了！").findViewById(R.id.iv_approve).performClick();
        assertLoginOpened();
        row("第一集就被吸引住了！").findViewById(R.id.iv_img).performClick();
        assertLoginOpened();
        row("第一集就被吸引住了！").findViewById(R.id.iv_comment).performClick();
        assertLoginOpened();
        // None of the four actions showed a dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // The typed comment never reached the server.
        assertNull(find(post("community/comm_list.do", "", "code", "v1", "type", "tv", "page", "1", "count", "50")
                .getJSONArray("commList"), comment));
    }

    @Test
    public void emptyCommentOrReplyIsNotSent() throws Exception {
        logIn(register());
        openForum("v1");
        Await.until(() -> row("第一集就被吸引住了！") != null);
        // Baseline counts are read from the server before any tap.
        int comments = commentCount();
        int replies = replyCount("c1");
        // Sends with an empty box.
        tap(R.id.mSendTV);
        // reply mode with nothing after the prefix
        row("第一集就被吸引住了！").findViewById(R.id.ll_item).performClick();
        // Runs the row click's handler, which fills the box with the reply prefix.
        ShadowLooper.idleMainLooper();
        // The box holds the prefix, so it is not empty, yet nothing after the prefix is to be
        // sent.
        assertFalse(box().getText().toString().isEmpty());
        tap(R.id.mSendTV);
        // Advances the main looper one second so that any delayed send would run before the counts
        // are compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(comments, commentCount());
        // c1 is the seeded comment's cid, whose reply count must not change.
        assertEquals(replies, replyCount("c1"));
    }

    /**
     * A count of 1000 fetches every comment in one page, so the length is the full total.
     */
    private static int commentCount() throws Exception {
        return post("community/comm_list.do", "", "code", "v1", "type", "tv", "page", "1", "count", "1000")
                .getJSONArray("commList").length();
    }

    private static int replyCount(String cid) throws Exception {
        return post("community/reply_list.do", "", "cid", cid, "page", "1", "count", "1000")
                .getJSONArray("replyList").length();
    }

    /** Opens the drama as a list tap does, then taps its last tab, 论坛. */
    private void openForum(String vid) {
        // Supplies the same extras a list tap would, with type 1.
        Intent in = new Intent().putExtra("vid", vid).putExtra("title", "").putExtra("type", 1);
        controller = Robolectric.buildActivity(VideoDetailActivity.class, in).setup();
        detail = controller.get();
        ViewPager pager = detail.findViewById(R.id.mViewPager);
        // The pager gets its adapter only after the detail screen has loaded.
        Await.until(() -> pager.getAdapter() != null);
        // lets the delayed switch to the 播放 tab (when play is on) run first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        LinearLayout tabs = ((ScrollIndicatorView) detail.findViewById(R.id.mScrollIndicatorView)).getTabLayout();
        // The last tab must carry the forum label before it is clicked.
        assertEquals(string(R.string.forum), ((TextView) tabs.getChildAt(tabs.getChildCount() - 1)).getText().toString());
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        Await.until(() -> forumFragment() != null);
        forum = forumFragment();
        // The comment bar around the box is shown on the forum tab.
        assertEquals(View.VISIBLE, ((View) box().getParent()).getVisibility());
    }

    private ForumFragment forumFragment() {
        // Only fragments that already have a view count, so callers keep polling until the page is
        // built.
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof ForumFragment && f.getView() != null) {
                return (ForumFragment) f;
            }
        }
        return null;
    }

    /** The list row showing this comment text, or null. */
    private View row(String content) {
        // Needs forum set by openForum.
        RecyclerView list = forum.getView().findViewById(R.id.mRecyclerView);
        // An exact 1080 by 20000 layout gives each loaded row a child view to search.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a tv_content view are skipped.
            TextView t = list.getChildAt(i).findViewById(R.id.tv_content);
            if (t != null && content.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // No row shows this text yet.
        return null;
    }

    private EditText box() {
        return detail.findViewById(R.id.mCommentET);
    }

    private void type(String s) {
        box().setText(s);
    }

    private void tap(int id) {
        detail.findViewById(id).performClick();
        // Each tap is followed by running the main looper, so the click's posted work is done
        // before the next step.
        ShadowLooper.idleMainLooper();
    }

    private void assertLoginOpened() {
        // Takes the next started intent off the queue, consuming it.
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    private String string(int id) {
        return detail.getString(id);
    }

    /**
     * Returns the first entry whose content equals the text, or null; getString throws
     * JSONException for an entry without content.
     */
    private static JSONObject find(JSONArray rows, String content) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            if (content.equals(rows.getJSONObject(i).getString("content"))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }
}
