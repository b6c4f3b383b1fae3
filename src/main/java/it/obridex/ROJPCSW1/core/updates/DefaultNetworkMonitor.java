/*
 * Watches the system default network through a single NetworkCallback and forwards onAvailable and
 * onLost straight to the listener. No state is cached, so setListener replays nothing and a
 * listener learns only of changes after it is set.
 */
package it.obridex.ROJPCSW1.core.updates;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

/**
 * Network monitor based on the default network callback (API 24+)
 */
public class DefaultNetworkMonitor implements ConnectivityMonitor {
    protected ConnectivityCallback listener;

    @Override
    public void unregister(Activity activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.unregisterNetworkCallback(networkCallback);
    }

    @Override
    public void setListener(ConnectivityCallback listener) {
        this.listener = listener;
    }

    @Override
    public void register(Activity activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.registerDefaultNetworkCallback(networkCallback);
    }

    /**
     * One instance serves both register and unregister, which unregisterNetworkCallback needs in
     * order to match. The callbacks call listener without a null check, so setListener should come
     * before register.
     */
    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            listener.onConnected();
        }

        @Override
        public void onLost(Network network) {
            listener.onDisconnected();
        }
    };
}
