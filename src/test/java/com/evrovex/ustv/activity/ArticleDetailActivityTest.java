/*
 * Drives ArticleDetailActivity under Robolectric against the test server. Each test opens an
 * article by aid through open, which builds the activity and waits until the header title has
 * text. It then acts through taps and reads results both from the screen and directly from the
 * server with TestServer.post. The list helper lays the ListView out at a fixed 1080 by 20000
 * size, so its header, comment rows and footer exist as children before row or text search them.
 * Login state comes from register, logIn and UserUtils, and tearDown closes the activity whenever
 * open ran.
 */
package com.evrovex.ustv.activity;

import static com.evrovex.ustv.TestServer.logIn;
import static com.evrovex.ustv.TestServer.post;
import static com.evrovex.ustv.TestServer.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.R;
import com.evrovex.ustv.login.LoginActivity;
import com.evrovex.ustv.login.User;
import com.evrovex.ustv.rxjava.RxBus;
import com.evrovex.ustv.rxjava.event.LoginSuccessEvent;
import com.evrovex.ustv.server.ServerTestRunner;
import com.evrovex.ustv.utils.FileUtils;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.utils.UserUtils;
import com.evrovex.ustv.widget.webview.WebViewActivity;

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
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;

/**
 * An article (ArticleDetailActivity, opened with its aid): the Base64 HTML through HtmlFormat and
 * HtmlParser, its images fetched by DownloadWebImgTask and opened through the page's android.openImage,
 * the read count, like and collect, its comments, a new one and a reply; these need login, the page
 * reloads for the user who logs in, and an empty comment is not sent.
 */
@RunWith(ServerTestRunner.class)
public class ArticleDetailActivityTest {

    /**
     * Set by open. tearDown pauses, stops and destroys through it, and it stays null in a test
     * that never opened an activity.
     */
    private ActivityController<ArticleDetailActivity> controller;
    private ArticleDetailActivity article;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void showsTheArticleWithItsImagesAndComments() throws Exception {
        // A freshly registered user is stored as logged in. Comments and replies then carry its
        // uid, and the reply prefix uses the stored user name read next.
        String uid = logIn(register());
        String name = SPUtils.getString(User.USER_NAME, "");
        open("a1");
        assertEquals("《迷雾之城》：迷雾背后的人性", text(R.id.mArticleTitle));
        // The read label is digits followed directly by the read string, for example "12" and then
        // that string, with nothing between them.
        assertTrue(text(R.id.tv_read_num).matches("\\d+" + string(R.string.read)));

        // the page: the article's HTML with its image on a placeholder until the file is there
        WebView web = list().getRootView().findViewById(R.id.webView);
        ShadowWebView page = shadowOf(web);
        // The page is loaded asynchronously after the header appears, so the test waits until
        // loadDataWithBaseURL has been called at all.
        Await.until(() -> page.getLastLoadDataWithBaseURL() != null);
        String img = ServerTestRunner.SERVER.baseUrl() + "img/a1_1.png";
        String file = FileUtils.getImageSavePath(img);
        // The base URL is the files folder under the app's write path, and the relative
        // placeholder src is resolved against it.
        assertEquals("file://" + FileUtils.getWritePath() + "/files", page.getLastLoadDataWithBaseURL().baseUrl);
        String html = page.getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("这部剧把小城的压抑气氛拍得淋漓尽致。"));
        // Each image is rewritten to show the placeholder. src_link holds the local save path from
        // FileUtils.getImageSavePath, and ori_link holds the original server URL.
        assertTrue(html.contains("<img src=\"webview_loading.png\" src_link=\"" + file + "\" ori_link=\"" + img + "\""));

