package com.evrovex.ustv.utils;

import android.text.TextUtils;

import com.evrovex.ustv.video.AdManager;

/**
 * Toutiao ad ids: the online config value under each key, or the built-in id when it is empty.
 */
public class TouTiaoAdUtils {

    public static String getAppId() {
        return get(AdManager.TOUTIAO_APP_ID_KEY, AdManager.TOUTIAO_APP_ID);
    }

    public static String getSplashAdId() {
        return get(AdManager.TOUTIAO_AD_SPLASH_PARA, AdManager.TOUTIAO_HOME_START_UP);
    }

    public static String getChaPingAdId() {
        return get(AdManager.TOUTIAO_AD_CHAPING_PARA, AdManager.TOUTIAO_CHAPING);
    }

    public static String getSearchAdId() {
        return get(AdManager.TOUTIAO_AD_SEARCH_BANNER_PARA, AdManager.TOUTIAO_SEARCH);
    }

    public static String getDownloadAdId() {
        return get(AdManager.TOUTIAO_AD_DOWNLOAD_BANNER_PARA, AdManager.TOUTIAO_DOWNLOAD);
    }

    public static String getRewardVideoAdId() {
        return get(AdManager.TOUTIAO_Ad_REWARD_VIDEO, AdManager.TOUTIAO_REWARD_VIDEO);
    }

    public static String getHomeStartUpAdId() {
        return get(AdManager.TOUTIAO_APP_HOME_START_UP, AdManager.TOUTIAO_HOME_START_UP);
    }

    public static String getTuiPingAdId() {
        return get(AdManager.TOUTIAO_APP_TUIPING, AdManager.TOUTIAO_TUIPING);
    }

    public static String getVideoQianTieAdId() {
        return get(AdManager.TOUTIAO_APP_VIDEO_QIANTIE, AdManager.TOUTIAO_QIANTIE);
    }

    public static String getVideoDetailAdId() {
        return get(AdManager.TOUTIAO_APP_VIDEO_DETAIL, AdManager.TOUTIAO_VIDEO_DETAIL);
    }

    private static String get(String key, String def) {
        String value = Utils.getConfig(key);
        return TextUtils.isEmpty(value) ? def : value.trim();
    }
}
