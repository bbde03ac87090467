/*
 * Splash screen that shows a local image and the app version name, then tries at most one splash
 * ad before opening either the guide or the main screen. When the network is up and ads are
 * enabled, one weighted pick chooses the first network. Failures then fall through a chain: leku,
 * then GDT, then TouTiao, then the default leku ad, then home. The canJumpImmediately and
 * isClickLekuKaiping flags, shared by the lifecycle callbacks, the ad listeners and the delayed
 * runnables, decide whether an ad's end opens the home screen at once or waits until the user
 * returns from a clicked ad.
 */
package com.evrovex.ustv.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.MainThread;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.evrovex.ustv.R;
import com.evrovex.ustv.UstvApplication;
import com.evrovex.ustv.ad.AdApi;
import com.evrovex.ustv.ad.TTAdManagerHolder;
import com.evrovex.ustv.bean.NativeAdEntity;
import com.evrovex.ustv.utils.AppStatisticsUtils;
import com.evrovex.ustv.utils.CommonUtils;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.utils.SystemUtils;
import com.evrovex.ustv.utils.TouTiaoAdUtils;
import com.evrovex.ustv.utils.glide.GlideUtils;
import com.evrovex.ustv.utils.permissions.PermissionsUtils;
import com.evrovex.ustv.video.AdManager;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends Activity {

    ImageView mSplashImage;
    RelativeLayout mSkipBg;
    TextView mVersionText;

    private TTAdNative mTTAdNative;

    /**
     * Delay in milliseconds before the home screen opens when no ad is tried, so the splash image
     * stays up that long.
     */
    private long mDelayTime = 2000;
    // 当前页面是否可以跳转下一页
    public boolean canJumpImmediately = false;
    // 广点通开屏广告
    private SplashAD mSplashAD;
    /**
     * Hosts the GDT and TouTiao splash views; the TouTiao path clears it before adding its own
     * view.
     */
    private RelativeLayout mContainer;
    // 是否点击了乐酷开屏
    private boolean isClickLekuKaiping = false;
    // 乐酷开屏数据
    private NativeAdEntity mCurrAdBean;
    /**
     * Passed to the TouTiao load as its timeout in milliseconds; when it expires, onTimeout falls
     * back to the default leku ad.
     */
    private static final int AD_TIME_OUT = 2000;
    // GuideActivity on first run and after an upgrade (stored version_code differs), else MainActivity.
    private Class<?> mHomeClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_welcome);
        init();
        PermissionsUtils.checkPermissions(this, new PermissionsUtils.PermissionsListener() {
            @Override
            public void getSucceed() {
            }
        }, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);

        initData();
    }

    private void initData() {
        // Example: on a first install SPUtils returns the default 0, which differs from a nonzero
        // current version code, so GuideActivity is chosen.
        mHomeClass = SystemUtils.getVersionCode() != (int) SPUtils.get("version_code", 0) ? GuideActivity.class : MainActivity.class;

        mVersionText.setText(SystemUtils.getVersionName());

        checkShowAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the flag is still false, so nothing happens and it is only armed.
        // After returning from an ad whose end came while paused, the flag is already true, so
        // jumpWhenCanClick opens the home screen.
        if (canJumpImmediately) {
            jumpWhenCanClick();
        }
        canJumpImmediately = true;

        // A clicked ad opened another screen, so the jump is scheduled 1000 ms after coming back.
        // The flag is cleared on the next line, so when that runnable checks it, the jump goes
        // ahead.
        if(isClickLekuKaiping) {
            startMainWithCondition(1000);
        }

        isClickLekuKaiping = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While another screen is in front, an ad that ends only re-arms this flag instead of
        // jumping, and the jump is left to onResume.
        canJumpImmediately = false;
    }

    private void jumpWhenCanClick() {
        if (canJumpImmediately) {
            gotoHomeActivity();
        } else {
            canJumpImmediately = true;
        }
    }

    private void checkShowAd() {
        // Without network or with ads off, the home screen opens after mDelayTime. Any pick other
        // than "leku" or "qq" goes to TouTiao.
        if(CommonUtils.isNetworkAvailable() && AdManager.isShowAd()) {
            // One draw of the weighted mix (a second draw for "qq" would skew the weights).
            String which = AdManager.showWhichAd(1);
            if("leku".equals(which)) {
                loadLekuSplashAd();
            } else if("qq".equals(which)) {
                showGdtSplashAd();
            } else {
                fetchTouTiaoSplashAd();
            }
        } else {
            intentMainActivity();
        }
    }

    // 乐酷开屏广告
    private void loadLekuSplashAd() {
        AdApi.getLekuAd(1, new AdApi.OnLekuAdListener() {
            @Override
            public void onNoAd() {
                // No leku ad moves on to GDT, the next step of the fallback chain.
                showGdtSplashAd();
            }
            @Override
            public void onSuccess(NativeAdEntity entity) {
                mCurrAdBean = entity;
                showLekuSplashAd();
            }
        });
    }

    public void showLekuSplashAd() {
        if(mCurrAdBean != null) {
            final TextView adCountdown = (TextView) findViewById(R.id.ad_countdown);
            adCountdown.setVisibility(View.VISIBLE);
            adCountdown.setOnClickListener(v -> {
                //先记录乐酷开屏被点击不需要自动跳转到首页，然后自跳转页面，在onResume中在1秒之后再跳转
                isClickLekuKaiping = true;
                gotoHomeActivity();
            });
            mSkipBg.setVisibility(View.VISIBLE);
            GlideUtils.showImage_V(mCurrAdBean.getImageUrl(), mSplashImage);
            // The 3000 ms timed jump is skipped if the image or countdown was clicked by then; in
            // that case onResume handles the jump later.
            startMainWithCondition(3000);
            mCurrAdBean.initEvent(this, mSplashImage, null, 1,false, false, new NativeAdEntity.CallBack() {
                @Override
                public void onExposured() {

                }

                @Override
                public void onClick() {
                    // Suppresses the pending timed jump, so the jump happens only after the user
                    // comes back from the ad.
                    isClickLekuKaiping = true;
                }
            });
        } else {
            gotoHomeActivity();
        }
    }

    private void startMainWithCondition(long time) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is read when the runnable fires, not when it is posted, so a click
                // during the delay cancels the jump.
                if(!isClickLekuKaiping) {
                    gotoHomeActivity();
                }
            }
        }, time);
    }

    private void intentMainActivity() {
        UstvApplication.instance.postDelay(() -> {
            startActivity(new Intent(this, mHomeClass));
            // Closes the splash right after starting the home screen, so it does not stay behind
            // it.
            super.finish  ();
        }, mDelayTime);
    }

    // 广点通开屏广告
    private void showGdtSplashAd() {
        final TextView adCountdown = (TextView) findViewById(R.id.ad_countdown);
        String[] adPara = AdManager.getAdPara("gdt_splash", "GDT_SPLASH_POS_ID");
        // The countdown view is handed to the SDK. The second entry of adPara is also sent with
        // the exposure and click statistics.
        new SplashAD(this, mContainer, adCountdown,
                adPara[0], adPara[1], new SplashADListener() {

            @Override
            public void onADDismissed() {
                next();
            }

            @Override
            public void onNoAD(AdError adError) {
                // Hides the skip background shown for leku, because the next provider may not use
                // it.
                if (mSkipBg != null) {
                    mSkipBg.setVisibility(View.GONE);
                }
                MobclickAgent.onEvent(WelcomeActivity.this, "no_gdt_splash_ad", "no_gdt_splash_ad");

                // No GDT ad moves on to TouTiao.
                fetchTouTiaoSplashAd();
            }

            private void next() {
                // If the splash is in front, the home screen opens now. If it is paused, for
                // example behind a clicked ad's page, only the flag is set, and onResume later
                // sees it and jumps.
                if (canJumpImmediately) {
                    gotoHomeActivity();
                } else {
                    canJumpImmediately = true;
                }
            }

            @Override
            public void onADPresent() {
                if (mSkipBg != null) {
                    mSkipBg.setVisibility(View.VISIBLE);
                }
                AppStatisticsUtils.adExposuredStatistics("gdt", "", "kp", adPara[1], "", "", "");
            }

            @Override
            public void onADClicked() {
                AppStatisticsUtils.adStatistics("gdt", "", "kp", adPara[1], "", "", "", false);
            }

            @Override
            public void onADTick(long l) {
            }

        }, 0);
    }

    // 头条开屏广告
    public void fetchTouTiaoSplashAd() {
        mTTAdNative = TTAdManagerHolder.getInstance().createAdNative(this);
        loadSplashAd();
    }

    private void loadSplashAd() {
        //step3:创建开屏广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(TouTiaoAdUtils.getSplashAdId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        //step4:请求广告，调用开屏广告异步请求接口，对请求回调的广告作渲染处理
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {

            @MainThread
            @Override
            public void onError(int code, String message) {
                // Both error and timeout go to the default leku ad. If that also has nothing, the
                // home screen opens after 100 ms.
                showLekuDefaultAd();
            }

            @MainThread
            @Override
            public void onTimeout() {
                showLekuDefaultAd();
            }

            @MainThread
            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                if (ad == null) {
                    // A load that succeeds with no ad goes home directly instead of trying another
                    // provider.
                    gotoHomeActivity();
                    return;
                }
                //获取SplashView
                AppStatisticsUtils.adExposuredStatistics("tt", "", "kp", TouTiaoAdUtils.getSplashAdId(), "", "", "");
                View view = ad.getSplashView();
                //把SplashView 添加到ViewGroup中
                mContainer.removeAllViews();
                mContainer.addView(view);

                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        // Marks the click, so that coming back from the ad's page schedules the
                        // 1000 ms jump in onResume.
                        isClickLekuKaiping = true;
                        AppStatisticsUtils.adStatistics("tt", "", "kp", TouTiaoAdUtils.getSplashAdId(), "", "", "", false);
                    }

                    @Override
                    public void onAdShow(View view, int type) {

                    }

                    @Override
                    public void onAdSkip() {
                        // Skip opens the home screen at once, with no pause check.
                        gotoHomeActivity();
                    }

                    @Override
                    public void onAdTimeOver() {
                        // The countdown ending uses the same paused-or-not handshake as the GDT
                        // dismissal.
                        next();
                    }

                    private void next(){
                        if (canJumpImmediately){
                            gotoHomeActivity();
                        }else {
                            canJumpImmediately = true;
                        }
                    }
                });
            }
        }, AD_TIME_OUT);  //此方法用于设置广告超时时间
    }

    private void gotoHomeActivity() {
        // Both the ad's timer and the jump after a return from the clicked ad may get here.
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(WelcomeActivity.this, mHomeClass);
        startActivity(intent);
        finish();
    }

    private void init() {
        mSplashImage = (ImageView) findViewById(R.id.splash_image);
        GlideUtils.showLocal(this, R.drawable.welcome, mSplashImage);
        mSkipBg = (RelativeLayout) findViewById(R.id.skip_bg);
        mVersionText = (TextView) findViewById(R.id.version);
        mContainer = (RelativeLayout) this.findViewById(R.id.splashcontainer);
    }

    private void showLekuDefaultAd() {
        AdApi.getDefaultLekuAd(1, new AdApi.OnLekuAdListener() {
            @Override
            public void onNoAd() {
                // A short delay before going home when no ad of any kind could be shown.
                startMain(100);
            }
            @Override
            public void onSuccess(NativeAdEntity entity) {
                mCurrAdBean = entity;
                showLekuSplashAd();
            }
        });
    }

    private void startMain(long time) {
        // Unlike startMainWithCondition, the click flag is not checked here. Only the isFinishing
        // guard in gotoHomeActivity stops a second jump.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                gotoHomeActivity();
            }
        }, time);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 禁止返回键和Home键
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // Consuming these keys keeps the user on the splash until one of the jump paths fires.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
