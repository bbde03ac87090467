/*
 * Tests ReplyListActivity against the test server. setUp registers two users, posts a head comment
 * with a unique text, and adds one reply from the second user. open builds the activity from a
 * CommentListEntity.DataBean, as a forum row passes it, and tearDown closes that controller. The
 * helpers lay the RecyclerView out at a fixed size, find the header at child 0 and find replies by
 * their text. Server state is read back through reply_list.do and comm_list.do to confirm what the
 * screen shows.
 */
package com.evrovex.ustv.activity;

import static com.evrovex.ustv.TestServer.logIn;
import static com.evrovex.ustv.TestServer.post;
import static com.evrovex.ustv.TestServer.register;
import static com.evrovex.ustv.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.R;
import com.evrovex.ustv.network.entity.CommentListEntity;
import com.evrovex.ustv.server.ServerTestRunner;
import com.evrovex.ustv.utils.UserUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * A comment's reply thread (ReplyListActivity, opened from a comment's reply icon): the head comment
 * and its replies, a reply to a reply, deleting my own reply, praising the head comment; replies are capped
 * at 50 characters after the prefix and an empty one is not sent.
 */
@RunWith(ServerTestRunner.class)
public class ReplyListActivityTest {

    /**
     * Set in setUp and shared by open and the assertions: the head comment's author, the user who
     * replied, the comment id and its text.
     */
    private JSONObject author;
    private JSONObject replier;
    private String cid;
    private String headText;
    /**
     * Set by open; tearDown pauses, stops and destroys it only when a test opened the thread.
     */
    private ActivityController<ReplyListActivity> controller;
    private ReplyListActivity thread;

