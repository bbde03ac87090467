package com.evrovex.ustv.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evrovex.ustv.R;
import com.evrovex.ustv.UstvApplication;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.List;

/**
 * App-wide helpers. Not to be confused with video.download.Utils, which holds the download paths.
 */
public class Utils {

    public static String MD5(String source) {
        return com.evrovex.ustv.video.download.Utils.MD5(source);
    }

    public static boolean isBlank(String str) {
        return com.evrovex.ustv.video.download.Utils.isBlank(str);
    }

    /**
     * Returns 0 for null or unparsable input.
     */
    public static int parseInt(String numStr) {
        return NumberUtils.parseInt(numStr);
    }

    /**
     * Name of the process this code runs in; falls back to the package name, never null.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid && info.processName != null) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }

    /**
     * The device token sent with danmu, the MD5 device id.
     */
    public static String getMD5DeviceToken() {
        return ImeUtils.getDeviceId();
    }

    /**
     * Key of the QQ group to join, from the online config.
     */
    public static String getQQ() {
        return getConfig(ConstantsValue.QQ);
    }

    /**
     * Screen-ratio icon for the controller's video layout mode (0 origin, 1 fit, 2 stretch, 3 crop).
     */
    public static int getRatioImageId(int mode) {
        switch (mode) {
            case 1:
                return R.mipmap.mediacontroller_screen_fit;
            case 2:
                return R.mipmap.mediacontroller_screen_size;
            case 3:
                return R.mipmap.mediacontroller_sreen_size_crop;
            default:
                return R.mipmap.mediacontroller_sreen_size_100;
        }
    }

    /**
     * Play-time statistics interval in ms. The online config gives it in seconds; 0 or less turns
     * the statistics off, and an empty value keeps the default of 60 s.
     */
    public static int getStatisticsInterval() {
        String value = getConfig(ConstantsValue.VIDEO_PLAY_STATISTICS_INTERVAL);
        if (TextUtils.isEmpty(value)) {
            return 60 * 1000;
        }
        return parseInt(value.trim()) * 1000;
    }

    /**
     * The video type code as sent with the play-time statistics.
     */
    public static String getVideoType(int type) {
        return String.valueOf(type);
    }

    /**
     * Whether the ad before playback shows a separate skip button ("1" or "true" in the online
     * config).
     */
    public static boolean isVideoPlayPreviousPostSkip() {
        String value = getConfig(ConstantsValue.VIDEO_PLAY_PREVIOUS_POST_SKIP_KEY);
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /**
     * Opens the market page of a package name, or the address itself when a URL is given.
     */
    public static void jumpToMarket(Activity activity, String pkgOrUrl) {
        if (activity == null || TextUtils.isEmpty(pkgOrUrl)) {
            return;
        }
        String target = pkgOrUrl.contains("://") ? pkgOrUrl : "market://details?id=" + pkgOrUrl;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            // No market app (or browser) installed: nothing opens.
            e.printStackTrace();
        }
    }

    static String getConfig(String key) {
        String value = OnlineConfigAgent.getInstance().getConfigParams(UstvApplication.instance, key);
        return value == null ? "" : value;
    }
}
