/*
 * Drives PersonalDataActivity under Robolectric against the test server that ServerTestRunner
 * provides. setUp registers a fresh member with an SMS code and saves it as the local user through
 * UserUtils, so each test edits a new account. One test passes an album image through the pick
 * intent and the crop screen, then checks the avatar URL in SPUtils, the server's upload event,
 * the served bytes and the member record. The other edits the nickname through a dialog and the
 * sex through a popup, then logs in again to read both back.
 */
package com.evrovex.ustv.activity;

import static com.evrovex.ustv.TestServer.click;
import static com.evrovex.ustv.TestServer.post;
import static com.evrovex.ustv.server.ServerTestRunner.SERVER;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.R;
import com.evrovex.ustv.network.entity.LoginEntity;
import com.evrovex.ustv.server.ServerTestRunner;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.utils.UserUtils;
import com.evrovex.ustv.widget.imageviewcrop.DisplayImageActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Editing my profile (PersonalDataActivity): an avatar from the album, cropped in
 * DisplayImageActivity, uploaded through Qiniu to the server and saved with ed_mem_img; nickname through
 * EditTextDialog; sex.
 */
@RunWith(ServerTestRunner.class)
public class PersonalDataActivityTest {

    @After
    public void tearDown() {
        // Runs ButterKnife's re-enable of taps even when a test stops early.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Set in setUp: mUid is sent as the user id when the member record is read, and mMobile is
     * used to log in again.
     */
    private String mUid;
    private String mMobile;

    @Before
    public void setUp() throws Exception {
        // Granted before any activity starts, so the avatar flow does not stop at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Builds a number that differs between runs: 174 plus the last eight digits of the
        // microsecond clock, zero-padded. For example, nanoTime 1234567890123456 gives
        // 1234567890123 µs, then % 100000000 gives 67890123, so the number is 17467890123.
        mMobile = "174" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
        // Has the server issue a code for this number, which SERVER.lastCode reads back so
        // registration can finish.
        post("memcenter/valid_msg.do", "", "tp=c&mobile=" + mMobile);
        JSONObject mem = new JSONObject(post("memcenter/mobile_register.do", "",
                "psw=x&mobile=" + mMobile + "&valid=" + SERVER.lastCode(mMobile))).getJSONObject("mem");
        // Copies the new member into the app's saved login so the activity starts as that user.
        LoginEntity.DataBean user = new LoginEntity.DataBean();
        user.userId = mUid = mem.getString("userId");
        user.userName = mem.getString("userName");
        user.userImg = mem.getString("userImg");
        UserUtils.saveUser(user);
    }

    @Test
    public void albumPictureIsCroppedUploadedAndBecomesTheAvatar() throws Exception {
        // The pick result must carry a file URI, so the image is first downloaded from the test
        // server into the cache directory.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Files.write(picked.toPath(), get(SERVER.baseUrl() + "img/picked.png"));
        PersonalDataActivity activity = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();

        // The avatar row opens a popup whose choose_album item fires ACTION_GET_CONTENT; the
        // result is then faked with the cached file's URI.
        click(activity.findViewById(R.id.mHeadRL));
        popupClick(R.id.choose_album);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The activity answers the pick by starting DisplayImageActivity with the picked path as
        // img_path. That crop screen is built from the same intent, and its right title button
        // confirms the crop.
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(DisplayImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(picked.getPath(), crop.getStringExtra("img_path"));
        DisplayImageActivity clip = Robolectric.buildActivity(DisplayImageActivity.class, crop).setup().get();
        clip.findViewById(R.id.mTitleRightTV).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        Intent clipped = shadowOf(clip).getResultIntent();
        // The crop result carries the cropped file's img_path and is returned under the crop
        // intent, so the activity matches it to its request and starts the upload.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, clipped);

        // Upload and save run asynchronously, and the success toast marks the end. After it,
        // user_img must be a URL on the test server.
        Await.until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String avatar = SPUtils.getString("user_img", "");
        assertTrue(avatar, avatar.startsWith(SERVER.baseUrl()));
        // The part after the base URL is the stored key. The server must have logged an upload for
        // it, and fetching the URL must return exactly the cropped file's bytes.
        String key = avatar.substring(SERVER.baseUrl().length());
        assertTrue(SERVER.events().toString(), SERVER.events().stream().anyMatch(e -> e.startsWith("upload " + key + " ")));
        assertArrayEquals(Files.readAllBytes(new File(clipped.getStringExtra("img_path")).toPath()), get(avatar));
        // The server's member record must hold the same URL, so the avatar was saved remotely as
        // well as in SPUtils.
        JSONObject mem = new JSONObject(post("memcenter/mem_base.do", mUid, "")).getJSONObject("mem");
        assertEquals(avatar, mem.getString("userImg"));
    }

    @Test
    public void nicknameAndSexAreSaved() throws Exception {
        PersonalDataActivity activity = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        TextView name = activity.findViewById(R.id.mNameTV);
        click(activity.findViewById(R.id.mNameRL));
        EditText edit = ShadowDialog.getLatestDialog().findViewById(R.id.et_content);
        // The dialog field starts with the first ten characters of the shown name. The typed value
        // has surrounding spaces, which must be trimmed before it is shown and stored.
        assertEquals(name.getText().toString().substring(0, 10), edit.getText().toString());
        edit.setText(" 夜班医生迷 ");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Await.until(() -> "夜班医生迷".equals(name.getText().toString()));
        assertEquals("夜班医生迷", SPUtils.getString("user_name", ""));

        click(activity.findViewById(R.id.mSexRL));
        // The sex popup uses the choose_album id for the item tapped here, which selects female,
        // stored locally as F.
        popupClick(R.id.choose_album);
        TextView sex = activity.findViewById(R.id.mSexTV);
        Await.until(() -> "女".equals(sex.getText().toString()));
        assertEquals("F", SPUtils.getString("user_sex", ""));

        // A fresh login returns the member as the server holds it, proving both edits reached the
        // server.
        JSONObject mem = new JSONObject(post("memcenter/mobile_login.do", "", "psw=x&mobile=" + mMobile)).getJSONObject("mem");
        assertEquals("夜班医生迷", mem.getString("userName"));
        assertEquals("F", mem.getString("sex"));
    }

    /**
     * Clicks a view inside the most recent PopupWindow the application showed.
     */
    private static void popupClick(int id) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /**
     * Reads the whole response body as bytes; try-with-resources closes the stream.
     */
    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
