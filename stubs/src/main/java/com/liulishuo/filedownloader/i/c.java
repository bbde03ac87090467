// Stand-in for the one FileDownloader helper (obfuscated name) that the given copy of the
// library class g/BaseNotificationItem calls, which no registry serves: the application context.
package com.liulishuo.filedownloader.i;

import android.content.Context;

public class c {

    public static Context a() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
