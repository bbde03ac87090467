/*
 * Walks a logged-out user from the drama page's comment send button through LoginActivity and
 * RegisterActivity and back to commenting. Each next screen is built by hand from the intent the
 * previous screen started, with started() checking the target class. The verification code is read
 * from the test server after the code button is tapped. The final check queries the comment list
 * through RetrofitHelper for the posted text under the user name stored in SPUtils after
 * registering.
 */
package com.evrovex.ustv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.R;
import com.evrovex.ustv.login.LoginActivity;
import com.evrovex.ustv.login.RegisterActivity;
import com.evrovex.ustv.login.User;
import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.network.entity.CommentListEntity;
import com.evrovex.ustv.server.ServerTestRunner;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.utils.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * From a login gate: logged out, the drama's comment bar opens LoginActivity; a new user registers
 * there, the login screen closes (MainActivity is started, as RegisterActivity does), the drama page stays,
 * and its comment now goes out under the new user.
 */
@RunWith(ServerTestRunner.class)
public class VideoDetailActivityLoginTest {

    /**
     * Pops the next intent the activity started and fails unless it targets the expected class; if
     * nothing was started, the null intent fails with a NullPointerException rather than an
     * assertion message.
     */
    private static Intent started(android.app.Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void newUserRegistersAtCommentGateAndComments() {
        // Clears the stored user so that tapping send hits the login gate instead of posting.
        UserUtils.clearUser();
        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class,
                new Intent().putExtra("vid", "v1").putExtra("title", "迷雾之城").putExtra("type", 2)).setup().get();
        ViewPager pager = detail.findViewById(R.id.mViewPager);
        Await.until(() -> pager.getAdapter() != null);
        // Selects the last tab, where the comment bar appears; idling the main looper lets the
        // page change settle before the bar's visibility is read.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, ((View) detail.findViewById(R.id.mCommentET).getParent()).getVisibility());
        // nanoTime makes the text unique for each run, so the later search of the server's comment
        // list cannot match a comment left by an earlier run.
        String text = "新人报到 " + System.nanoTime();
        ((EditText) detail.findViewById(R.id.mCommentET)).setText(text);
        detail.findViewById(R.id.mSendTV).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(detail, LoginActivity.class)).setup().get();

        login.findViewById(R.id.mRegisterTV).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started(login, RegisterActivity.class)).setup().get();
        // Builds an 11-digit number from "136" and the current millisecond time mod 10^8 padded to
        // eight digits: at 1700000012345 ms this gives 13600012345, so each run registers a fresh
        // mobile.
        String mobile = String.format("136%08d", System.currentTimeMillis() % 100_000_000L);
        ((EditText) register.findViewById(R.id.mPhoneET)).setText(mobile);
        register.findViewById(R.id.mCodeTV).performClick();
        // The code request completes asynchronously; the server records the last code sent to each
        // mobile, and the form is filled with it.
        Await.until(() -> ServerTestRunner.SERVER.lastCode(mobile) != null);
        ((EditText) register.findViewById(R.id.mPassWordET)).setText("abc123");
        ((EditText) register.findViewById(R.id.mCodeET)).setText(ServerTestRunner.SERVER.lastCode(mobile));
        ShadowLooper.idleMainLooper();
        register.findViewById(R.id.mCompleteTV).performClick();
        // Registration finishes asynchronously; once the register screen closes, the login screen
        // must be closing too and MainActivity must have been started, while the drama page stays
        // open underneath.
        Await.until(register::isFinishing);
        assertTrue(login.isFinishing());
        started(register, MainActivity.class);
        assertFalse(detail.isFinishing());

        // The second tap comes after logging in, with the comment text still in the field, so it
        // posts directly and no activity may be started.
        detail.findViewById(R.id.mSendTV).performClick();
        Await.until(() -> detail.getString(R.string.comment_success).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(detail).getNextStartedActivity());
        Map<String, String> p = new HashMap<>();
        p.put("code", "v1");
        p.put("type", "tv");
        p.put("page", "1");
        p.put("count", "20");
        // Reads page 1, 20 entries, of the comments for v1 of type tv, blocking on the first
        // emission of the Rx observable.
        CommentListEntity list = RetrofitHelper.getCommentApi().getCommentList(p).toBlocking().first();
        boolean found = false;
        for (CommentListEntity.DataBean c : list.commList) {
            found |= text.equals(c.content) && SPUtils.getString(User.USER_NAME, "").equals(c.memName);
        }
        assertTrue(found);
    }
}
