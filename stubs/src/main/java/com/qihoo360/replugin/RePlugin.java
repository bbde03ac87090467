// Stand-in for the RePlugin plugin host, which no registry serves: it loads no plugin code; it
// only records which plugin files were installed, by the package name of the file (or its name
// when that cannot be read).
package com.qihoo360.replugin;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.qihoo360.replugin.model.PluginInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RePlugin {

    private static final Map<String, PluginInfo> sInstalled = new HashMap<>();
    private static Application sApp;

    public static synchronized PluginInfo getPluginInfo(String name) {
        return sInstalled.get(name);
    }

    /** Records the plugin file at path; null when there is no such file. */
    public static PluginInfo install(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        // Read outside the lock: the package manager may need the main thread, which may be asking for a plugin.
        PackageInfo pkg = sApp == null ? null : sApp.getPackageManager().getPackageArchiveInfo(path, 0);
        String name = pkg != null ? pkg.packageName : file.getName();
        PluginInfo info = new PluginInfo(name, path);
        synchronized (RePlugin.class) {
            sInstalled.put(name, info);
        }
        return info;
    }

    public static synchronized boolean preload(String name) {
        return sInstalled.containsKey(name);
    }

    public static synchronized boolean uninstall(String name) {
        return sInstalled.remove(name) != null;
    }

    public static class App {

        public static void attachBaseContext(Application application) {
            sApp = application;
        }

        public static void onCreate() {
        }
    }
}
