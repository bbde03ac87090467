package com.evrovex.ustv.video;

import static com.evrovex.ustv.TestServer.newEvents;
import static com.evrovex.ustv.TestServer.startWithAds;
import static com.evrovex.ustv.server.ServerTestRunner.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.bean.NativeAdEntity;
import com.evrovex.ustv.server.ServerTestRunner;
import com.evrovex.ustv.utils.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The slots the screens ask for (detail 3, pre-roll 6, home pop 7) get the house ad of the server's mix;
 * the mix picks the source by weight; a source with no ad falls back (house ad, GDT, TT, default house ad; the GDT
 * and TT stand-ins have none); is_ad off means no ad and no request.
 */
@RunWith(ServerTestRunner.class)
public class AdManagerTest {

    private final List<Object> answers = new ArrayList<>();

    @After
    public void adsOff() {
        SERVER.setAdsOn(false);
    }

    @Test
    public void theScreensSlotsGetTheHouseAdOfTheServersMix() {
        startWithAds(true);
        int before = SERVER.events().size();
        for (int slot : new int[]{3, 6, 7}) {
            AdManager.getAdItem(slot, callBack());
        }
        Await.until(() -> answers.size() == 3);
        for (int i = 0; i < 3; i++) {
            NativeAdEntity ad = (NativeAdEntity) answers.get(i);
            assertEquals("leku", ad.getAdType());
            assertEquals(SERVER.baseUrl() + "img/house_ad.png", ad.getImageUrl());
        }
        assertEquals(3, newEvents(before, "ad/ad_info.do"));
        assertEquals(0, newEvents(before, "ad/ad_default.do"));
    }

    @Test
    public void theMixPicksBySizeAndDefaultsToGdt() {
        startWithAds(true);
        SPUtils.put(AdManager.AD_SIZE_LIST, "[{\"position\":\"3\",\"adsize\":[{\"name\":\"leku\",\"size\":0},"
                + "{\"name\":\"baidu\",\"size\":100}]},{\"position\":\"6\",\"adsize\":[{\"name\":\"qq\",\"size\":100}]}]");
        assertEquals("baidu", AdManager.showWhichAd(3));
        assertEquals("qq", AdManager.showWhichAd(6));
        assertEquals("qq", AdManager.showWhichAd(9));
    }

    @Test
    public void gdtAndTtWithoutAdFallBackToTheDefaultHouseAd() {
        startWithAds(true);
        SPUtils.put(AdManager.AD_SIZE_LIST, "[{\"position\":\"6\",\"adsize\":[{\"name\":\"qq\",\"size\":100}]}]");
        // As the home screen does: preload GDT and TT ads (the stand-ins answer none).
        AdManager.fetchAd(Robolectric.buildActivity(Activity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idle();
        int before = SERVER.events().size();
        AdManager.getAdItem(6, callBack());
        Await.until(() -> answers.size() == 1);
        assertEquals("leku6", ((NativeAdEntity) answers.get(0)).getAdId());
        assertEquals(0, newEvents(before, "ad/ad_info.do"));
        assertEquals(1, newEvents(before, "ad/ad_default.do", "type=6"));
    }

    @Test
    public void noHouseAdAnywhereEndsInNoAd() {
        // The kept config says ads are on, but the server has none now: house ad, GDT, TT, default house ad.
        startWithAds(true);
        SERVER.setAdsOn(false);
        int before = SERVER.events().size();
        AdManager.getAdItem(7, callBack());
        Await.until(() -> answers.size() == 1);
        assertEquals("no ad", answers.get(0));
        List<String> events = SERVER.events();
        assertTrue(events.get(before).startsWith("ad/ad_info.do") && events.get(before).contains("type=7"));
        assertTrue(events.get(before + 1).startsWith("ad/ad_default.do") && events.get(before + 1).contains("type=7"));
    }

    @Test
    public void isAdOffMeansNoAdAndNoRequest() {
        startWithAds(false);
        int before = SERVER.events().size();
        AdManager.getAdItem(3, callBack());
        assertEquals("no ad", answers.get(0));
        assertNull(AdManager.getVideoAdItem(AdManager.AD_TYPE_VIDEO_CARD));
        assertEquals(0, newEvents(before, "ad/"));
    }

    private AdManager.AdCallBack callBack() {
        return new AdManager.AdCallBack() {
            @Override
            public void onNoAd() {
                answers.add("no ad");
            }

            @Override
            public void onSuccess(NativeAdEntity entity) {
                answers.add(entity);
            }
        };
    }
}
