/*
 * Converts between dp, sp and pixels using the display density or font scale from resources.
 * dip2px rounds to the nearest pixel, while the other three conversions truncate toward zero.
 */
package com.evrovex.ustv.utils;

import android.content.Context;

import com.evrovex.ustv.UstvApplication;

/**
 * 屏幕尺寸工具类
 *
 */
public final class DensityUtil {


    public static int dip2px(float dpValue) {
        // Reads resources through the static application instance, so it throws a
        // NullPointerException if that field is still unset.
        final float scale = UstvApplication.instance.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results, so 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 将px值转换为sp值，保证文字大小不变
     *
     * @param pxValue （DisplayMetrics类中属性scaledDensity）
     */
    public static int px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale);
    }

    /**
     * 将px值转换为dip或dp值，保证尺寸大小不变
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // There is no rounding here, so 27 px at density 2.75 gives 9.8, which is cut to 9.
        return (int) (pxValue / scale);
    }

    /**
     * 将sp值转换为px值，保证文字大小不变
     *
     * @param spValue （DisplayMetrics类中属性scaledDensity）
     */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale);
    }
}
