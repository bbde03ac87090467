/*
 * Hands out the ad SDK's TTAdManager and configures it once per process with the app id, display
 * name, download behaviour and an AppDownloadStatusListener. getInstance fetches the manager from
 * the factory on every call. The double-checked sInit flag lets doInit run only on the first call.
 */
package com.evrovex.ustv.ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;
import com.evrovex.ustv.UstvApplication;
import com.evrovex.ustv.utils.TouTiaoAdUtils;

public class TTAdManagerHolder {

    /**
     * 初始化
     */
    public static TTAdManager getInstance() {
        TTAdManager ttAdManager = TTAdManagerFactory.getInstance(UstvApplication.instance);
        if (!sInit) {
            synchronized (TTAdManagerHolder.class) {
                if (!sInit) {
                    doInit(ttAdManager, UstvApplication.instance);
                    sInit = true;
                }
            }
        }
        return ttAdManager;
    }

    /**
     * Checked again under the class lock in getInstance, and set only after doInit returns.
     */
    private static boolean sInit;

    private static void doInit(TTAdManager ttAdManager, Context context) {
        ttAdManager.setAppId(TouTiaoAdUtils.getAppId())
                .setName("美剧控")
                .setTitleBarTheme(1)
                .setAllowShowNotifiFromSDK(true)
                .setAllowLandingPageShowWhenScreenLock(true)
                .setGlobalAppDownloadListener(new AppDownloadStatusListener(context))
                .setDirectDownloadNetworkType(4, 3);
    }
}
