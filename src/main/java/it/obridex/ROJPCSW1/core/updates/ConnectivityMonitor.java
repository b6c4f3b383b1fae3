/*
 * Network connectivity watcher bound to an Activity through register and unregister, reporting
 * connect and disconnect to one listener.
 */
package it.obridex.ROJPCSW1.core.updates;

import android.app.Activity;

public interface ConnectivityMonitor {
    interface ConnectivityCallback {
        void onDisconnected();

        void onConnected();
    }

    void unregister(Activity activity);

    void setListener(ConnectivityCallback listener);

    void register(Activity activity);
}
