/*
 * Tests RegisterActivity in both its modes, chosen by the "type" extra: "register" makes a new
 * account, "forgot_password" resets a password. The sendCode helper types a mobile, asks for a
 * code and returns the code the test server recorded, which the tests then type back. newMobile
 * gives each test its own number, since the server keeps users across tests. The register test
 * walks the full path from LoginActivity through the code countdown to MainActivity; the reset
 * test first creates the account through the API, resets its password on screen, then logs in with
 * the new one.
 */
package com.evrovex.ustv.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.R;
import com.evrovex.ustv.activity.MainActivity;
import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.rxjava.RxBus;
import com.evrovex.ustv.rxjava.event.LoginSuccessEvent;
import com.evrovex.ustv.server.ServerTestRunner;
import com.evrovex.ustv.utils.CommonUtils;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.utils.UserUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Subscription;

/**
 * Register (code with its 60 s countdown, the user stored, RegisterEvent closes login, MainActivity
 * opens). The same screen resets a forgotten password, and the new one logs in.
 */
@RunWith(ServerTestRunner.class)
public class RegisterActivityTest {

    /**
     * Incremented on each newMobile call, so two numbers made within the same millisecond still
     * differ.
     */
    private static int sCount;

    @Before
    public void setUp() {
        UserUtils.clearUser();
    }

    /** A mobile no other test uses. */
    static String newMobile() {
        // Keeps the last eight digits of time in ms times ten plus the counter and pads them with
        // zeros; for example, a value ending in 12345678 gives the 11-digit mobile 13712345678.
        return String.format("137%08d", (System.currentTimeMillis() * 10 + sCount++) % 100_000_000L);
    }

    private static RegisterActivity open(String type) {
        return Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("type", type)).setup().get();
    }

    /**
     * Runs the main looper's queued tasks after the click, so toasts and enabled states set by the
     * click are visible at once.
     */
    private static void tap(RegisterActivity screen, int id) {
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void text(RegisterActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Types the mobile, asks for the code and waits for the server to send it. */
    private static String sendCode(RegisterActivity screen, String mobile) {
        text(screen, R.id.mPhoneET, mobile);
        tap(screen, R.id.mCodeTV);
        // Waits for both the server to record a code and the success toast, so the returned code
        // exists and the screen has handled the reply.
        Await.until(() -> ServerTestRunner.SERVER.lastCode(mobile) != null);
        Await.until(() -> string(R.string.send_success).equals(ShadowToast.getTextOfLatestToast()));
        return ServerTestRunner.SERVER.lastCode(mobile);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void registerNewUser() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.mRegisterTV).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals("register", intent.getStringExtra("type"));
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        assertEquals(string(R.string.register), ((TextView) register.findViewById(R.id.mTitleTV)).getText().toString());

        // With no phone entered, neither the code button nor the complete button can be pressed.
        assertFalse(register.findViewById(R.id.mCodeTV).isEnabled());
        assertFalse(register.findViewById(R.id.mCompleteTV).isEnabled());
        String mobile = newMobile();
        String code = sendCode(register, mobile);
        assertTrue(register.findViewById(R.id.mCodeTV).isEnabled());
        TextView codeTV = register.findViewById(R.id.mCodeTV);
        // Either 60 or 59 is allowed because a second of countdown may already have passed when
        // the label is read.
        assertTrue(codeTV.getText().toString().matches(string(R.string.get_identifying_code) + "\\((60|59)s\\)"));
        // The phone field is locked while the countdown runs, so the code stays tied to the number
        // it was sent to.
        assertFalse(register.findViewById(R.id.mPhoneET).isEnabled());
        // Advancing the looper 61 seconds ends the countdown: the label goes back to plain text
        // and the phone field unlocks.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals(string(R.string.get_identifying_code), codeTV.getText().toString());
        assertTrue(register.findViewById(R.id.mPhoneET).isEnabled());

        text(register, R.id.mPassWordET, "abc123");
        text(register, R.id.mCodeET, code);
        // Complete is enabled only once phone, password and code are all filled in.
        assertTrue(register.findViewById(R.id.mCompleteTV).isEnabled());
        AtomicInteger loggedIn = new AtomicInteger();
        Subscription sub = RxBus.getInstance().toObserverable(LoginSuccessEvent.class).subscribe(e -> loggedIn.incrementAndGet());
        tap(register, R.id.mCompleteTV);
        Await.until(register::isFinishing);
        sub.unsubscribe();
        assertEquals(1, loggedIn.get());

        assertEquals(string(R.string.register_success), ShadowToast.getTextOfLatestToast());
        // The login screen built at the start finishes as well as the register screen.
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SPUtils.getUserId().isEmpty());
        // The stored name hides the middle of the mobile: 13712345678 becomes 137****5678.
        assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), SPUtils.getString(User.USER_NAME, ""));
    }

    @Test
    public void wrongCodeToastsServerMessage() {
        RegisterActivity register = open("register");
        String mobile = newMobile();
        String code = sendCode(register, mobile);
        text(register, R.id.mPassWordET, "abc123");
        // Types any six digits other than the real code, so the server must refuse it.
        text(register, R.id.mCodeET, code.equals("000000") ? "111111" : "000000");
        tap(register, R.id.mCompleteTV);
        Await.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
        assertEquals("", SPUtils.getUserId());
    }

    /** A user made through the app's own API forgets the password, resets it, then logs in. */
    @Test
    public void resetForgottenPasswordThenLogIn() {
        String mobile = newMobile();
        Map<String, String> p = new HashMap<>();
        p.put("mobile", mobile);
        p.put("tp", "c");
        // The account is made straight through the user API: a code is asked for with tp "c", then
        // tp is removed and the registration sends the hashed password with that code; busCode "0"
        // marks success.
        RetrofitHelper.getUserApi().sendCode(p).toBlocking().first();
        p.remove("tp");
        p.put("psw", CommonUtils.md5UserMobilePwd("old123"));
        p.put("valid", ServerTestRunner.SERVER.lastCode(mobile));
        assertEquals("0", RetrofitHelper.getUserApi().register(p).toBlocking().first().busCode);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.mForgotPasswordTV).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals("forgot_password", intent.getStringExtra("type"));
        RegisterActivity reset = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        assertEquals(string(R.string.forgot_password), ((TextView) reset.findViewById(R.id.mTitleTV)).getText().toString());
        String code = sendCode(reset, mobile);
        text(reset, R.id.mPassWordET, "new123");
        text(reset, R.id.mCodeET, code);
        tap(reset, R.id.mCompleteTV);
        Await.until(reset::isFinishing);
        assertEquals(string(R.string.password_update_success), ShadowToast.getTextOfLatestToast());
        // A reset does not log the user in; the stored user id stays empty until the login below.
        assertEquals("", SPUtils.getUserId());

        ((EditText) login.findViewById(R.id.mPhoneET)).setText(mobile);
        ((EditText) login.findViewById(R.id.mPassWordET)).setText("new123");
        // Logging in with the new password on the same login screen succeeds, which proves the
        // reset reached the server.
        login.findViewById(R.id.mLoginTV).performClick();
        Await.until(login::isFinishing);
        assertFalse(SPUtils.getUserId().isEmpty());
    }
}
