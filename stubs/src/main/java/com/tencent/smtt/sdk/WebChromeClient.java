// Stand-in for the Tencent X5 web SDK, which no registry serves: title and progress callbacks,
// fed by the framework WebView inside the X5 WebView.
package com.tencent.smtt.sdk;

public class WebChromeClient {

    public void onReceivedTitle(WebView view, String title) {
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }
}
