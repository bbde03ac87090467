package com.evrovex.ustv.utils;

import android.content.Context;

import com.evrovex.ustv.UstvApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

public class UmengUtils {

    /**
     * Runs in every process: fetches the online config (ad ids, block_city, share text, QQ key,
     * skip switch) that the rest of the app reads through getConfigParams.
     */
    public static void init(Context context) {
        OnlineConfigAgent.getInstance().updateOnlineConfig(context);
    }

    public static void sendError(String msg) {
        MobclickAgent.reportError(UstvApplication.instance, msg);
    }
}
