package com.evrovex.ustv.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ViewPagerUtils {

    /**
     * Turns off the overscroll glow at both ends of the pager.
     */
    public static void removeShadows(ViewPager viewPager) {
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
}