    /** Someone's comment on a drama with one reply from another user, all new. */
    @Before
    public void setUp() throws Exception {
        author = register();
        replier = register();
        // nanoTime keeps the head text distinct from comments left by other runs.
        headText = "主楼 " + System.nanoTime();
        cid = post("community/add_comm.do", author.getString("userId"), "code", "v3", "type", "tv", "content", headText)
                .getString("cid");
        post("community/add_reply.do", replier.getString("userId"), "cid", cid, "content", "楼上说得对");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void repliesToAReplyDeletesItAndPraisesTheHead() throws Exception {
        JSONObject me = register();
        logIn(me);
        open();
        // The header's reply count starts at 1 because of setUp's reply.
        assertEquals(headText, text(headRow(), R.id.tv_content));
        assertEquals("1", text(headRow(), R.id.tv_comment));
        Await.until(() -> row("楼上说得对") != null);
        assertEquals(replier.getString("userName"), text(row("楼上说得对"), R.id.tv_name));
        // The delete link is hidden on someone else's reply.
        assertEquals(View.GONE, row("楼上说得对").findViewById(R.id.tv_delete).getVisibility());

        // a reply to that reply
        row("楼上说得对").findViewById(R.id.ll_item).performClick();
        // Tapping a reply row switches the box to reply mode, prefilled with the reply label, a
        // space, the replier's name and a colon; idling lets that posted work run.
        ShadowLooper.idleMainLooper();
        String prefix = string(R.string.reply) + " " + replier.getString("userName") + ": ";
        assertEquals(prefix, box().getText().toString());
        box().append("我也这么觉得");
        tap(R.id.mSendTV);
        Await.until(() -> string(R.string.reply_success).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The new row shows the label and name without the space the box prefix has. My own row
        // gets a visible delete link, and the header's count rises to 2.
        String shown = string(R.string.reply) + replier.getString("userName") + ": 我也这么觉得";
        assertEquals(View.VISIBLE, row(shown).findViewById(R.id.tv_delete).getVisibility());
        assertEquals("2", text(headRow(), R.id.tv_comment));
        // After sending, the box is empty. The server lists the newest reply first, with the
        // content stripped of the prefix and the replied-to member's code and name recorded.
        assertEquals("", box().getText().toString());
        JSONObject mine = replies().getJSONObject(0);
        assertEquals("我也这么觉得", mine.getString("content"));
        assertEquals(me.getString("userId"), mine.getString("memCode"));
        assertEquals(replier.getString("userId"), mine.getString("prMemCode"));
        assertEquals(replier.getString("userName"), mine.getString("prMemName"));

        // delete it again, after the confirmation
        row(shown).findViewById(R.id.tv_delete).performClick();
        // Deleting needs the confirm dialog. Afterwards the row is gone, the count is back to 1,
        // and the server holds only setUp's reply.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Await.until(() -> string(R.string.delete_success).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(row(shown));
        assertEquals("1", text(headRow(), R.id.tv_comment));
        assertEquals(1, replies().length());

        // praise the head comment
        headRow().findViewById(R.id.iv_approve).performClick();
        Await.until(() -> string(R.string.approve_success).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("1", text(headRow(), R.id.tv_approve));
        // The praise is checked on the server by scanning the drama's comments for cid. The list
        // is fetched as me, so isPraise reflects this user.
        JSONArray comments = post("community/comm_list.do", me.getString("userId"), "code", "v3", "type", "tv",
                "page", "1", "count", "1000").getJSONArray("commList");
        JSONObject praised = null;
        for (int i = 0; i < comments.length(); i++) {
            if (cid.equals(comments.getJSONObject(i).getString("cid"))) {
                praised = comments.getJSONObject(i);
            }
        }
        assertEquals(1, praised.getInt("praiseNum"));
        assertTrue(praised.getBoolean("isPraise"));
    }

    @Test
    public void replyIsCappedAt50CharactersAndAnEmptyOneIsNotSent() throws Exception {
        logIn(register());
        open();
        Await.until(() -> row("楼上说得对") != null);
        // Sixty characters; in plain mode the box keeps only the first 50.
        String sixty = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十";
        box().setText(sixty);
        assertEquals(sixty.substring(0, 50), box().getText().toString());
        // in reply mode the prefix does not count
        row("楼上说得对").findViewById(R.id.ll_item).performClick();
        ShadowLooper.idleMainLooper();
        // In reply mode the limit applies after the prefix, so the prefix plus 50 characters
        // remain.
        String prefix = box().getText().toString();
        box().append(sixty);
        assertEquals(prefix + sixty.substring(0, 50), box().getText().toString());

        // nothing typed after the prefix, then an empty box: nothing is sent
        row("楼上说得对").findViewById(R.id.ll_item).performClick();
        // Sending the bare prefix and then an empty box must post nothing. After a second of idle
        // time no dialog has appeared and the server still has one reply.
        box().setText(prefix);
        tap(R.id.mSendTV);
        box().setText("");
        tap(R.id.mSendTV);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, replies().length());
    }

    /** Logged out, the server refuses a praise: the head comment's praise is undone and its message shown. */
    @Test
    public void aRefusedPraiseIsUndone() throws Exception {
        // With no saved user the praise is still attempted and refused: the login toast appears
        // and the count returns to 0.
        UserUtils.clearUser();
        open();
        Await.until(() -> row("楼上说得对") != null);
        headRow().findViewById(R.id.iv_approve).performClick();
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(headRow(), R.id.tv_approve));
    }

    /** Opens the thread as the reply icon of a forum row does: the row's comment as the extra. */
    private void open() throws Exception {
        // Fields the activity reads from the comment extra; replyNum 1 matches setUp's single
        // reply.
        CommentListEntity.DataBean bean = new CommentListEntity.DataBean();
        bean.cid = cid;
        bean.memCode = author.getString("userId");
        bean.memName = author.getString("userName");
        bean.memImg = author.getString("userImg");
        bean.content = headText;
        bean.replyNum = 1;
        bean.addTime = System.currentTimeMillis();
        controller = Robolectric.buildActivity(ReplyListActivity.class,
                new Intent().putExtra("comment", bean)).setup();
        thread = controller.get();
    }

    /**
     * Measures and lays out the list at 1080 by 20000 pixels on every call, so the header and
     * every reply are bound as children.
     */
    private RecyclerView list() {
        RecyclerView list = thread.findViewById(R.id.mRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** The header row: the comment the thread belongs to. */
    private View headRow() {
        return list().getChildAt(0);
    }

    /** The reply row showing this text, or null. */
    private View row(String content) {
        // Child 0 is the header, so the search starts at 1, and children without tv_content are
        // skipped.
        RecyclerView list = list();
        for (int i = 1; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_content);
            if (t != null && content.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private EditText box() {
        return thread.findViewById(R.id.mCommentET);
    }

    /**
     * Clicks, then runs the main looper's pending work, so posted results are in place before the
     * next check.
     */
    private void tap(int id) {
        thread.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String string(int id) {
        return thread.getString(id);
    }

    /**
     * All replies to the head comment, up to 1000, as the server stores them, read without a user
     * id.
     */
    private JSONArray replies() throws Exception {
        return post("community/reply_list.do", "", "cid", cid, "page", "1", "count", "1000").getJSONArray("replyList");
    }
}
