/*
 * Lazily opens and caches four SharedPreferences stores named from the package name, and offers
 * key helpers for the download store. Each getter opens its store on its first call with whatever
 * Context it receives, and returns the same cached instance after that. The download helpers
 * always go through UstvApplication.instance, so that instance must be set before they are used.
 */
package com.evrovex.ustv.video.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrovex.ustv.UstvApplication;
import com.evrovex.ustv.utils.SystemUtils;

import java.util.Map;

public class PrefsUtils {
	
	/**
	 * These cached stores stay null until the matching getter first runs; because they are public,
	 * assigning one directly skips that lazy setup.
	 */
	public static SharedPreferences downloadPrefs;
	public static SharedPreferences prefs;
	public static SharedPreferences settingPrefs;
	public static SharedPreferences userPrefs;
	
    public static String PREFS_NAME = SystemUtils.getPackageName();
    public static String PREFS_NAME_USER = PREFS_NAME + "_user";
    public static String PREFS_NAME_SETTING = PREFS_NAME + "_setting";
    public static String PREFS_NAME_DOWNLOAD = PREFS_NAME + "_download";
    
    /**
     * 获取下载配置中的所有项
     */
    public static Map<String, ?> getAllDownloadingPrefKeys() {
    	SharedPreferences pref = getDownloadPrefs(UstvApplication.instance);
		return pref.getAll();
    }
    
    public static void removeDownloadingPrefItem(String key) {
    	SharedPreferences pref = getDownloadPrefs(UstvApplication.instance);
    	SharedPreferences.Editor editor = pref.edit();
    	editor.remove(key);
    	// commit writes synchronously, so the removal is on disk by the time this returns.
    	editor.commit();
    }
    
    public static void putDownloadingPrefItem(String key, String val) {
    	SharedPreferences pref = getDownloadPrefs(UstvApplication.instance);
    	SharedPreferences.Editor editor = pref.edit();
    	editor.putString(key, val);
    	editor.commit();
    }
    
    /**
     * 始终支持移动网络
     */
    public static boolean isMobileNetworkSupport() {
    	return true;
    }

    /**
     * 判断下载配置中是否存在该key
     * @param key
     */
    public static boolean isDownloadingKeyExist(String key) {
    	SharedPreferences pref = getDownloadPrefs(UstvApplication.instance);
    	return pref.contains(key);
    }
	
	public static SharedPreferences getPrefs(Context context) {
        if (prefs == null)	{
        	prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return prefs;
	}
	
	public static SharedPreferences getUserPrefs(Context context) {
		if (userPrefs == null)	{
			userPrefs = context.getSharedPreferences(PREFS_NAME_USER, Context.MODE_PRIVATE);
        }
        return userPrefs;
	}
	
	public static SharedPreferences getSettingPrefs(Context context) {
		if (settingPrefs == null)	{
			settingPrefs = context.getSharedPreferences(PREFS_NAME_SETTING, Context.MODE_PRIVATE);
        }
        return settingPrefs;
	}
	
	public static SharedPreferences getDownloadPrefs(Context context) {
		if (downloadPrefs == null)	{
			// Unlike the other three stores, which use MODE_PRIVATE, this one is opened with
			// MODE_MULTI_PROCESS so that it reloads values written by another process.
			downloadPrefs = context.getSharedPreferences(PREFS_NAME_DOWNLOAD, Context.MODE_MULTI_PROCESS);
        }
        return downloadPrefs;
	}
	
	public static String getDefaultPreferenceName() {
		// Names the default preference store as the package name plus "_preferences"; Utils reads
		// its download settings from this store.
		return SystemUtils.getPackageName() + "_preferences";
	}
	
}
