/*
 * Wraps one feed ad from one of three sources, chosen by mAdType, and gives callers one interface
 * for binding clicks, logos, text and statistics. initEvent is the main entry point. For the
 * TTFeedAd source it registers the view with the SDK, and for the LekuAdEntity source it sets its
 * own click listener. For any type with a non-null view, it records an exposure through
 * AppStatisticsUtils. Clicks on in-house ads go through onLekuAdClick, and tracked clicks are
 * recorded by adClickStatis. The text getters fall back to empty strings when the type does not
 * match or its source object is null.
 */
package com.evrovex.ustv.bean;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.evrovex.ustv.R;
import com.evrovex.ustv.network.entity.LekuAdEntity;
import com.evrovex.ustv.utils.AppStatisticsUtils;
import com.evrovex.ustv.utils.Utils;
import com.evrovex.ustv.utils.WebViewDownloadService;
import com.evrovex.ustv.widget.webview.WebViewActivity;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有类型信息流的包装类
 */

public class NativeAdEntity {

    /**
     * Values for mAdType; every branch below compares against these.
     */
    public static int NATIVE_AD_GDT = 0;
    public static int NATIVE_AD_BAIDU = 1;
    public static int NATIVE_AD_LEKU = 2;

    public TTFeedAd mBaiduNativeAd;
    public LekuAdEntity.DetailBean mLekuAd;
    public NativeExpressADView mNativeExpressADView;

    public int mAdType;


    /**
     * Stores all three source objects as given; mAdType alone decides which one the methods read.
     */
    public NativeAdEntity(int type, TTFeedAd baiduNativeAd, LekuAdEntity.DetailBean lekuAd, NativeExpressADView expressADView) {
        mAdType = type;
        mLekuAd = lekuAd;
        mBaiduNativeAd = baiduNativeAd;
        mNativeExpressADView = expressADView;
    }

