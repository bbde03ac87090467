/*
 * Returns an activity's class name without its package, e.g. class a.b.MainActivity becomes
 * MainActivity.
 */
package com.evrovex.ustv.utils;

import android.app.Activity;

public class ActivityUtils {

    public static String getActivityName(Activity activity) {
        String className = activity.getClass().toString();
        return className.substring(className.lastIndexOf(".") + 1, className.length());
    }


}
