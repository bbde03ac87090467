package com.evrovex.ustv.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;


import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.regex.Pattern;

public class CommonUtils {

    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9_]{6,16}$");

    public static boolean isEmptyCollection(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNetworkAvailable() {
        return !"none".equals(SystemUtils.getWifiPara());
    }

    /**
     * An 11-digit mainland mobile number starting with 1.
     */
    public static boolean checkPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * 6 to 16 letters, digits or underscores.
     */
    public static boolean checkPassWord(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    /**
     * The password as sent to the server: its MD5 hex.
     */
    public static String md5UserMobilePwd(String password) {
        return MD5Utils.encode(password);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Opens the app's own page in the market app, so the user can rate it.
     */
    public static void favourableComment(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The channel name from the manifest meta-data UMENG_CHANNEL.
     */
    public static String getAPPChannel() {
        return ManifestMetaData.getString("UMENG_CHANNEL");
    }

    /**
     * Decodes the envelope's data when encode is "true": Base64 of UTF-8 text. Text that is not
     * Base64 comes back unchanged.
     */
    public static String getStr(String data) {
        try {
            return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return data;
        }
    }
}
