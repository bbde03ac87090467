/*
 * Displays a startup ad in a fixed-size dialog over a randomly chosen background. onCreate reads
 * semicolon-separated background URLs from the "home_pop_bg" online config and then calls init.
 * init inflates the layout and, for "gdt" ads, mounts the express view; for other ad types it
 * binds the native ad's events, logo and image. The background comes from the remote list when
 * that list has entries, with a bundled drawable as the error fallback; otherwise a bundled
 * drawable is used.
 */
package com.evrovex.ustv.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evrovex.ustv.R;
import com.evrovex.ustv.bean.NativeAdEntity;
import com.evrovex.ustv.utils.glide.GlideUtils;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.Random;

public class StartUpAdDialog extends Dialog {
    private Activity mActivity;
    private NativeAdEntity mAd;
    private ImageView mImgView;
    private ImageView mAdLogo;
    private View mClose;
    private ImageView mHomeStartUpBg;
    /**
     * Stays empty until onCreate fills it from online config; an empty array makes init use the
     * bundled backgrounds.
     */
    private String[] mOriginBgs = new String[]{};
    /**
     * With one entry, every random pick from this array returns that drawable.
     */
    private int[] mNativeBgs = new int[]{R.drawable.tuiping};

    /**
     * Only stores the arguments. The view is built in onCreate, which runs when the dialog is
     * first created, for example on the first show().
     */
    public StartUpAdDialog(Activity ctx, NativeAdEntity ad) {
        super(ctx, R.style.myDialog);
        mActivity = ctx;
        mAd = ad;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A value of "a.jpg;b.jpg" splits into two URLs. An empty or missing value leaves
        // mOriginBgs empty.
        String adBgs = OnlineConfigAgent.getInstance().getConfigParams(mActivity,"home_pop_bg");
        if (!TextUtils.isEmpty(adBgs)) {
            mOriginBgs = adBgs.split(";");
        }

        init();
    }

    public void init() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.home_start_up_ad,null);
        setContentView(view);

        ViewGroup ad_view = (ViewGroup)view.findViewById(R.id.ad_view);
        mImgView = (ImageView) view.findViewById(R.id.ad_image);
        mAdLogo = (ImageView) view.findViewById(R.id.ad_logo);
        mClose = view.findViewById(R.id.ad_close);
        mHomeStartUpBg = (ImageView) view.findViewById(R.id.start_up_bg);

        setCancelable(true);

        // A null express view adds no ad; the background, the close listener and the window size
        // are still set.
        if (TextUtils.equals(mAd.getAdType(), "gdt")) {
            NativeExpressADView nativeExpressADView = mAd.getExpressAdView(7);
            if (nativeExpressADView != null) {
                // A View can have only one parent, so addView would throw while the express view
                // is still attached elsewhere. The whole old parent is cleared, not just this
                // view.
                if (nativeExpressADView.getParent() != null) {
                    ViewGroup parent = (ViewGroup) nativeExpressADView.getParent();
                    parent.removeAllViews();
                }

                if (ad_view.getChildCount() > 0) {
                    ad_view.removeAllViews();
                }

                ad_view.addView(nativeExpressADView);
                nativeExpressADView.render();
            }
        } else {
            // Clicking the native ad closes this dialog; exposure needs no action here.
            mAd.initEvent(mActivity, ad_view, null, 7, false, true, new NativeAdEntity.CallBack() {
                    @Override
                    public void onExposured() {
                    }

                    @Override
                    public void onClick() {
                        StartUpAdDialog.this.dismiss();
                    }
                });
            mAd.setAdLogo(mAdLogo);
            GlideUtils.showImage_H(mAd.getImageUrl(), mImgView);
        }

        int placeHolder;
        // Used only as Glide's error image when a remote background fails to load.
        placeHolder = mNativeBgs[new Random().nextInt(mNativeBgs.length)];
        if (mOriginBgs.length > 0) {
            Glide.with(mActivity).load(mOriginBgs[new Random().nextInt(mOriginBgs.length)])
                    .error(placeHolder)
                    .dontAnimate()
                    .into(mHomeStartUpBg);
        } else {
            Glide.with(mActivity).load(Integer.valueOf(mNativeBgs[new Random().nextInt(mNativeBgs.length)]))
                    .dontAnimate()
                    .into(mHomeStartUpBg);
        }

        mClose.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            }
        );

        /** 设置对话框尺寸 */
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(d); // 获取屏幕尺寸
        float den = d.density;
        // A fixed 325x375dp, converted with the display density; at density 3.0 that is
        // 975x1125px.
        lp.width = (int) (325 * den);
        lp.height = (int) (375 * den);
        dialogWindow.setAttributes(lp);
    }
}
