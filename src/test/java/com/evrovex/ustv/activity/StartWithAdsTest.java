/*
 * Drives the splash and home screens against the test server with its ad switch on for the whole
 * class and off again afterwards. Before each test it waits until the application's own start-up
 * fetches make AdManager report ads on with "leku" for the splash slot. It also stores the current
 * version code so the guide counts as seen. One test checks the splash's skip button, the exposure
 * event the server records and the 3 s hold before MainActivity starts; the other checks that
 * MainActivity shows a StartUpAdDialog which closes on tap and opens WebViewActivity.
 */
package com.evrovex.ustv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.R;
import com.evrovex.ustv.server.ServerTestRunner;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.utils.SystemUtils;
import com.evrovex.ustv.video.AdManager;
import com.evrovex.ustv.widget.dialog.StartUpAdDialog;
import com.evrovex.ustv.widget.webview.WebViewActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The start with the server's ads on (switched before the application is created, as on a start after the
 * switch): the splash shows the house ad with its skip button, then home; home shows the start-up ad popup.
 */
@RunWith(ServerTestRunner.class)
public class StartWithAdsTest {

    @BeforeClass
    public static void adsOn() {
        // Set at class level so the switch is already on when the application starts its fetches.
        // SERVER is shared by the runner, so adsOff must reset it or later test classes would also
        // see ads.
        ServerTestRunner.SERVER.setAdsOn(true);
    }

    @AfterClass
    public static void adsOff() {
        ServerTestRunner.SERVER.setAdsOn(false);
    }

    /** The start's own fetches have stored the ad switch and sizes; the guide was seen. */
    @Before
    public void configFetched() {
        // Waiting here avoids racing the asynchronous config fetch; until both conditions hold,
        // the splash could still take the path without an ad.
        Await.until(() -> AdManager.isShowAd() && "leku".equals(AdManager.showWhichAd(AdManager.AD_POSITION_SPLASH)));
        // Storing the installed version code makes the splash treat the guide as already seen, so
        // it goes to MainActivity instead of GuideActivity.
        SPUtils.put("version_code", SystemUtils.getVersionCode());
    }

    @Test
    public void splashShowsTheHouseAdThenGoesHome() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(welcome).getNextStartedActivity(); // the permission request
        View skip = welcome.findViewById(R.id.skip_bg);
        Await.until(() -> skip.getVisibility() == View.VISIBLE);
        // The server logs each request as a string; the ad counts as shown only once an exposure
        // report naming adid leku1 has arrived.
        Await.until(() -> ServerTestRunner.SERVER.events().stream()
                .anyMatch(e -> e.contains("adid=leku1") && e.contains("action=exposure")));

        // The house ad stays 3 s, then home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        // At 2.9 s of main-looper time nothing has started yet; the next 100 ms reach the 3 s
        // mark, after which MainActivity must be the started intent.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeShowsTheStartUpAdWhichOpensItsPageOnTap() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Await.until(() -> startUpAd() != null);
        Dialog ad = startUpAd();
        assertTrue(ad.isShowing());
        ad.findViewById(R.id.ad_view).performClick();
        assertFalse(ad.isShowing());
        boolean opened = false;
        // Drains every started intent, since others may be queued before the web page; opened is
        // true if any one targets WebViewActivity with an h5_url ending in the house ad image.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            opened |= i.getComponent() != null && WebViewActivity.class.getName().equals(i.getComponent().getClassName())
                    && i.getStringExtra("h5_url").endsWith("/img/house_ad.png");
        }
        assertTrue(opened);
    }

    private static Dialog startUpAd() {
        // Returns the first StartUpAdDialog that Robolectric recorded as shown, or null while
        // there is none, which lets Await poll for it.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof StartUpAdDialog) {
                return d;
            }
        }
        return null;
    }
}
