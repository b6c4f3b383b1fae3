package it.obridex.ROJPCSW1.ui.software.update.network;

import android.net.ConnectivityManager;
import android.os.Handler;

import it.obridex.ROJPCSW1.ui.software.update.flow.UpdateFlow;

/**
 * Available when the device's host resolves, i.e. the phone is on the device's network.
 */
public class WebSocketStatusNotifier extends UpdateFlow {

    public WebSocketStatusNotifier(ConnectivityManager manager, String host, Handler handler) {
        super(manager, host, handler);
    }
}
