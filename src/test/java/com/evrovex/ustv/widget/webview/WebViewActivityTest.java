package com.evrovex.ustv.widget.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.evrovex.ustv.R;
import com.evrovex.ustv.server.ServerTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * An H5 page of the server in WebViewActivity (title, links inside, other schemes outside, back
 * walks the page history), and the launchers HWebViewActivity and WebViewNewActivity.
 */
@RunWith(ServerTestRunner.class)
public class WebViewActivityTest {

    /** The H5 address of the server's house ad (ctype 2). */
    private static final String PAGE = ServerTestRunner.SERVER.baseUrl() + "img/house_ad.png";

    private static android.webkit.WebView webView(Activity screen) {
        WebLayout layout = screen.findViewById(R.id.mWebLayout);
        return (android.webkit.WebView) layout.getWebView().getChildAt(0);
    }

    private static void back(Activity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** As the callers start it (an ad, a day-sign or album link): the address only, the title from the page. */
    @Test
    public void serverPageLoadsAndBackWalksHistory() {
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("h5_url", PAGE))
                .setup().get();
        android.webkit.WebView view = webView(web);
        ShadowWebView engine = shadowOf(view);
        assertEquals(PAGE, engine.getLastLoadedUrl());
        engine.pushEntryToHistory(PAGE);

        // a link in the page opens inside, its title in the bar; another scheme goes to the app that views it
        engine.performSuccessfulPageLoadClientCallbacks();
        String next = ServerTestRunner.SERVER.baseUrl() + "img/notice.png";
        assertTrue(engine.getWebViewClient().shouldOverrideUrlLoading(view, next));
        ShadowLooper.idleMainLooper();
        assertEquals(next, engine.getLastLoadedUrl());
        engine.pushEntryToHistory(next);
        assertFalse(view.getTitle().isEmpty());
        assertEquals(view.getTitle(), ((TextView) web.findViewById(R.id.mTitleTV)).getText().toString());
        assertTrue(engine.getWebViewClient().shouldOverrideUrlLoading(view, "market://details?id=x"));
        Intent outside = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("market://details?id=x", outside.getDataString());

        back(web);
        assertEquals(1, engine.getGoBackInvocations());
        assertFalse(web.isFinishing());
        back(web);
        assertTrue(web.isFinishing());
    }

    @Test
    public void launchersOpenTheAddress() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        for (Class<?> type : new Class<?>[]{HWebViewActivity.class, WebViewNewActivity.class}) {
            if (type == HWebViewActivity.class) {
                HWebViewActivity.launch(caller, PAGE);
            } else {
                WebViewNewActivity.launch(caller, PAGE);
            }
            Intent intent = shadowOf(caller).getNextStartedActivity();
            assertEquals(type.getName(), intent.getComponent().getClassName());
            Activity web = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
            assertEquals(PAGE, shadowOf(webView(web)).getLastLoadedUrl());
        }
    }
}
