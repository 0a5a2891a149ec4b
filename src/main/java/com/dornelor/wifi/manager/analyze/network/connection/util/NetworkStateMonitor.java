/*
 * Process-wide singleton that passes connectivity-change broadcasts on to a single listener.
 * register stores the listener and registers the receiver on the application context, and
 * unregister clears the listener and unregisters the receiver, so the two calls must be paired.
 * Calling register again replaces the earlier listener.
 */
package com.dornelor.wifi.manager.analyze.network.connection.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Tells one listener when the connectivity changes, from register until unregister.
 */
public class NetworkStateMonitor {
    private static NetworkStateMonitor instance;
    private Context context;
    private NetworkStateListener listener;

    /**
     * The receiver ignores the intent's contents and only signals that something changed; the
     * listener has to query the current state itself.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener != null) {
                listener.onNetworkChanged();
            }
        }
    };

    private NetworkStateMonitor(Context context) {
        // Only the application context is kept, so the singleton does not hold on to the activity
        // that first asked for it.
        this.context = context.getApplicationContext();
    }

    public static synchronized NetworkStateMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkStateMonitor(context);
        }
        return instance;
    }

    public void register(NetworkStateListener listener) {
        this.listener = listener;
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregister() {
        // Because of the null check, a second unregister, or one made without a listener, does
        // nothing instead of letting unregisterReceiver throw IllegalArgumentException.
        if (listener != null) {
            listener = null;
            context.unregisterReceiver(receiver);
        }
    }

    public interface NetworkStateListener {
        void onNetworkChanged();
    }
}
