package com.evrovex.ustv.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.evrovex.ustv.UstvApplication;

public class ManifestMetaData {
    private static Object readKey(String key) {
        Object o = "null";
        try {
            ApplicationInfo appi = UstvApplication.instance.getPackageManager().
                    getApplicationInfo(UstvApplication.instance.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appi.metaData;
            o = bundle.get(key);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return o;
    }

    public static int getInt(String key) {
        return (Integer) readKey(key);
    }

    public static String getString(String key) {
        return "" + readKey(key);
    }

    public static Boolean getBoolean(String key) {
        return (Boolean) readKey(key);
    }

    public static Object get(String key) {
        return readKey(key);
    }
}
