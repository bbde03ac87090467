// Stand-in for the Umeng share SDK, which no registry serves: the WeChat callback screen; with no
// WeChat here there is nothing to hand back, so it closes at once.
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
