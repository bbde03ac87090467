/*
 * On a connectivity broadcast, reads the current network type from SystemUtils and maps it to one
 * of three codes. It reports that code to the listener if one is set, and for any connection it
 * also posts a NetWorkChangeEvent on the RxBus.
 */
package com.evrovex.ustv.inface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.evrovex.ustv.rxjava.RxBus;
import com.evrovex.ustv.rxjava.event.NetWorkChangeEvent;
import com.evrovex.ustv.utils.SystemUtils;

/**
 * Receiver for ConnectivityManager.CONNECTIVITY_ACTION. Tells its listener the new state and,
 * when a network is up, posts NetWorkChangeEvent so screens still empty can load again.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    private static final int NETWORK_NONE = -1;
    private static final int NETWORK_MOBILE = 0;
    private static final int NETWORK_WIFI = 1;

    private NetWorkStateListener mListener;

    public void setNetWorkStateListener(NetWorkStateListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        String network = SystemUtils.getWifiPara();
        // Any other string, null included, maps to NETWORK_NONE (-1); the literals call equals, so
        // a null type does not throw.
        int state = "wifi".equals(network) ? NETWORK_WIFI : "mobile".equals(network) ? NETWORK_MOBILE : NETWORK_NONE;
        if (mListener != null) {
            mListener.onNetWorkStateChange(state);
        }
        // Nothing is posted while offline, so bus subscribers hear only of a usable network.
        if (state != NETWORK_NONE) {
            RxBus.getInstance().post(new NetWorkChangeEvent());
        }
    }

    public interface NetWorkStateListener {
        void onNetWorkStateChange(int netWorkState);
    }
}
