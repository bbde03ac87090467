package com.evrovex.ustv.widget.webview;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the web page a home notice links to. The screen is the given WebViewActivity's: page
 * title in the bar, back walks the page history, then leaves.
 */
public class WebViewNewActivity extends WebViewActivity {

    public static void launch(Activity activity, String url) {
        Intent intent = new Intent(activity, WebViewNewActivity.class);
        intent.putExtra("h5_url", url);
        activity.startActivity(intent);
    }
}