        // once the page has loaded: the image is fetched and swapped in, and the comments come
        page.getWebViewClient().onPageFinished(web, page.getLastLoadDataWithBaseURL().baseUrl);
        // The page never finishes loading by itself here, so the test calls onPageFinished by
        // hand. The wait then needs two things: a non-empty downloaded file, and a later loaded
        // URL mentioning src_link, which is the swap.
        Await.until(() -> new File(FileUtils.trans2Local(file)).length() > 0
                && page.getLastLoadedUrl().contains("src_link"));
        // Comments are fetched only after the page has finished, so their rows are awaited
        // separately.
        Await.until(() -> row("写得真好，说出了我的感受。") != null);

        // a tap on the image calls android.openImage(ori_link)
        Object bridge = page.getJavascriptInterface("android");
        // openImage is looked up by reflection on the bridge's runtime class and made accessible.
        // It is then invoked with the original URL, as the page's script would call it.
        Method openImage = bridge.getClass().getMethod("openImage", String.class);
        openImage.setAccessible(true);
        openImage.invoke(bridge, img);
        Intent viewer = shadowOf(article).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(img, viewer.getStringExtra("h5_url"));

        // The nanoTime suffix makes this text unique among comments left on a1 by earlier runs, so
        // row and the server search find only this one.
        String comment = "好文 " + System.nanoTime();
        box().setText(comment);
        tap(R.id.mSendTV);
        Await.until(() -> row(comment) != null);
        assertEquals(string(R.string.comment_success), ShadowToast.getTextOfLatestToast());
        // A successful send empties the box.
        assertEquals("", box().getText().toString());
        JSONArray all = comments("a1");
        JSONObject sent = null;
        // The server list is searched for the unique text to get its cid and memCode. If the text
        // is absent, sent stays null and the next call throws.
        for (int i = 0; i < all.length(); i++) {
            if (comment.equals(all.getJSONObject(i).getString("content"))) {
                sent = all.getJSONObject(i);
            }
        }
        assertEquals(uid, sent.getString("memCode"));

        // tapping a comment turns the box into a reply to it
        ListView list = list();
        // performItemClick needs the row's adapter position, taken from the laid-out list. The box
        // then holds the reply string, a space, the user's name, a colon and a space.
        list.performItemClick(row(comment), list.getPositionForView(row(comment)), 0);
        assertEquals(string(R.string.reply) + " " + name + ": ", box().getText().toString());
        box().append("补充一句");
        tap(R.id.mSendTV);
        Await.until(() -> string(R.string.reply_success).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The row's tv_comment shows the reply count, which is 1 after this single reply.
        assertEquals("1", ((TextView) row(comment).findViewById(R.id.tv_comment)).getText().toString());
        // The server stores only the appended text, without the reply prefix that was in the box.
        assertEquals("补充一句", post("community/reply_list.do", "", "cid", sent.getString("cid"), "page", "1", "count", "10")
                .getJSONArray("replyList").getJSONObject(0).getString("content"));
    }

