/*
 * Preloads native ads from two ad networks into static caches and hands them out in rotation, with
 * pop-up interstitials and banner slots loaded on demand. fetchAd fills eight lists
 * asynchronously: four from GDT native-express loads and four from Toutiao feed loads, each
 * replaced wholesale when its SDK callback delivers. getAdItem picks a source for a position by
 * weighted draw in showWhichAd, then falls back leku → GDT → Toutiao → default leku until one
 * yields an entity, reporting through AdCallBack. GDT slot ids are chosen per load by getAdPara
 * from online config, and every pick from a cache advances the single shared cursor mAdIndex.
 */
package com.evrovex.ustv.video;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrovex.ustv.UstvApplication;
import com.evrovex.ustv.ad.AdApi;
import com.evrovex.ustv.ad.TTAdManagerHolder;
import com.evrovex.ustv.bean.NativeAdEntity;
import com.evrovex.ustv.network.entity.AdSizeEntity;
import com.evrovex.ustv.utils.AppStatisticsUtils;
import com.evrovex.ustv.utils.CollectionUtils;
import com.evrovex.ustv.utils.CommonUtils;
import com.evrovex.ustv.utils.LogUtils;
import com.evrovex.ustv.utils.NumberUtils;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.utils.TouTiaoAdUtils;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AdManager {


    /**
     * Position codes taken by getAdItem, showWhichAd and showChaPingAd; showWhichAd compares them
     * with the numeric position field of each stored size-list entry.
     */
    public static final int AD_POSITION_SPLASH = 1;        // 开机广告
    public static final int AD_POSITION_HOME_BACK = 2;     // 发现推荐首页推屏
    public static final int AD_POSITION_VIDEO_DETAIL = 3;  // 视频详情页推屏
    public static final int AD_POSITION_VIDEO_XUANFU = 4;  // 视频播放页悬浮广告
    public static final int AD_POSITION_HOME_XUANFU = 5;   // 发现页悬浮广告
    public static final int AD_POSITION_VIDEO_QIANTIE = 6; // 视频页暂停广告
    public static final int AD_POSITION_HOME_POP = 7;      // 发现页开屏广告
    public static final int AD_POSITION_BANNER = 8;        // 首页和订阅页的banner广告
    public static final int AD_POSITION_CHAPING = 9;       // app内部插屏广告
    public static final int AD_POSITION_BANNER_DOWNLOAD = 10;  // 下载界面的banner广告
    public static final int AD_POSITION_BANNER_SEARCH = 11;    // 搜索界面的banner广告
    public static final int AD_POSITION_BIAODIAN = 12;         // 标点表情界面的广告
    public static final int AD_POSITION_HOME_BANNER = 13;      // 首页的瀑布流广告
    public static final int AD_POSITION_HOME_CARD = 14;        // 发现页的封面广告

    /**
     * Type codes read only by getVideoAdItem; their values overlap the AD_POSITION codes (2 means
     * a position here and a type there), so the two sets must not be mixed.
     */
    public static final int AD_TYPE_HOME_BACK = 0; // 发现页推屏
    public static final int AD_TYPE_BAODIAN = 1;   // 标点表情
    public static final int AD_TYPE_VIDEO = 2;    // 视频页暂停广告
    public static final int AD_TYPE_VIDEO_CARD = 3;    // 视频详情页推屏
    public static final int AD_TYPE_HOME_FLOAT = 4;    // 发现页悬浮按钮

    /**
     * Source names compared against the string returned by showWhichAd, which comes from the name
     * field of the stored size list.
     */
    public static final String BAIDU_SIZE = "baidu";  // 百度广告尺寸
    public static final String QQ_SIZE = "qq";    // QQ广告尺寸
    public static final String LEKU_SIZE = "leku";    // 自有广告尺寸

    /**
     * Online-config parameter names passed to getAdPara as its config argument; each pairs with
     * the default slot id below it.
     */
    public static final String CONFIG_GDTAPPID_LEKU = "gdt_app_id";
    public static final String CONFIG_GDTSPLASH_LEKU = "gdt_splash";
    public static final String CONFIG_GDTNATIVEID_HOME_BACK = "gdt_native_home_back";
    public static final String CONFIG_GDTNATIVEID_VIDEO_CARD = "gdt_native_video_card";
    public static final String CONFIG_GDTNATIVEID_VIDEO = "gdt_native_video_qiantie";
    public static final String CONFIG_GDTCHAPING_LEKU = "gdt_chaping";
    public static final String CONFIG_GDTNATIVEID_HOME_FLOAT = "gdt_native_home_float";
    public static final String CONFIG_GDT_BANNER_SEARCH = "gdt_banner_search";
    public static final String CONFIG_GDT_BANNER_DOWNLOAD = "gdt_banner_download";

    /**
     * Defaults that getAdPara returns when the online value lacks five fields: GDTAPPID_LEKU
     * becomes result[0] and the slot id passed in becomes result[1].
     */
    public static final String GDTAPPID_LEKU = "YOUR_GDT_APP_ID";
    public static final String GDTSPLASH_LEKU = "6030227939340700";
    public static final String GDTNATIVEID_VIDEO = "8040822939945817";
    public static final String GDTNATIVEID_HOME_BACK = "8090637040885521";
    public static final String GDTNATIVEID_VIDEO_CARD = "6050520939541736";
    public static final String GDTCHAPING_LEKU = "8080726979449752";
    public static final String GDT_NATIVEID_HOME_FLOAT = "9090942860555166";
    public static final String GDT_BANNER_SEARCH = "1040522999248753";
    public static final String GDT_BANNER_DOWNLOAD = "6090725949346744";

    /**
     * One rotation cursor shared by every cache list; a pick from any list moves it, so
     * consecutive picks from different lists do not each start at their own beginning.
     */
    private static int mAdIndex = 0;
    /**
     * Set by fetchAd and used by fetchBDAd to create the Toutiao native loader, so fetchAd must
     * run before any Toutiao cache can load.
     */
    private static Activity mActivity;

    /**
     * Does nothing when the "is_ad" preference is false; otherwise starts all eight loads at once
     * and returns before any result arrives, so the caches may still be empty right after this
     * call.
     */
    public static void fetchAd(Activity activity) {
        mActivity = activity;
        if (isShowAd()) {

            fetchHomebackAd();

            fetchVideoAd();

            fetchVideoDetailAd();

            fetchHomeFloatAd();

            fetchBDVideoDetailAd();

            fetchBDHomeBackAd();

            fetchBDVideoQianTieAd();

            fetchBDHomeStartUpAd();
        }
    }

    /**
     * Number of ads requested per GDT native-express load; fetchBDAd requests its own count of 10
     * separately.
     */
    private static int nativeAdCount = 10;//每次加载的数量

    /**
     * GDT caches, filled by fetchNativeExpressAD and read by getVideoAdItem and getGdtAd.
     */
    private static List<NativeAdEntity> mHomeBackAdsList = new ArrayList<>();
    private static List<NativeAdEntity> mVideoAdsList = new ArrayList<>();
    private static List<NativeAdEntity> mVideoCardAdsList = new ArrayList<>();
    private static List<NativeAdEntity> mHomeFloatAdsList = new ArrayList<>();

    /**
     * Filled by fetchBDAd and read by getBaiduAd.
     */
    private static List<NativeAdEntity> mBDVideoDetailAdsList = new ArrayList<>();//头条，视频详情页面推屏
    private static List<NativeAdEntity> mBDVideoQianTieAdsList = new ArrayList<>();//头条，播放期间暂停广告
    private static List<NativeAdEntity> mBDHomeBackAdsList = new ArrayList<>();//头条，发现页面推屏
    private static List<NativeAdEntity> mBDHomeStartUpAdsList = new ArrayList<>();//头条，开机广告

    /**
     * 加载广告
     */
    private static void fetchVideoDetailAd() {
        fetchNativeExpressAD(mVideoCardAdsList, CONFIG_GDTNATIVEID_VIDEO_CARD, GDTNATIVEID_VIDEO_CARD, "vs");
    }

    private static void fetchVideoAd() {
        fetchNativeExpressAD(mVideoAdsList, CONFIG_GDTNATIVEID_VIDEO, GDTNATIVEID_VIDEO, "vqt");
    }

    private static void fetchHomebackAd() {
        fetchNativeExpressAD(mHomeBackAdsList, CONFIG_GDTNATIVEID_HOME_BACK, GDTNATIVEID_HOME_BACK, "tp");
    }

    private static void fetchHomeFloatAd() {
        fetchNativeExpressAD(mHomeFloatAdsList, CONFIG_GDTNATIVEID_HOME_FLOAT, GDT_NATIVEID_HOME_FLOAT, "hs");
    }

    private static void fetchBDHomeStartUpAd() {
        fetchBDAd(mBDHomeStartUpAdsList, TouTiaoAdUtils.getHomeStartUpAdId());
    }

    private static void fetchBDHomeBackAd() {
        fetchBDAd(mBDHomeBackAdsList, TouTiaoAdUtils.getTuiPingAdId());
    }

    private static void fetchBDVideoQianTieAd() {
        fetchBDAd(mBDVideoQianTieAdsList, TouTiaoAdUtils.getVideoQianTieAdId());
    }

    private static void fetchBDVideoDetailAd() {
        fetchBDAd(mBDVideoDetailAdsList, TouTiaoAdUtils.getVideoDetailAdId());
    }

    /**
     * Requests up to 10 feed ads for the slot id and, on success, replaces the contents of list
     * with one NativeAdEntity per ad; the list object itself stays the same, so callers holding it
     * see the new ads.
     */
    private static void fetchBDAd(final List<NativeAdEntity> list, final String id) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(id)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(10)
                .build();
        // The loader is built from mActivity, so this relies on fetchAd having stored an activity
        // first.
        TTAdManager ttAdManager = TTAdManagerHolder.getInstance();
        TTAdNative ttAdNative = ttAdManager.createAdNative(mActivity);
        ttAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                // A failed load only logs; the list keeps whatever it held before.
                Log.e("AdManager", message + "==>" + id);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> feedAds) {
                // The list is cleared even when feedAds is empty, so an empty load empties the
                // cached ads.
                list.clear();
                for (int i = 0; i < feedAds.size(); i++) {
                    // The feed ad goes in the second constructor slot with the NATIVE_AD_BAIDU
                    // tag, which is the tag consumers use to tell these entries from GDT ones.
                    NativeAdEntity nativeAdEntity = new NativeAdEntity(NativeAdEntity.NATIVE_AD_BAIDU, feedAds.get(i), null, null);
                    list.add(nativeAdEntity);
                }
            }
        });
    }


    /**
     * Loads nativeAdCount GDT native-express ads into expressADViewList; config and id choose the
     * app and slot through getAdPara, and type is the short tag sent with exposure and click
     * statistics.
     */
    private static void fetchNativeExpressAD(final List<NativeAdEntity> expressADViewList, String config, String id, final String type) {
        // Chosen once per load and captured by the listener, so exposures and clicks are reported
        // against the slot id that actually served the ads.
        final String[] adPara = AdManager.getAdPara(config, id);
        // Built on the application instance, so this load does not depend on mActivity.
        NativeExpressAD nativeExpressAD = new NativeExpressAD(UstvApplication.instance,
                getFullADSize(), adPara[0], adPara[1],
                new NativeExpressAD.NativeExpressADListener() {
                    @Override
                    public void onNoAD(AdError adError) {
                        LogUtils.e("====>onNoAD" + adError.getErrorMsg());
                    }

                    @Override
                    public void onADLoaded(List<NativeExpressADView> list) {
                        Log.e("size", "====>onNoAD" + list.size() + "=======>");
                        // A null or empty delivery leaves the previous cache untouched; only a
                        // non-empty one clears it and refills it.
                        if (!CommonUtils.isEmptyCollection(list)) {
                            expressADViewList.clear();
                            for (int i = 0; i < list.size(); i++) {
                                NativeAdEntity nativeAdEntity = new NativeAdEntity(NativeAdEntity.NATIVE_AD_GDT, null, null, list.get(i));
                                expressADViewList.add(nativeAdEntity);
                            }
                        }
                    }

                    @Override
                    public void onRenderFail(NativeExpressADView adView) {
                        Log.e("onRenderFail", "Fail");
                    }

                    @Override
                    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                        Log.e("onRenderSuccess", "success");
                    }

                    @Override
                    public void onADExposure(NativeExpressADView adView) {
                        AppStatisticsUtils.adExposuredStatistics("gdt", "", type, adPara[1], "", "", "");
                    }

                    @Override
                    public void onADClicked(NativeExpressADView adView) {
                        AppStatisticsUtils.adStatistics("gdt", "", type, adPara[1], "", "", "", false);
                    }

                    @Override
                    public void onADClosed(NativeExpressADView adView) {

                    }

                    @Override
                    public void onADLeftApplication(NativeExpressADView adView) {

                    }

                    @Override
                    public void onADOpenOverlay(NativeExpressADView adView) {

                    }

                    @Override
                    public void onADCloseOverlay(NativeExpressADView adView) {

                    }
                });
        // Asynchronous: the cache changes later, inside onADLoaded.
        nativeExpressAD.loadAD(nativeAdCount);
    }


    /**
     * Same as getFullADSize except the height, -2 here and -1 there; fetchNativeExpressAD uses
     * getFullADSize.
     */
    private static ADSize getMyADSize() {
        int w = -1;
        int h = -2;
        return new ADSize(w, h);
    }

    private static ADSize getFullADSize() {
        int w = -1;
        int h = -1;
        return new ADSize(w, h);
    }

    /**
     * Synchronous pick from a GDT cache by AD_TYPE code; returns null when ads are disabled, the
     * code has no case (AD_TYPE_BAODIAN, for one), or the chosen list is empty.
     */
    public static NativeAdEntity getVideoAdItem(int adType) {
        NativeAdEntity entity = null;
        if (isShowAd()) {
            switch (adType) {
                case AD_TYPE_HOME_BACK:
                    entity = getAdItem(mHomeBackAdsList);
                    break;
                case AD_TYPE_VIDEO:
                    entity = getAdItem(mVideoAdsList);
                    break;
                case AD_TYPE_VIDEO_CARD:
                    entity = getAdItem(mVideoCardAdsList);
                    break;
                case AD_TYPE_HOME_FLOAT:
                    entity = getAdItem(mHomeFloatAdsList);
                    break;
            }
        }
        return entity;
    }


    /**
     * 按配置的比例选择乐酷、广点通或头条的广告，结果通过AdCallBack回调
     */
    public static void getAdItem(final int adType, final AdCallBack callBack) {
        if (!showAd()) {
            if (callBack != null)
                callBack.onNoAd();
        } else {
            // The draw picks the first source to try; each source falls through to the next on no
            // ad: leku, then GDT cache, then Toutiao cache, then getDefaultAd. A "qq" draw starts
            // at GDT, "baidu" at Toutiao, and any other name goes straight to the default.
            String type = AdManager.showWhichAd(adType);
            if (LEKU_SIZE.equals(type)) {
                getLekuAd(adType, callBack);
            } else if (QQ_SIZE.equals(type)) {
                getGdtAd(adType, callBack);
            } else if (BAIDU_SIZE.equals(type)) {
                getBaiduAd(adType, callBack);
            } else {
                getDefaultAd(adType, callBack);
            }
        }
    }

    /**
     * Serves from a Toutiao cache by position; positions without a case leave adList as a fresh
     * empty list, so they always pass on to getDefaultAd.
     */
    private static void getBaiduAd(final int adType, final AdCallBack callBack) {
        List<NativeAdEntity> adList = new ArrayList<>();
        switch (adType) {
            case AD_POSITION_HOME_BACK:
                adList = mBDHomeBackAdsList;
                break;
            case AD_POSITION_VIDEO_DETAIL:
                adList = mBDVideoDetailAdsList;
                break;
            case AD_POSITION_HOME_POP:
                adList = mBDHomeStartUpAdsList;
                break;
            case AD_POSITION_VIDEO_QIANTIE:
                adList = mBDVideoQianTieAdsList;
                break;
        }
        // A non-empty list guarantees getGDTAd returns an entity, so onSuccess never receives null
        // from here.
        if (CollectionUtils.isNotEmpty(adList)) {
            callBack.onSuccess(getGDTAd(adList));
        } else {
            getDefaultAd(adType, callBack);
        }
    }

    /**
     * Last step of the chain; whatever the default leku request reports is passed straight to
     * callBack.
     */
    private static void getDefaultAd(final int adType, final AdCallBack callBack) {
        AdApi.getDefaultLekuAd(adType, new AdApi.OnLekuAdListener() {
            @Override
            public void onNoAd() {
                callBack.onNoAd();
            }

            @Override
            public void onSuccess(NativeAdEntity entity) {
                callBack.onSuccess(entity);
            }
        });
    }

    /**
     * Advances mAdIndex and returns the entry it lands on, wrapping to 0. With size 4: cursor 2
     * gives 3, cursor 3 gives 0 since 3+1 >= 4. A cursor left high by a longer list wraps to 0
     * here, and the first pick after a fresh start returns index 1, not 0.
     */
    private static NativeAdEntity getGDTAd(List<NativeAdEntity> adList) {
        NativeAdEntity entity = null;
        if (CollectionUtils.isNotEmpty(adList)) {
            if (mAdIndex + 1 >= adList.size()) {
                mAdIndex = 0;
            } else {
                mAdIndex++;
            }
            entity = adList.get(mAdIndex);
        }
        return entity;
    }

    /**
     * Serves from a GDT cache by position and falls back to getBaiduAd when the list is empty or
     * the position has no case.
     */
    private static void getGdtAd(final int adType, final AdCallBack callBack) {
        List<NativeAdEntity> adList = new ArrayList<>();
        switch (adType) {
            case AD_POSITION_HOME_BACK:
                adList = mHomeBackAdsList;
                break;
            case AD_POSITION_VIDEO_DETAIL:
                adList = mVideoCardAdsList;
                break;
            case AD_POSITION_HOME_POP:
                // The home pop position is served from the home-float GDT cache.
                adList = mHomeFloatAdsList;
                break;
            case AD_POSITION_VIDEO_QIANTIE:
                adList = mVideoAdsList;
                break;
        }
        if (CollectionUtils.isNotEmpty(adList)) {
            callBack.onSuccess(getGDTAd(adList));
        } else {
            getBaiduAd(adType, callBack);
        }
    }

    /**
     * Asks the leku server first; on no ad it moves to getGdtAd, so a leku miss still runs the
     * rest of the chain.
     */
    private static void getLekuAd(final int adType, final AdCallBack callBack) {
        AdApi.getLekuAd(adType, new AdApi.OnLekuAdListener() {
            @Override
            public void onNoAd() {
                getGdtAd(adType, callBack);
            }

            @Override
            public void onSuccess(NativeAdEntity entity) {
                callBack.onSuccess(entity);
            }
        });
    }

    /**
     * 判断是否显示广告
     */
    public static boolean showAd() {
        // Reads the same "is_ad" preference with the same default as isShowAd; absent preference
        // means no ads.
        return SPUtils.getBoolean("is_ad", false);
    }

    /**
     * Same rotation as getGDTAd, using CommonUtils for the empty check; both move the shared
     * mAdIndex.
     */
    private static NativeAdEntity getAdItem(List<NativeAdEntity> adList) {
        NativeAdEntity entity = null;
        if (!CommonUtils.isEmptyCollection(adList)) {
            if (mAdIndex + 1 >= adList.size()) {
                mAdIndex = 0;
            } else {
                mAdIndex++;
            }
            entity = adList.get(mAdIndex);
        }
        return entity;
    }

    /**
     * 显示插屏广告
     */
    public static void showChaPingAd(Activity activity) {
        // Only a "qq" draw goes to GDT; leku, baidu and any other name show the Toutiao
        // interstitial. Only the GDT path checks isShowAd.
        String type = AdManager.showWhichAd(AD_POSITION_CHAPING);
        if (QQ_SIZE.equals(type)) {
            showGDTChaPing(activity);
        } else {
            showBaiDuChaPing(activity);
        }
    }

    /**
     * Loads one Toutiao interstitial sized 700x600 for the id from TouTiaoAdUtils and shows it on
     * the given activity as soon as it loads; a load error does nothing.
     */
    private static void showBaiDuChaPing(final Activity activity) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(TouTiaoAdUtils.getChaPingAdId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(700, 600)
                .build();
        TTAdNative ttAdNative = TTAdManagerHolder.getInstance().createAdNative(activity);
        ttAdNative.loadInteractionAd(adSlot, new TTAdNative.InteractionAdListener() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onInteractionAdLoad(TTInteractionAd ttInteractionAd) {
                // The listener is attached before showInteractionAd so the first show event is
                // counted.
                ttInteractionAd.setAdInteractionListener(new TTInteractionAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        AppStatisticsUtils.adStatistics("tt", "", "cp", TouTiaoAdUtils.getChaPingAdId(), "", "", "", false);
                    }

                    @Override
                    public void onAdShow() {
                        AppStatisticsUtils.adExposuredStatistics("tt", "", "cp", TouTiaoAdUtils.getChaPingAdId(), "", "", "");
                    }

                    @Override
                    public void onAdDismiss() {

                    }
                });
                // Shown immediately on load, so the activity must still be on screen when the
                // callback arrives.
                ttInteractionAd.showInteractionAd(activity);
            }
        });
    }

    /**
     * Builds a new InterstitialAD per call with the app and slot from getAdPara and shows it from
     * onADReceive, so each call costs one network request and shows at most one ad.
     */
    public static void showGDTChaPing(Activity activity) {
        if (AdManager.isShowAd()) {
            final String[] adPara = AdManager.getAdPara(CONFIG_GDTCHAPING_LEKU, GDTCHAPING_LEKU);

            final InterstitialAD iad = new InterstitialAD(activity, adPara[0], adPara[1]);
            iad.setADListener(new AbstractInterstitialADListener() {

                @Override
                public void onNoAD(AdError adError) {
                }

                @Override
                public void onADReceive() {
                    // Showing inside the receive callback is what makes a single call both load
                    // and display.
                    iad.show();
                }

                /**
                 * 插屏广告展示时回调
                 */
                @Override
                public void onADExposure() {
                    AppStatisticsUtils.adExposuredStatistics("gdt", "", "cp", adPara[1], "", "", "");
                }

                /**
                 * 插屏广告被点击时回调
                 */
                @Override
                public void onADClicked() {
                    AppStatisticsUtils.adStatistics("gdt", "", "cp", adPara[1], "", "", "", false);
                }
            });
            iad.loadAD();
        }
    }


    /**
     * Loads a GDT banner into viewGroup for the download screen; viewGroup only changes when an ad
     * is received, so on no ad it keeps its old contents.
     */
    public static void showGDTBannerForDownLoad(Activity activity, final ViewGroup viewGroup) {
        if (AdManager.isShowAd()) {

            final String[] adPara = AdManager.getAdPara(CONFIG_GDT_BANNER_DOWNLOAD, GDT_BANNER_DOWNLOAD);
            BannerView bannerAD = new BannerView(activity, com.qq.e.ads.banner.ADSize.BANNER,
                    adPara[0], adPara[1]);

            // Refresh interval in seconds, so the banner rotates itself every 30 seconds without
            // further calls.
            bannerAD.setRefresh(30);
            bannerAD.setShowClose(true);
            // Alias captured by the listener so the received banner view can be added to
            // viewGroup.
            final BannerView finalBannerAD = bannerAD;
            bannerAD.setADListener(new AbstractBannerADListener() {

                @Override
                public void onNoAD(AdError adError) {
                    // 广告加载失败时的回调
                }

                @Override
                public void onADReceiv() {
                    // Clearing first keeps viewGroup holding exactly one banner when a later
                    // receive event fires.
                    viewGroup.removeAllViews();
                    viewGroup.addView(finalBannerAD);
                }

                @Override
                public void onADExposure() {
                    AppStatisticsUtils.adExposuredStatistics("gdt", "", "dl", adPara[1], "", "", "");
                }

                @Override
                public void onADClicked() {
                    AppStatisticsUtils.adStatistics("gdt", "", "dl", adPara[1], "", "", "", false);
                }

            });
            bannerAD.loadAD();

        }
    }

    /**
     * Identical to showGDTBannerForDownLoad except for its config key, default slot id and the
     * "sr" statistics tag.
     */
    public static void showGDTBannerForSearch(Activity activity, final ViewGroup viewGroup) {
        if (AdManager.isShowAd()) {

            final String[] adPara = AdManager.getAdPara(CONFIG_GDT_BANNER_SEARCH, GDT_BANNER_SEARCH);
            BannerView bannerAD = new BannerView(activity, com.qq.e.ads.banner.ADSize.BANNER,
                    adPara[0], adPara[1]);
            bannerAD.setRefresh(30);
            bannerAD.setShowClose(true);
            final BannerView finalBannerAD = bannerAD;
            bannerAD.setADListener(new AbstractBannerADListener() {

                @Override
                public void onNoAD(AdError adError) {
                    // 广告加载失败时的回调
                }

                @Override
                public void onADReceiv() {
                    viewGroup.removeAllViews();
                    viewGroup.addView(finalBannerAD);
                }

                @Override
                public void onADExposure() {
                    AppStatisticsUtils.adExposuredStatistics("gdt", "", "sr", adPara[1], "", "", "");
                }

                @Override
                public void onADClicked() {
                    AppStatisticsUtils.adStatistics("gdt", "", "sr", adPara[1], "", "", "", false);
                }

            });
            bannerAD.loadAD();

        }
    }

    /**
     * Toutiao app and slot ids; within this class the Toutiao slot ids used by loads come from
     * TouTiaoAdUtils, while the banner methods take theirs as a parameter.
     */
    public static final String TOUTIAO_APP_ID = "YOUR_TOUTIAO_APP_ID";
    public static final String TOUTIAO_HOME_START_UP = "908279804";     //头条开机广告id
    public static final String TOUTIAO_REWARD_VIDEO = "908279892";      //头条激励视频id

    public static final String TOUTIAO_TUIPING = "908279922";           //头条推屏id
    public static final String TOUTIAO_VIDEO_DETAIL = "908279201";      //头条播放界面推屏id
    public static final String TOUTIAO_QIANTIE = "908279655";            //头条视频播放暂停广告id


    public static final String TOUTIAO_CHAPING = "908279961";           //头条插屏广告id
    public static final String TOUTIAO_SEARCH = "908279187";            //头条搜索Banner广告id
    public static final String TOUTIAO_DOWNLOAD = "908279356";          //头条离线下载Banner广告id

    /**
     * Config key names for the Toutiao slots.
     */
    public static final String TOUTIAO_AD_SPLASH_PARA = "toutiao_ad_splash_para";
    public static final String TOUTIAO_AD_CHAPING_PARA = "toutiao_ad_chaping_para";
    public static final String TOUTIAO_AD_SEARCH_BANNER_PARA = "toutiao_ad_search_banner_para";
    public static final String TOUTIAO_AD_DOWNLOAD_BANNER_PARA = "toutiao_ad_download_banner_para";
    public static final String TOUTIAO_APP_ID_KEY = "toutiao_ad_app_id";
    public static final String TOUTIAO_Ad_REWARD_VIDEO = "toutiao_ad_reward_video";
    public static final String TOUTIAO_APP_HOME_START_UP = "toutiao_ad_home_start_up";
    public static final String TOUTIAO_APP_TUIPING = "toutiao_ad_tuiping";
    public static final String TOUTIAO_APP_VIDEO_DETAIL = "toutiao_ad_video_detail";
    public static final String TOUTIAO_APP_VIDEO_QIANTIE = "toutiao_ad_video_qiantie";

    /**
     * @return String[0]:广点通appId String[1]:广告位id
     * 在线配置格式为 appId;广告位id;appId;广告位id;比例，按 比例/10 的概率选用第一组，否则选用第二组
     */

    public static String[] getAdPara(String config, String adId) {
        // Defaults returned when the online value lacks five fields.
        String[] result = new String[]{GDTAPPID_LEKU, adId}
                ;
        // The value is split right away, so getConfigParams must return a non-null string for this
        // to work.
        String configValue = OnlineConfigAgent.getInstance().getConfigParams(UstvApplication.instance, config);
        LogUtils.e("====>getGdtSplashPara result[0]: id = " + configValue);

        // Expected layout "appA;slotA;appB;slotB;ratio". A value with no ";" yields one field and
        // keeps the defaults.
        String[] data = configValue.split(";");

        // With fewer than five fields the defaults stay, GDTAPPID_LEKU and the passed adId.
        // Fields past the fifth are ignored.
        if (data.length >= 5) {

            String lekuGdtAppID = data[0];
            String lekuGdtSplashID = data[1];
            String BrtGdtAppID = data[2];
            String BrtGdtSplashID = data[3];
            String ration = data[4];

            // ratio is read as an integer count out of 10.
            int value = NumberUtils.parseInt(ration);
            int randonNum = (int) (Math.random() * 10 + 1);
            // randonNum is uniform over 1..10. With ratio 3 the first pair is chosen for 1, 2 or
            // 3, about 30% of calls; ratio 0 always gives the second pair, and 10 or more always
            // gives the first.
            if (randonNum <= value) {
                result[0] = lekuGdtAppID;
                result[1] = lekuGdtSplashID;
            } else {
                result[0] = BrtGdtAppID;
                result[1] = BrtGdtSplashID;
            }
        }
        LogUtils.e("====>getGdtSplashPara result[0]:" + result[0] + " result[1]:" + result[1]);

        return result;
    }

    /**
     * 判断是否显示广告
     */
    public static boolean isShowAd() {
        // Checked by fetchAd, getVideoAdItem, showGDTChaPing and both GDT banner methods;
        // getAdItem checks showAd instead, which reads the same preference.
        return SPUtils.getBoolean("is_ad", false);
    }


    /**
     * Weighted draw of a source name for a position from the stored size list; returns "qq" when
     * no list is stored, no entry matches, or the draw falls past every weight.
     */
    public static String showWhichAd(int position) {
        List<AdSizeEntity.SizeListBean> adSizeList = getAdSizeList();
        if (CollectionUtils.isNotEmpty(adSizeList)) {
            for (int i = 0; i < adSizeList.size(); i++) {
                if (Integer.parseInt(adSizeList.get(i).position) == position) {
                    int value = 0;
                    Random random = new Random();
                    // randomNum is 0..99 against running totals of the size fields. With leku 20,
                    // qq 50, baidu 30: 0–19 gives leku, 20–69 qq, 70–99 baidu. If the weights sum
                    // to 60, a draw of 60–99 matches nothing and the search moves on.
                    int randomNum = random.nextInt(100);
                    List<AdSizeEntity.SizeListBean.AdsizeBean> adsize = adSizeList.get(i).adsize;
                    for (int j = 0; j < adsize.size(); j++) {
                        value += adsize.get(j).size;
                        if (randomNum < value) {
                            return adsize.get(j).name;
                        }
                    }
                }
            }
        }
        // Default when no weight matched.
        return "qq";
    }

    /**
     * Preference key under which the size list is kept as a JSON array.
     */
    public static final String AD_SIZE_LIST = "adSizeList";

    /**
     * Parses the stored JSON into a list of SizeListBean with Gson; whatever fromJson returns is
     * what the caller gets.
     */
    public static List<AdSizeEntity.SizeListBean> getAdSizeList() {
        // An absent preference gives the empty-string default.
        String adJson = (String) SPUtils.get(AD_SIZE_LIST, "");
        List<AdSizeEntity.SizeListBean> list = new ArrayList<>();
        if (adJson != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<AdSizeEntity.SizeListBean>>() {
            }.getType();
            list = gson.fromJson(adJson, type);
            if (CollectionUtils.isNotEmpty(list)) {

            }
        }
        return list;
    }

    /**
     * Loads a Toutiao banner for id into viewGroup on the search screen, counting clicks and shows
     * under "sr"; load errors, a null ad and a null view all leave viewGroup unchanged.
     */
    public static void showBaiduBannerForSearch(Activity activity, final ViewGroup viewGroup, final String id) {
        TTAdNative ttAdNative = TTAdManagerHolder.getInstance().createAdNative(activity);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(id)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 150)
                .build();
        ttAdNative.loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onBannerAdLoad(TTBannerAd ttBannerAd) {
                // Both null checks return before touching viewGroup, so an unusable load keeps the
                // old contents.
                if (ttBannerAd == null) {
                    return;
                }
                //获取Banner广告的view
                View bannerView = ttBannerAd.getBannerView();
                if (bannerView == null) {
                    return;
                }
                // Slide interval in milliseconds, 30 seconds between banner rotations.
                ttBannerAd.setSlideIntervalTime(30 * 1000);
                //在banner中显示网盟提供的view
                viewGroup.removeAllViews();
                // viewGroup was cleared first, so it holds only this banner view.
                viewGroup.addView(bannerView);
                //设置广告交互监听回调
                ttBannerAd.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                        AppStatisticsUtils.adStatistics("tt", "", "sr", id, "", "", "", false);
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        AppStatisticsUtils.adExposuredStatistics("tt", "", "sr", id, "", "", "");
                    }
                });

                //在banner中显示网盟所提供的dislike icon
                ttBannerAd.setShowDislikeIcon(new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int i, String s) {
                        //用户选择不喜欢原因后，移除广告展示
                        viewGroup.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
    }

    /**
     * Same as showBaiduBannerForSearch except the statistics tag "dl" used for the download
     * screen.
     */
    public static void showBaiduBannerForDownload(Activity activity, final ViewGroup viewGroup, final String id) {
        TTAdNative ttAdNative = TTAdManagerHolder.getInstance().createAdNative(activity);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(id)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 150)
                .build();
        ttAdNative.loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onBannerAdLoad(TTBannerAd ttBannerAd) {
                if (ttBannerAd == null) {
                    return;
                }
                //获取Banner广告的view
                View bannerView = ttBannerAd.getBannerView();
                if (bannerView == null) {
                    return;
                }
                ttBannerAd.setSlideIntervalTime(30 * 1000);
                //在banner中显示网盟提供的view
                viewGroup.removeAllViews();
                viewGroup.addView(bannerView);
                //设置广告交互监听回调
                ttBannerAd.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                        AppStatisticsUtils.adStatistics("tt", "", "dl", id, "", "", "", false);
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        AppStatisticsUtils.adExposuredStatistics("tt", "", "dl", id, "", "", "");
                    }
                });

                //在banner中显示网盟所提供的dislike icon
                ttBannerAd.setShowDislikeIcon(new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int i, String s) {
                        //用户选择不喜欢原因后，移除广告展示
                        viewGroup.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
    }


    /**
     * Toutiao splash slot id.
     */
    public static final String TOUTIAO_KAIPING = "808279113";//头条开屏广告id


    /**
     * Result of getAdItem: onNoAd when ads are disabled or the whole chain finds nothing,
     * onSuccess with an entity from a cache or the leku server otherwise.
     */
    public interface AdCallBack {
        void onNoAd();

        void onSuccess(NativeAdEntity entity);
    }


}
