// Stand-in for the Umeng online-config SDK, which no registry serves: there is no config server,
// so updateOnlineConfig fetches nothing and getConfigParams gives "" unless a value was set here.
package com.umeng.onlineconfig;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class OnlineConfigAgent {

    private static final OnlineConfigAgent sInstance = new OnlineConfigAgent();

    private final Map<String, String> mParams = new HashMap<>();

    public static OnlineConfigAgent getInstance() {
        return sInstance;
    }

    public void updateOnlineConfig(Context context) {
    }

    /** Sets the value that getConfigParams gives for key (null removes it). */
    public synchronized void setConfigParam(String key, String value) {
        if (value == null) {
            mParams.remove(key);
        } else {
            mParams.put(key, value);
        }
    }

    public synchronized String getConfigParams(Context context, String key) {
        String value = mParams.get(key);
        return value == null ? "" : value;
    }
}
