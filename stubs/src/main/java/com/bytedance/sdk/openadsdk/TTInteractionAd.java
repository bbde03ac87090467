// Stand-in for the Pangle (TT) ad SDK, which no registry serves: an interstitial ad (none is ever loaded).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTInteractionAd {

    void setAdInteractionListener(AdInteractionListener listener);

    void showInteractionAd(Activity activity);

    interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onAdDismiss();
    }
}
