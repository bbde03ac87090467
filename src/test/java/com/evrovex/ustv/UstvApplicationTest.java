package com.evrovex.ustv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrovex.ustv.server.ServerTestRunner;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.video.AdManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The application's start fetches the ad sizes, the whole-app config and the location from the server and
 * keeps them. The server's ads are switched on for this class (before the application is created) so the sizes
 * have entries.
 */
@RunWith(ServerTestRunner.class)
public class UstvApplicationTest {

    @BeforeClass
    public static void adsOn() {
        ServerTestRunner.SERVER.setAdsOn(true);
    }

    @AfterClass
    public static void adsOff() {
        ServerTestRunner.SERVER.setAdsOn(false);
    }

    @Test
    public void startKeepsAdSizesConfigAndCityFromTheServer() {
        Await.until(() -> !SPUtils.getString("adSizeList", "").isEmpty()
                && SPUtils.getInt("switch_status", 0) == 1 && !SPUtils.getString("city", "").isEmpty());
        // The splash (position 1) draws from the stored sizes: the server gives the house ads all of it.
        assertEquals("leku", AdManager.showWhichAd(AdManager.AD_POSITION_SPLASH));
        assertTrue(AdManager.isShowAd());
        assertTrue(SPUtils.getBoolean("is_play", false));
        assertEquals("深圳", SPUtils.getString("city", ""));
    }
}
