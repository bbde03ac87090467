/*
 * Loads one rewarded video ad through the openadsdk ad SDK for a given ad slot and shows it in the
 * calling activity, reporting back through RewardAdCallBack. A load error and a closed ad both end
 * in onAdDismiss, and a finished video calls onAdComplete. Until a stored preference is set, a
 * confirmation dialog comes before the video. Confirming saves that preference so later ads play
 * at once, while leaving the dialog any other way finishes the activity. The download callbacks
 * and most interaction callbacks only log.
 */
package com.evrovex.ustv.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.evrovex.ustv.ad.TTAdManagerHolder;
import com.evrovex.ustv.R;
import com.umeng.analytics.MobclickAgent;

/**
 * mIsClickConfirm is set when the user confirms and is not reset anywhere here, so it lasts for
 * the lifetime of this instance rather than for one load.
 */
public class RewardAdManager {
    //标记是否点击确定视频全屏播放
    boolean mIsClickConfirm;

    /**
     * The caller's activity is used for the ad request, the dialog, showing the video and, on
     * refusal, finish(). The callback may be null.
     */
    public void loadRewardAd(final Activity context, String adId, final RewardAdCallBack callBack) {
        //step1:获取TTAdManager
        TTAdManager ttAdManager = TTAdManagerHolder.getInstance();
        //step2:创建TTAdNative对象,用于调用广告请求接口
        TTAdNative adNative = ttAdManager.createAdNative(context);

        //step3:创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)//广告位id
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID("")//用户id
                .setOrientation(2)//设置期望视频播放的方向
                .setMediaExtra("media_extra") //其他额外参数设置
                .setImageAcceptedSize(1080, 1920)
                .setAdCount(1) //请求广告数量
                .build();
        //step4:请求广告，调用激励视频异步请求接口
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // A load failure is logged as an analytics event with the SDK message and then
                // treated like a closed ad, so callers only handle onAdDismiss for both cases.
                MobclickAgent.onEvent(context, "ttad_load_error_message", message);
                if (callBack != null) callBack.onAdDismiss();
            }

            @Override
            public void onRewardVideoAdLoad(final TTRewardVideoAd ad) {
                ad.setShowDownLoadBar(true);
                // Listeners are attached before the ad is shown, so show, close and completion
                // events reach them.
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        LogUtils.e("onAdShow");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        MobclickAgent.onEvent(context, "reward_video_click_count");
                        LogUtils.e("onAdVideoBarClick");
                    }

                    @Override
                    public void onAdClose() {
                        LogUtils.e("onAdClose");
                        // Closing the ad always calls onAdDismiss, so a fully watched video can
                        // report both onAdComplete and onAdDismiss.
                        if (callBack != null) callBack.onAdDismiss();
                    }

                    @Override
                    public void onVideoComplete() {
                        LogUtils.e("onVideoComplete");
                        if (callBack != null) callBack.onAdComplete();
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        // The verification result and the reward values are only logged. They are
                        // not compared with the reward name and amount set in the AdSlot.
                        LogUtils.e("onRewardVerify");
                    }
                });
                ad.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        LogUtils.e("onIdle");
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        LogUtils.e("onDownloadActive");
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        LogUtils.e("onDownloadPaused");
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        LogUtils.e("onDownloadFailed");
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        LogUtils.e("onDownloadFinished");
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        LogUtils.e("onInstalled");
                    }
                });

                // The saved flag defaults to false, so on a fresh install the first loaded ad asks
                // for confirmation before the video plays.
                boolean isShowDialog = (Boolean) SPUtils.get("reward_video_is_show_dialog", false);
                if (!isShowDialog) {
                    AlertDialog alertDialog = new AlertDialog.Builder(context)
                            .setTitle("提示")
                            .setMessage(context.getString(R.string.reward_video_dialog))
                            .setNegativeButton("取消", (dialog, which) -> {
                                dialog.dismiss();
                                // Cancel finishes the activity, and the dismiss listener that runs
                                // afterwards sees no confirmation and calls finish() again.
                                context.finish();
                            })
                            .setPositiveButton("确定", (dialog, which) -> {
                                // The flag is set before dialog.dismiss() because dismissing runs
                                // the dismiss listener. If the flag were set later, that listener
                                // would see false and finish the activity.
                                mIsClickConfirm = true;
                                SPUtils.put("reward_video_is_show_dialog", true);
                                dialog.dismiss();
                                ad.showRewardVideoAd(context);
                            }).create();

                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Covers every exit other than confirm, such as the back key or a
                            // touch outside, so leaving the dialog without confirming closes the
                            // activity.
                            if (!mIsClickConfirm) {
                                context.finish();
                            }
                        }
                    });
                    alertDialog.show();
                } else {
                    //展示激励视频广告
                    ad.showRewardVideoAd(context);
                }
            }

            // The cached event is ignored because the ad is already shown as soon as
            // onRewardVideoAdLoad runs.
            @Override
            public void onRewardVideoCached() {

            }
        });
    }

    /**
     * onAdComplete follows a finished video, and onAdDismiss follows a load error or a closed ad.
     */
    public interface RewardAdCallBack {

        void onAdComplete();

        void onAdDismiss();
    }
}
