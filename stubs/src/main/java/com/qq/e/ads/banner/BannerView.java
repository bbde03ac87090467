// Stand-in for the GDT ad SDK, which no registry serves: a banner that never gets an ad, so
// loadAD reports onNoAD on the main looper.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class BannerView extends FrameLayout {

    private AbstractBannerADListener mListener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    public void setRefresh(int seconds) {
    }

    public void setShowClose(boolean show) {
    }

    public void setADListener(AbstractBannerADListener listener) {
        mListener = listener;
    }

    public void loadAD() {
        final AbstractBannerADListener listener = mListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(new AdError(-1, "no ad")));
        }
    }
}