    @Test
    public void likeAndCollectReachTheServer() throws Exception {
        String uid = logIn(register());
        open("a3");
        // The check is relative to the count shown at open, so it holds whatever likes a3 already
        // has.
        int likes = Integer.parseInt(text(R.id.tv_approve_num));

        // The click does not idle the looper; the toast wait gives the server's answer time to
        // arrive.
        list().getRootView().findViewById(R.id.ll_approve).performClick();
        Await.until(() -> string(R.string.approve_success).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(String.valueOf(likes + 1), text(R.id.tv_approve_num));
        // art_det.do, asked as this uid, reports isPraise, so the like was stored for that user.
        assertTrue(post("community/art_det.do", uid, "aid", "a3").getJSONObject("artDetail").getBoolean("isPraise"));

        tap(R.id.mTitleRightIV);
        Await.until(() -> string(R.string.collect_success).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The user is new, so a3 is the first entry in its collected list.
        assertEquals("a3", post("community/my_art_list.do", uid, "page", "1", "count", "10")
                .getJSONArray("artList").getJSONObject(0).getString("aid"));
    }

    @Test
    public void loggedOutLikeCollectAndSendOpenLogin() throws Exception {
        // With no stored user, each of the three actions starts LoginActivity.
        UserUtils.clearUser();
        open("a1");
        list().getRootView().findViewById(R.id.ll_approve).performClick();
        assertLoginOpened();
        tap(R.id.mTitleRightIV);
        assertLoginOpened();
        String comment = "未登录 " + System.nanoTime();
        box().setText(comment);
        tap(R.id.mSendTV);
        assertLoginOpened();
        // No dialog appeared, and the server list lacks the unique text, so the send never reached
        // the server.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(comments("a1").toString().contains(comment));
    }

    @Test
    public void reloadsForTheUserWhoLogsIn() throws Exception {
        UserUtils.clearUser();
        open("a4");
        list().getRootView().findViewById(R.id.ll_approve).performClick();
        assertLoginOpened();
        // the login screen stores the user (who has liked the article before) and posts its event
        String uid = logIn(register());
        // The like is made directly on the server for the new uid. The login event is then posted
        // on RxBus as the login screen would post it, so the liked icon can only come from a
        // reload.
        post("community/art_praise.do", uid, "aid", "a4", "sts", "1");
        RxBus.getInstance().post(new LoginSuccessEvent());
        // The header's approve icon switching to R.mipmap.approved shows that the article was
        // fetched again for the new user.
        Await.until(() -> shadowOf(((ImageView) list().getChildAt(0).findViewById(R.id.iv_approve)).getDrawable())
                .getCreatedFromResId() == R.mipmap.approved);
        // Exactly one header and one footer remain after the reload.
        assertEquals(1, list().getHeaderViewsCount());
        assertEquals(1, list().getFooterViewsCount());
    }

    @Test
    public void blankCommentIsNotSent() throws Exception {
        logIn(register());
        open("a1");
        int before = comments("a1").length();
        box().setText("   ");
        tap(R.id.mSendTV);
        // A second of main-looper time gives any queued send a chance to run. No dialog and an
        // unchanged server count show that whitespace-only text is dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(before, comments("a1").length());
    }

    /** Opens the article as a review row does, and waits for its header. */
    private void open(String aid) {
        // The intent carries only the aid; setup takes the activity through create, start and
        // resume.
        controller = Robolectric.buildActivity(ArticleDetailActivity.class, new Intent().putExtra("aid", aid)).setup();
        article = controller.get();
        Await.until(() -> list().getRootView().findViewById(R.id.mArticleTitle) != null
                && !text(R.id.mArticleTitle).isEmpty());
        // mTitleRightIV is the collect button tapped in the tests, and it must be visible once the
        // article is open.
        assertEquals(View.VISIBLE, article.findViewById(R.id.mTitleRightIV).getVisibility());
    }

    /** The list laid out in full: the article header, the comments and the footer. */
    private ListView list() {
        ListView list = article.findViewById(R.id.mListView);
        // Measuring and laying out makes the ListView create child views for what fits in 20000
        // pixels. This is redone on every call, so rows added since the last call are found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** The comment row showing this text, or null. */
    private View row(String content) {
        // A child without a tv_content view is skipped, and the match is on the exact text.
        ListView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_content);
            if (t != null && content.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The text of a view of the header (the article) or the title bar. */
    private String text(int id) {
        // The lookup starts from the root view, so it reaches both views inside the list's header
        // and views in the title bar.
        return ((TextView) list().getRootView().findViewById(id)).getText().toString();
    }

    private EditText box() {
        return article.findViewById(R.id.mCommentET);
    }

    private void tap(int id) {
        // Idling the main looper after the click lets posted work run before the next step.
        article.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String string(int id) {
        return article.getString(id);
    }

    private void assertLoginOpened() {
        // getNextStartedActivity removes the intent it returns, so successive calls check
        // successive launches.
        Intent next = shadowOf(article).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    private static JSONArray comments(String aid) throws Exception {
        // Asks the server directly, with no uid, for the first 1000 comments of type art on this
        // article.
        return post("community/comm_list.do", "", "code", aid, "type", "art", "page", "1", "count", "1000")
                .getJSONArray("commList");
    }
}
