package com.evrovex.ustv.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.evrovex.ustv.R;
import com.evrovex.ustv.UstvApplication;

/**
 * Short toasts. A null or empty text shows nothing.
 */
public class ToastUtil {

    /**
     * Must be called on a thread with a Looper (callers use the main thread).
     */
    public static void showToast(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(UstvApplication.instance, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Safe from any thread: the toast is posted to the main thread.
     */
    public static void showToastInThread(final String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        UstvApplication.instance.post(() -> showToast(text));
    }

    public static void showNotNetworkToast() {
        showToast(UstvApplication.instance.getString(R.string.net_useless));
    }
}
