/*
 * Tests LoginActivity's phone and password login against the seeded user on the test server.
 * Before each test the stored user is cleared and a fresh screen is built; tap clicks a view and
 * then runs the tasks queued on the main looper, so toasts and dialogs that a click posts are
 * present before the assertions. Success is recognised by the screen finishing, by the user fields
 * written to SPUtils and by LoginSuccessEvent being posted on the RxBus; failures must leave the
 * screen open and the stored user id empty.
 */
package com.evrovex.ustv.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.R;
import com.evrovex.ustv.rxjava.RxBus;
import com.evrovex.ustv.rxjava.event.LoginSuccessEvent;
import com.evrovex.ustv.server.ServerTestRunner;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.utils.UserUtils;
import com.evrovex.ustv.widget.dialog.AgreementDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import rx.Subscription;

/**
 * Log in with phone and password (checks before any call, the server's answer, the user stored,
 * LoginSuccessEvent, the agreement, the password eye). The QQ login on a device without QQ.
 */
@RunWith(ServerTestRunner.class)
public class LoginActivityTest {

    private LoginActivity login;

    @Before
    public void setUp() {
        // Clearing first means an empty user id at the end of a test can only come from that
        // test's own actions.
        UserUtils.clearUser();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void tap(int id) {
        login.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void type(String phone, String password) {
        ((EditText) login.findViewById(R.id.mPhoneET)).setText(phone);
        ((EditText) login.findViewById(R.id.mPassWordET)).setText(password);
    }

    private String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void seededUserLogsIn() {
        AtomicInteger events = new AtomicInteger();
        // Counts LoginSuccessEvents seen during this login; the subscription is dropped afterwards
        // so events from later tests don't reach this counter.
        Subscription sub = RxBus.getInstance().toObserverable(LoginSuccessEvent.class).subscribe(e -> events.incrementAndGet());
        type("13800000000", "123456");
        tap(R.id.mLoginTV);
        // The screen finishing is the sign that the login call succeeded.
        Await.until(login::isFinishing);
        sub.unsubscribe();
        assertEquals(string(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, events.get());
        assertEquals("u1", SPUtils.getUserId());
        assertEquals("剧迷小王", SPUtils.getString(User.USER_NAME, ""));
        // The stored avatar is a full URL: the server's base plus the relative image path.
        assertEquals(ServerTestRunner.SERVER.baseUrl() + "img/avatar1.png", SPUtils.getString(User.USER_IMG, ""));
        assertEquals("phone", SPUtils.getString(User.last_login_type, ""));
    }

    @Test
    public void wrongPasswordToastsServerMessage() {
        type("13800000000", "654321");
        tap(R.id.mLoginTV);
        // The server's own error text is toasted as it is, and nothing is stored.
        Await.until(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals("", SPUtils.getUserId());
    }

    @Test
    public void malformedInputRefusedBeforeAnyCall() {
        // Seven digits are refused as a phone number; "12" is refused as a password once the
        // 11-digit phone passes.
        type("1380000", "123456");
        tap(R.id.mLoginTV);
        assertEquals(string(R.string.please_input_legitimate_phone_code), ShadowToast.getTextOfLatestToast());
        type("13800000000", "12");
        tap(R.id.mLoginTV);
        assertEquals(string(R.string.please_input_legitimate_pass_word), ShadowToast.getTextOfLatestToast());
        // the pending dialog opens only when a call is made
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(login.isFinishing());
    }

    @Test
    public void agreementAndPasswordEye() {
        EditText password = login.findViewById(R.id.mPassWordET);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // The eye toggles the password field out of its masked transformation.
        tap(R.id.mEyeIV);
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        tap(R.id.mRulesTV);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AgreementDialog && dialog.isShowing());
        assertEquals(string(R.string.agreement), ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        // Confirm dismisses the agreement dialog.
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertFalse(dialog.isShowing());
    }

    /** Without QQ the SDK is never asked; the user is told and stays on the screen. */
    @Test
    public void qqLoginWithoutQqInstalled() {
        tap(R.id.mQQIV);
        assertEquals(string(R.string.app_no_install), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(login.isFinishing());
        assertEquals("", SPUtils.getUserId());
    }
}
