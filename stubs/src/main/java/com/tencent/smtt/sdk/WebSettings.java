// Stand-in for the Tencent X5 web SDK, which no registry serves: the settings of the framework
// WebView inside the X5 WebView.
package com.tencent.smtt.sdk;

public class WebSettings {

    public enum LayoutAlgorithm {
        SINGLE_COLUMN
    }

    private final android.webkit.WebSettings mSettings;

    WebSettings(android.webkit.WebSettings settings) {
        mSettings = settings;
    }

    public void setDefaultTextEncodingName(String encoding) {
        mSettings.setDefaultTextEncodingName(encoding);
    }

    public void setLayoutAlgorithm(LayoutAlgorithm algorithm) {
        mSettings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.valueOf(algorithm.name()));
    }

    public void setJavaScriptEnabled(boolean enabled) {
        mSettings.setJavaScriptEnabled(enabled);
    }

    public void setUseWideViewPort(boolean use) {
        mSettings.setUseWideViewPort(use);
    }

    public void setLoadWithOverviewMode(boolean overview) {
        mSettings.setLoadWithOverviewMode(overview);
    }

    /** The framework WebView has no app cache any more (API 33+): nothing to switch. */
    public void setAppCacheEnabled(boolean enabled) {
    }

    public void setAppCachePath(String path) {
    }
}
