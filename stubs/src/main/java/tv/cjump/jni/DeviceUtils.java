// Stand-in for the DanmakuFlameMaster library's tv.cjump.jni helpers, which no registry serves: device checks in plain
// Java (no native library).
package tv.cjump.jni;

import android.content.Context;
import android.content.res.Resources;

public class DeviceUtils {
    /** Whether the system shows an on-screen navigation bar (the framework's config_showNavigationBar). */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id != 0 && res.getBoolean(id);
    }
}
