/*
 * Application subclass that hooks RePlugin into attachBaseContext and onCreate and sets up Umeng
 * in every process. Ads, location, config, feedback and the X5 web engine are set up only in the
 * main process. It publishes itself as a static instance and offers a main-thread Handler that
 * other classes use to post and remove runnables.
 */
package com.evrovex.ustv;

import android.content.Context;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.evrovex.ustv.ad.AdApi;
import com.evrovex.ustv.utils.LocationUtils;
import com.evrovex.ustv.utils.UmengUtils;
import com.evrovex.ustv.utils.Utils;
import com.evrovex.ustv.utils.WholeConfigUtils;
import com.qihoo360.replugin.RePlugin;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;

public class UstvApplication extends MultiDexApplication {

    /**
     * Assigned in onCreate, so it is null before then.
     */
    public static UstvApplication instance;
    public static String xy = "";
    public static String xyts = "";

    private Handler mHandler;

    {
        // The instance initializer runs during construction, before attachBaseContext and
        // onCreate, so the share platform config is set first.
        Config.DEBUG = true;
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RePlugin.App.onCreate();
        instance = this;
        // Created in onCreate on the main thread, so post and postDelay run work there; the
        // methods below fail if they are called before onCreate.
        mHandler = new Handler();
        UmengUtils.init(this);
        // Only the process whose name equals the package name runs the setup below; any other
        // process of the app skips it.
        if (Utils.getCurProcessName(this).equals(this.getPackageName())) {
            AdApi.initAdSize();
            LocationUtils.location();
            WholeConfigUtils.init();
            FeedbackAPI.init(this, "YOUR_FEEDBACK_APP_KEY", "YOUR_FEEDBACK_APP_SECRET");
            initX5();
        }
    }

    private void initX5() {
        //x5内核初始化接口
        QbSdk.initX5Environment(this,  null);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        RePlugin.App.attachBaseContext(this);
    }

    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    public void remove(Runnable runnable) {
        mHandler.removeCallbacks(runnable);
    }

    public void postDelay(Runnable runnable, long time) {
        mHandler.postDelayed(runnable, time);
    }
}
