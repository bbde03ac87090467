/*
 * Logs error-level messages under the tag "log", only when SystemUtils.isApkInDebug() returns
 * true.
 */
package com.evrovex.ustv.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "log";

    public static void e(String message) {
        if (SystemUtils.isApkInDebug()) {
            Log.e(TAG, message);
        }
    }

}
