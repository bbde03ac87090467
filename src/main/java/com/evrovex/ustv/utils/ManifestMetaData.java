/*
 * Reads values from the application's manifest meta-data by key, with typed accessors built on
 * readKey.
 */
package com.evrovex.ustv.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.evrovex.ustv.UstvApplication;

public class ManifestMetaData {
    /**
     * Returns the string "null" if the package lookup fails, and null for a key absent from the
     * bundle; getString turns either into the text "null".
     */
    private static Object readKey(String key) {
        Object value = "null";
        try {
            ApplicationInfo applicationInfo = UstvApplication.instance.getPackageManager().
                    getApplicationInfo(UstvApplication.instance.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            value = bundle.get(key);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return value;
    }

    /**
     * getInt and getBoolean cast directly, so the entry must hold that type; a missing key or
     * another type throws.
     */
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
