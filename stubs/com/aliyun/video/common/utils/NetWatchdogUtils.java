// Small replacement for NetWatchdogUtils of Aliyun's short-video demo modules
// (com.aliyun.video.common), because no registry serves those modules. While watching, it listens
// for connectivity changes and reports the change from the previous state to the listener.
package com.aliyun.video.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * startWatch records the current state (none, Wi-Fi, other) and registers a receiver; each
 * broadcast updates it and, on a change with a listener set, makes one call: lost, reconnected
 * (always true), to mobile or to Wi-Fi; stopWatch unregisters.
 */
public class NetWatchdogUtils {

    public interface NetChangeListener {
        void onWifiTo4G();

        void onReNetConnected(boolean isReconnect);

        void onNetUnConnected();

        void on4GToWifi();
    }

    private static final int NONE = 0;
    private static final int WIFI = 1;
    private static final int MOBILE = 2;

    private final Context mContext;
    private NetChangeListener mListener;
    private int mState = NONE;
    private BroadcastReceiver mReceiver;

    public NetWatchdogUtils(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setNetChangeListener(NetChangeListener listener) {
        mListener = listener;
    }

    public void startWatch() {
        if (mReceiver != null) {
            return;
        }
        mState = currentState();
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onChange(currentState());
            }
        };
        mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void stopWatch() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    private void onChange(int state) {
        int old = mState;
        mState = state;
        if (old == state || mListener == null) {
            return;
        }
        if (state == NONE) {
            mListener.onNetUnConnected();
        } else if (old == NONE) {
            mListener.onReNetConnected(true);
        } else if (state == MOBILE) {
            mListener.onWifiTo4G();
        } else {
            mListener.on4GToWifi();
        }
    }

    private int currentState() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? WIFI : MOBILE;
    }
}
