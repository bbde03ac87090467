/*
 * Null-tolerant readers for org.json objects. Each returns the given default when the object is
 * null, the key is empty, or the lookup throws JSONException for a missing key or an unconvertible
 * value. getString swallows that exception silently, while the other readers print the stack
 * trace.
 */
package com.evrovex.ustv.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    public static String getString(JSONObject json, String key, String defValue) {
        String result = defValue;
        if (json != null && !TextUtils.isEmpty(key)) {
            try {
                String value = json.getString(key);
                // An empty string value is treated like a missing key and yields defValue.
                if (!TextUtils.isEmpty(value)) {
                    result = value;
                }
            } catch (JSONException e) {
            }
        }
        return result;
    }

    public static long getLong(JSONObject json, String key, long defValue) {
        long result = defValue;

        if (json != null && !TextUtils.isEmpty(key)) {
            try {
                // org.json converts a numeric string such as "42" here; text that is not a number
                // throws, and defValue is kept.
                long value = json.getLong(key);
                result = value;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public static JSONObject getJSONObject(JSONObject json, String key, JSONObject defValue) {
        JSONObject result = defValue;

        if (json != null && !TextUtils.isEmpty(key)) {
            try {
                JSONObject value = json.getJSONObject(key);
                result = value;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public static JSONArray getJSONArray(JSONObject json, String key, JSONArray defValue) {
        JSONArray result = defValue;

        if (json != null && !TextUtils.isEmpty(key)) {
            try {
                JSONArray value = json.getJSONArray(key);
                result = value;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
