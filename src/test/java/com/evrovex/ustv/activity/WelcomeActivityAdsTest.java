package com.evrovex.ustv.activity;

import static com.evrovex.ustv.TestServer.newEvents;
import static com.evrovex.ustv.TestServer.startWithAds;
import static com.evrovex.ustv.server.ServerTestRunner.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.R;
import com.evrovex.ustv.server.ServerTestRunner;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.utils.SystemUtils;
import com.evrovex.ustv.widget.webview.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * From the splash (WelcomeActivity): with ads on in the server's config, the start keeps the ad mix
 * (adSizeList) and is_ad, the splash asks for the house ad of slot 1, shows it, reports its exposure, and a tap
 * opens its page (ctype 2) and reports the click; with ads off nothing is asked for and the app goes home.
 */
@RunWith(ServerTestRunner.class)
public class WelcomeActivityAdsTest {

    @Before
    public void returningUser() {
        // A returning user, who granted the splash's permissions before: home is MainActivity, not the guide.
        SPUtils.put("version_code", SystemUtils.getVersionCode());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void adsOff() {
        SERVER.setAdsOn(false);
    }

    @Test
    public void adsOnShowTheHouseAdAndATapOpensItsPage() {
        startWithAds(true);
        int before = SERVER.events().size();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        Await.until(() -> welcome.findViewById(R.id.skip_bg).getVisibility() == View.VISIBLE);
        Await.until(() -> newEvents(before, "ad/ad_behave.do", "action=exposure", "adid=leku1", "pos=kp") == 1);
        assertEquals(1, newEvents(before, "ad/ad_info.do", "type=1"));

        welcome.findViewById(R.id.splash_image).performClick();
        Intent page = shadowOf(welcome).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(SERVER.baseUrl() + "img/house_ad.png", page.getStringExtra("h5_url"));
        Await.until(() -> newEvents(before, "ad/ad_behave.do", "action=click", "adid=leku1", "pos=kp") == 1);

        // While the ad's page is open the splash does not go home on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertFalse(welcome.isFinishing());
    }

    @Test
    public void adsOffAskForNoAdAndGoStraightHome() {
        startWithAds(false);
        int before = SERVER.events().size();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent home = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(View.GONE, welcome.findViewById(R.id.skip_bg).getVisibility());
        assertEquals(0, newEvents(before, "ad/"));
    }
}
