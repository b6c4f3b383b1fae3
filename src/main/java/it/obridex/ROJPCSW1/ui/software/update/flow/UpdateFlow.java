package it.obridex.ROJPCSW1.ui.software.update.flow;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Checks whether the active network is connected and the host resolves, then posts one of the
 * two actions to the handler.
 */
public class UpdateFlow {

    private final ConnectivityManager manager;
    private final String host;
    private final Handler handler;

    private Runnable onAvailable;
    private Runnable onUnavailable;

    public UpdateFlow(ConnectivityManager manager, String host, Handler handler) {
        this.manager = manager;
        this.host = host;
        this.handler = handler;
    }

    public void setOnAvailable(Runnable onAvailable) {
        this.onAvailable = onAvailable;
    }

    public void setOnUnavailable(Runnable onUnavailable) {
        this.onUnavailable = onUnavailable;
    }

    /**
     * The lookup runs on a new thread because Android refuses network calls on the main thread;
     * the chosen action runs on the handler's thread.
     */
    public void check() {
        new Thread(() -> {
            boolean available = isConnected() && resolves();
            handler.post(available ? onAvailable : onUnavailable);
        }).start();
    }

    private boolean isConnected() {
        NetworkInfo ni = manager.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    private boolean resolves() {
        try {
            InetAddress.getByName(host);
            return true;
        } catch (UnknownHostException e) {
            return false;
        }
    }
}
