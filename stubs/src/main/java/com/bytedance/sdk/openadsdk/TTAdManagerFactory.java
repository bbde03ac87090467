// Stand-in for the Pangle (TT) ad SDK, which no registry serves: hands out the one ad manager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManagerFactory {

    private static final TTAdManager sManager = new TTAdManager();

    public static TTAdManager getInstance(Context context) {
        return sManager;
    }
}
