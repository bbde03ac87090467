// Stand-in for the Pangle (TT) ad SDK, which no registry serves: the settings are accepted and unused.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Every setter here ignores its argument and requestPermissionIfNecessary asks for nothing, unlike
 * the Pangle manager, which applies the settings.
 */
public class TTAdManager {

    public TTAdManager setAppId(String appId) {
        return this;
    }

    public TTAdManager setName(String name) {
        return this;
    }

    public TTAdManager setTitleBarTheme(int theme) {
        return this;
    }

    public TTAdManager setAllowShowNotifiFromSDK(boolean allow) {
        return this;
    }

    public TTAdManager setAllowLandingPageShowWhenScreenLock(boolean allow) {
        return this;
    }

    public TTAdManager setGlobalAppDownloadListener(TTGlobalAppDownloadListener listener) {
        return this;
    }

    public TTAdManager setDirectDownloadNetworkType(int... types) {
        return this;
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }

    public void requestPermissionIfNecessary(Context context) {
    }

    public TTGlobalAppDownloadController getGlobalAppDownloadController(Context context) {
        return new TTGlobalAppDownloadController();
    }
}
