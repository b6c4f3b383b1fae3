package it.obridex.ROJPCSW1.ui.software.update.network;

import android.net.ConnectivityManager;
import android.os.Handler;

import it.obridex.ROJPCSW1.ui.software.update.flow.UpdateFlow;

/**
 * Available when the given internet host resolves, i.e. the phone has internet access.
 */
public class InternetChecker extends UpdateFlow {

    public InternetChecker(ConnectivityManager manager, String host, Handler handler) {
        super(manager, host, handler);
    }
}
