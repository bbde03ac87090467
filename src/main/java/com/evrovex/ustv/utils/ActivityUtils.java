package com.evrovex.ustv.utils;

import android.app.Activity;

public class ActivityUtils {

    /**
     * Class.toString() gives "class a.b.Foo", so cutting after the last '.' leaves "Foo". A nested
     * class keeps its "Outer$Inner" form.
     */
    public static String getActivityName(Activity activity) {
        String com = activity.getClass().toString();
        return com.substring(com.lastIndexOf(".") + 1, com.length());
    }


}
