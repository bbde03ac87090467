// Stand-in for the Tencent X5 web SDK, which no registry serves: there is no X5 core to set up,
// since the X5 WebView here is the framework WebView.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    public static void initX5Environment(Context context, PreInitCallback callback) {
    }

    /** Told when the core is ready; never called here. */
    public interface PreInitCallback {
    }
}
