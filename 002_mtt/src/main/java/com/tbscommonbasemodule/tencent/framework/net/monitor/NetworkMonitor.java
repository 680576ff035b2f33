/*
 * A single shared monitor. Callbacks can be registered at any time, start registers one receiver
 * for the connectivity broadcast on a context, and each broadcast is handed to every callback in
 * registration order. stop unregisters the receiver and clears the list, so callbacks must be
 * registered again after a stop.
 */
package com.tbscommonbasemodule.tencent.framework.net.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes the system's connectivity broadcasts to the registered callbacks while it is started.
 */
public class NetworkMonitor {

    private static final NetworkMonitor INSTANCE = new NetworkMonitor();

    private final List<NetworkCallback> callbacks = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Iterates a copy, so a callback may register another during dispatch without a
            // ConcurrentModificationException.
            for (NetworkCallback callback : new ArrayList<>(callbacks)) {
                callback.onNetworkChanged(intent);
            }
        }
    };
    private Context registeredOn;

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    public void register(NetworkCallback callback) {
        // Duplicates are not checked; a callback registered twice is called twice per broadcast.
        callbacks.add(callback);
    }

    /** Listens on context, and no longer on any context before it. */
    public void start(Context context) {
        // Unregistering first means the receiver is never registered on two contexts at once.
        unregister();
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registeredOn = context;
    }

    /** Stops listening and forgets the callbacks. */
    public void stop(Context context) {
        unregister();
        callbacks.clear();
    }

    private void unregister() {
        if (registeredOn != null) {
            registeredOn.unregisterReceiver(receiver);
            // Cleared so a second unregister does nothing, instead of unregistering a receiver
            // that is no longer registered.
            registeredOn = null;
        }
    }
}