    /**
     * Does nothing when view is null. For the TTFeedAd source, view is cast to ViewGroup, so it
     * must be one. The SDK then reports clicks on view and creative clicks on creativeView.
     * callBack.onExposured fires here, before registration, rather than when the SDK reports the
     * ad shown.
     */
    public void initEvent(final Activity activity, final View view, View creativeView,
                          final int type, final boolean isErrorClick, boolean autoClickAd, final CallBack callBack) {
        if (view != null) {
            if (mAdType == NATIVE_AD_BAIDU && mBaiduNativeAd != null) {
                if (callBack != null) callBack.onExposured();
                List<View> clickViewList = new ArrayList<>();
                clickViewList.add(view);
                List<View> creativeViewList = new ArrayList<>();
                if (creativeView != null) {
                    creativeViewList.add(creativeView);
                }
                mBaiduNativeAd.registerViewForInteraction((ViewGroup) view, clickViewList, creativeViewList, new TTFeedAd.AdInteractionListener() {
                    @Override
                    public void onAdShow(TTFeedAd ttFeedAd) {
                    }

                    @Override
                    public void onAdClicked(View view, TTFeedAd ttFeedAd) {
                        // A regular click notifies the callback and records statistics; a creative
                        // click below only notifies the callback.
                        if (callBack != null) callBack.onClick();
                        adClickStatis(type, isErrorClick);
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTFeedAd ttFeedAd) {
                        if (callBack != null) callBack.onClick();
                    }
                });
            } else if (mAdType == NATIVE_AD_LEKU && mLekuAd != null) {
                if (callBack != null) callBack.onExposured();
                // Replaces any existing click listener on view. Each tap notifies the callback,
                // opens the ad's target and records the click.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callBack != null) callBack.onClick();
                        onLekuAdClick(activity);
                        adClickStatis(type, isErrorClick);
                    }
                });
                // Records an exposure action against the ad id right away, separate from the
                // general exposure record below.
                AppStatisticsUtils.adActionStatistics(mLekuAd.adid, "exposure");
            }
            // Runs for every ad type once view is non-null, including the express-ad type, which
            // gets no click wiring here.
            AppStatisticsUtils.adExposuredStatistics(getAdType(), "", getType(type), getAdId(), getTitle(), "", "");
        }
    }

    /**
     * Manual click path for callers that handle taps themselves; only in-house ads react to it.
     */
    public void onClick(final Activity activity, final View view, int type, final boolean isErrorClick) {
        if (view != null) {
            if (mAdType == NATIVE_AD_LEKU && mLekuAd != null) {
                onLekuAdClick(activity);
                adClickStatis(type, isErrorClick);
            }
        }
    }

    /**
     * Records a click with the same fields as the exposure record, plus the isErrorClick flag
     * passed through from the caller.
     */
    private void adClickStatis(int type, boolean isErrorClick) {
        AppStatisticsUtils.adStatistics(getAdType(), "", getType(type), getAdId(), getTitle(), "", "", isErrorClick);
    }

    /**
     * Maps a placement code to the short tag sent with statistics; for example, 3 gives "vs".
     * Codes without a case, such as 8 or 12, give an empty string.
     */
    private String getType(int type) {
        String tag = "";
        switch (type) {
            case 1:
                tag = "kp";
                break;
            case 2:
                tag = "tp";
                break;
            case 3:
                tag = "vs";
                break;
            case 4:
                tag = "vf";
                break;
            case 5:
                tag = "hf";
                break;
            case 6:
                tag = "vqt";
                break;
            case 7:
                tag = "hs";
                break;
            case 9:
                tag = "cp";
                break;
            case 10:
                tag = "dl";
                break;
            case 11:
                tag = "sr";
                break;
            case 13:
                tag = "jdt";
                break;
            case 14:
                tag = "hc";
                break;
        }
        return tag;
    }


    /**
     * Records the click action, then acts on ctype. A ctype of 1 starts WebViewDownloadService
     * with the title, package name and h5 url, 2 opens h5 in WebViewActivity, and 3 passes pkgname
     * to Utils.jumpToMarket. Any other ctype only records the action.
     */
    private void onLekuAdClick(Activity activity) {
        if (mLekuAd != null) {
            AppStatisticsUtils.adActionStatistics(mLekuAd.adid, "click");
            if (mLekuAd.ctype == 1) {
                Intent intent = new Intent(activity, WebViewDownloadService.class);
                intent.putExtra("title", mLekuAd.title);
                intent.putExtra("packageName", mLekuAd.pkgname);
                intent.putExtra("url", mLekuAd.h5);
                activity.startService(intent);
            } else if (mLekuAd.ctype == 2) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("h5_url", mLekuAd.h5);
                activity.startActivity(intent);
            } else if (mLekuAd.ctype == 3) {
                Utils.jumpToMarket(activity, mLekuAd.pkgname);
            }
        }
    }


    /**
     * Leaves the image unchanged when logo is null or the type is unknown.
     */
    public void setAdLogo(ImageView logo) {
        if (logo != null) {
            if (mAdType == NATIVE_AD_BAIDU) {
                logo.setImageResource(R.drawable.ad_baidu_logo);
            } else if (mAdType == NATIVE_AD_GDT) {
                logo.setImageResource(R.drawable.gdt_ad_logo);
            } else if (mAdType == NATIVE_AD_LEKU) {
                logo.setImageResource(R.drawable.ad_logo_leku);
            }
        }
    }

    public String getImageUrl() {
        if (mAdType == NATIVE_AD_BAIDU && mBaiduNativeAd != null) {
            // Uses the first entry of the SDK's image list.
            return mBaiduNativeAd.getImageList().get(0).getImageUrl();
        } else if (mAdType == NATIVE_AD_LEKU && mLekuAd != null) {
            return mLekuAd.pic;
        }
        return "";
    }

    public String getUrl() {
        if (mAdType == NATIVE_AD_BAIDU && mBaiduNativeAd != null) {
            // The TTFeedAd source gives no landing url here, so only in-house ads return one.
            return "";
        } else if (mAdType == NATIVE_AD_LEKU && mLekuAd != null) {
            return mLekuAd.h5;
        }
        return "";
    }

    public String getDesc() {
        if (mAdType == NATIVE_AD_BAIDU && mBaiduNativeAd != null) {
            return mBaiduNativeAd.getDescription();
        } else if (mAdType == NATIVE_AD_LEKU && mLekuAd != null) {
            return "";
        }
        return "";
    }

    public String getTitle() {
        if (mAdType == NATIVE_AD_BAIDU && mBaiduNativeAd != null) {
            return mBaiduNativeAd.getTitle();
        } else if (mAdType == NATIVE_AD_LEKU && mLekuAd != null) {
            return mLekuAd.title;
        }
        return "";
    }

    /**
     * Source name sent with statistics. Unlike the other getters, it does not check whether the
     * source object is null.
     */
    public String getAdType() {
        String ad = "";
        if (mAdType == NATIVE_AD_LEKU) {
            ad = "leku";
        } else if (mAdType == NATIVE_AD_GDT) {
            ad = "gdt";
        } else if (mAdType == NATIVE_AD_BAIDU) {
            ad = "bd";
        }
        return ad;
    }

    /**
     * Only in-house ads supply an id; the other sources report an empty string.
     */
    public String getAdId() {
        String ad = "";
        if (mAdType == NATIVE_AD_GDT) {
            ad = "";
        } else if (mAdType == NATIVE_AD_BAIDU && mBaiduNativeAd != null) {
            ad = "";
        } else if (mAdType == NATIVE_AD_LEKU && mLekuAd != null) {
            ad = mLekuAd.adid;
        }
        return ad;
    }

    /**
     * Returns the stored express-ad view, or null when none was given to the constructor.
     */
    public NativeExpressADView getExpressAdView(int type) {
        if (mNativeExpressADView != null) {
            return mNativeExpressADView;
        }
        return null;
    }

    /**
     * Lets the caller react to exposure and clicks. For both sources, onExposured fires as soon as
     * initEvent runs.
     */
    public interface CallBack {
        /**
         * 广告曝光
         */
        void onExposured();

        /**
         * 广告被点击
         */
        void onClick();
    }
}
