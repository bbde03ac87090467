// Stand-in for the Tencent X5 web SDK, which no registry serves: page callbacks, fed by the
// framework WebView inside the X5 WebView.
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

public class WebViewClient {

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onScaleChanged(WebView view, float oldScale, float newScale) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }
}
