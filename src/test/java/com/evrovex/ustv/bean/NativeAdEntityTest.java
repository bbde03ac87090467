/*
 * Checks what a tap on a house ad starts, using a plain Robolectric activity and an ad built from
 * a LekuAdEntity detail bean. For ctype 1 the test takes the service intent the tap recorded, runs
 * a real WebViewDownloadService with it, and waits for the install intent that service starts. For
 * ctype 3 it checks the market intent the activity started. Each ad gets an adid made unique with
 * System.nanoTime, so the click-event filter below matches only this test's click.
 */
package com.evrovex.ustv.bean;

import static com.evrovex.ustv.TestServer.newEvents;
import static com.evrovex.ustv.server.ServerTestRunner.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.network.entity.LekuAdEntity;
import com.evrovex.ustv.server.ServerTestRunner;
import com.evrovex.ustv.utils.WebViewDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * A tap on a house ad by its ctype: 1 downloads the APK through WebViewDownloadService and offers to install
 * it, 3 opens the market (2, the page, is in WelcomeActivityAdsTest); the click reaches the server's statistics.
 */
@RunWith(ServerTestRunner.class)
public class NativeAdEntityTest {

    @Test
    public void ctype1DownloadsTheApkAndOffersToInstallIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // For ctype 1 the h5 field carries the APK address; it comes back as the service's "url"
        // extra, checked below.
        NativeAdEntity ad = houseAd("apk" + System.nanoTime(), 1, SERVER.baseUrl() + "img/app.png", "com.example.game");
        // Server event count before the click, handed to newEvents as the point to count from.
        int before = SERVER.events().size();
        View view = new ImageView(activity);
        // Attaches the ad's click handling to the view, so performClick below runs the ctype
        // branch.
        ad.initEvent(activity, view, null, 3, false, false, null);
        view.performClick();

        Intent download = shadowOf(activity).getNextStartedService();
        assertEquals(WebViewDownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals(SERVER.baseUrl() + "img/app.png", download.getStringExtra("url"));
        assertEquals("com.example.game", download.getStringExtra("packageName"));
        // The click statistic reaches the server asynchronously, so the test polls for exactly one
        // click event with this adid and pos=vs.
        Await.until(() -> newEvents(before, "action=click", "adid=" + ad.getAdId(), "pos=vs") == 1);

        // Robolectric only records started services, so the test builds the service from the
        // captured intent and calls onStartCommand itself.
        WebViewDownloadService service = Robolectric.buildService(WebViewDownloadService.class, download).create().get();
        service.onStartCommand(download, 0, 1);
        // A one-element array lets the lambda store the intent it found, because a lambda can only
        // capture effectively final locals.
        Intent[] install = new Intent[1];
        Await.until(() -> (install[0] = shadowOf(service).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(install[0].getDataString().endsWith("com.example.game.apk"));
    }

    @Test
    public void ctype3OpensTheMarket() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeAdEntity ad = houseAd("market" + System.nanoTime(), 3, "", "com.example.game");
        View view = new ImageView(activity);
        ad.initEvent(activity, view, null, 7, false, false, null);
        view.performClick();

        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.game", market.getDataString());
    }

    /**
     * Only the bean fields set here are filled; the other NativeAdEntity constructor arguments are
     * null.
     */
    private static NativeAdEntity houseAd(String adid, int ctype, String h5, String pkgname) {
        LekuAdEntity.DetailBean bean = new LekuAdEntity.DetailBean();
        bean.adid = adid;
        bean.ctype = ctype;
        bean.h5 = h5;
        bean.pkgname = pkgname;
        bean.title = "游戏";
        bean.pic = SERVER.baseUrl() + "img/app_ad.png";
        return new NativeAdEntity(NativeAdEntity.NATIVE_AD_LEKU, null, bean, null);
    }
}
