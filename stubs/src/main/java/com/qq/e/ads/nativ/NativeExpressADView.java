// Stand-in for the GDT ad SDK, which no registry serves: the view of one native express ad
// (the SDK never hands one out here; render draws nothing).
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {

    public NativeExpressADView(Context context) {
        super(context);
    }

    public void render() {
    }
}
