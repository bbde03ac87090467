package com.evrovex.ustv.utils;

import okhttp3.OkHttpClient;

/**
 * One OkHttpClient for the app, so connections and threads are shared.
 */
public class OkHttpUtils {

    private static OkHttpClient sClient;

    public static synchronized OkHttpClient getInstance() {
        if (sClient == null) {
            sClient = new OkHttpClient();
        }
        return sClient;
    }
}
