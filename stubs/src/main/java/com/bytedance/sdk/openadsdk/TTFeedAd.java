// Stand-in for the Pangle (TT) ad SDK, which no registry serves: a feed ad (none is ever loaded).
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface TTFeedAd {

    String getTitle();

    String getDescription();

    List<TTImage> getImageList();

    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                    AdInteractionListener listener);

    interface AdInteractionListener {
        void onAdClicked(View view, TTFeedAd ad);

        void onAdCreativeClick(View view, TTFeedAd ad);

        void onAdShow(TTFeedAd ad);
    }
}
