/*
 * Tracks connectivity from system connectivity-change broadcasts and passes it to one listener.
 * onReceive updates the cached state, then notifyListener replays it. setListener also replays it,
 * so a listener set after broadcasts have arrived still learns the current state. Calls to
 * register and unregister must be paired on the same Activity.
 */
package it.obridex.ROJPCSW1.core.updates;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Broadcast receiver for network events
 */
public class ConnectivityReceiver extends BroadcastReceiver implements ConnectivityMonitor {
    protected ConnectivityCallback listener;
    /**
     * Tri-state value that stays null until the first deciding broadcast, so dispatchState sends
     * nothing before then.
     */
    protected Boolean connected = null; //unknown

    private void notifyListener() {
        if (listener != null) {
            dispatchState(listener);
        }
    }

    private void dispatchState(ConnectivityCallback listener) {
        if(connected != null && listener != null) {
            if (connected) {
                listener.onConnected();
            } else {
                listener.onDisconnected();
            }
        }
    }

    @Override
    public void unregister(Activity activity) {
        activity.unregisterReceiver(this);
    }

    @Override
    public void setListener(ConnectivityCallback listener) {
        this.listener = listener;

        dispatchState(listener); //send latest state
    }

    @Override
    public void register(Activity activity) {
        activity.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without extras are ignored and leave the cached state as it is.
        if (intent == null || intent.getExtras() == null) return;

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = manager.getActiveNetworkInfo();

        // An active connected network wins. Otherwise only an explicit no-connectivity extra sets
        // false, and any other case keeps the previous value.
        if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
            //connected
            connected = true;
        } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
            //not connected
            connected = false;
        }

        // Runs even when the state did not change, so the listener can get the same callback
        // several times in a row.
        notifyListener();
    }
}
