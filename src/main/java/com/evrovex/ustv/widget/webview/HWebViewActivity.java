package com.evrovex.ustv.widget.webview;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the web page of a play source that cannot be played natively. The screen is the given
 * WebViewActivity's: page title in the bar, back walks the page history, then leaves.
 */
public class HWebViewActivity extends WebViewActivity {

    public static void launch(Activity activity, String url) {
        Intent intent = new Intent(activity, HWebViewActivity.class);
        intent.putExtra("h5_url", url);
        activity.startActivity(intent);
    }
}
