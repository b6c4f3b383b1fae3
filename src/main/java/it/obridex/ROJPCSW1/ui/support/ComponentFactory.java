/*
 * Builds the collaborators used by the firmware update and device screens around one Activity. The
 * activity provides the context, its main looper for Handlers, and the ConnectivityManager.
 * Endpoints and hosts come from JVM system properties, with built-in defaults when a property is
 * unset. The device is always the application's shared API client, so every checker built here
 * reads the same device state. Each create method returns a new object on every call, including a
 * fresh Handler where one is needed.
 */
package it.obridex.ROJPCSW1.ui.support;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;

import app.firmware.download.FirmwareFetcher;
import app.firmware.download.DownloadResult.DownloadError;
import firmware.upload.UploadClient;
import app.firmware.version.EqualityVersionChecker;
import app.firmware.version.RangeVersionChecker;
import app.firmware.version.VersionChecker;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import it.obridex.FertiSystem.R;
import it.obridex.ROJPCSW1.RojApplication;
import it.obridex.ROJPCSW1.model2.PcsVersion;
import it.obridex.ROJPCSW1.model2.ProtocolVersion;
import it.obridex.ROJPCSW1.core.updates.ConnectivityMonitor;
import it.obridex.ROJPCSW1.core.updates.ConnectivityReceiver;
import it.obridex.ROJPCSW1.core.updates.DefaultNetworkMonitor;
import it.obridex.ROJPCSW1.core.updates.UpdateServerService;
import it.obridex.ROJPCSW1.core.webservices.ServerWebservice;
import it.obridex.ROJPCSW1.ui.software.update.network.InternetChecker;
import it.obridex.ROJPCSW1.ui.software.update.network.WebSocketStatusNotifier;
import it.obridex.ROJPCSW1.machine.AppVersion;
import it.obridex.ROJPCSW1.machine.Md5Hasher;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ComponentFactory {

    private Activity activity;

    public ComponentFactory(Activity activity) {
        this.activity = activity;
    }

    /**
     * The system service is returned as Object and cast. Each call looks it up again rather than
     * caching it.
     */
    private ConnectivityManager getConnectivityManager(){
        return (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Callbacks posted through these handlers run on the activity's main (UI) thread.
     */
    private Handler createHandler(){
        return new Handler(activity.getMainLooper());
    }

    /**
     * The target comes from the device.websocket property, falling back to the built-in address. A
     * URISyntaxException is rethrown unchecked, so callers need no throws clause.
     */
    private URI createWebSocketUri(){
        try {
            return  new URI(System.getProperty("device.websocket", "ws://192.168.1.1"));
        } catch (URISyntaxException e) {
            throw new RuntimeException("The PCS W1 websocket target format have an incorrect syntax");
        }
    }

    /**
     * Returns the shared instance from RojApplication, not a new client. Version checks and the
     * update checker all query this one object.
     */
    public ServerWebservice getDevice() {
        return RojApplication.getApiClient();
    }

    public BatteryLevelReader createBatteryReader(){
        return new BatteryLevelReader(activity);
    }

    public ErrorDialogFactory createDialogFactory(){
        return new ErrorDialogFactory(activity);
    }

    /**
     * The checker receives the device's protocol version, the device software version, the app
     * version and the fixed string "A.2.0", in that order.
     */
    public VersionChecker<ProtocolVersion > createDmdVersionChecker(){
        ProtocolVersion pcsVersion = getDevice().getPcsVersion();
        String  fsVersion = getDevice().getSoftwareVersion();
        return new RangeVersionChecker(pcsVersion, fsVersion, AppVersion.version, "A.2.0");
    }

    /**
     * Uses the same property and default as the Retrofit base URL in createFirmwareFetcher. A
     * malformed value becomes a RuntimeException wrapping the cause.
     */
    public URL getFirmwareUrl(){
        try{
            return new URL(System.getProperty("update.url", "https://updates.example/firmware/PCSW1/"));
        }catch (MalformedURLException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Only these three download errors have messages, and all three share one title. A lookup for
     * any other DownloadError returns null from the map.
     */
    public Map<DownloadError, MessagePair> getDownloadErrorMessages(){
        Map<DownloadError, MessagePair> map = new HashMap<>();
        map.put(DownloadError.networkConnection, MessagePair.of(R.string.dialog_update_download_error_title, R.string.dialog_update_download_error_network));
        map.put(DownloadError.md5NotMatching, MessagePair.of(R.string.dialog_update_download_error_title, R.string.dialog_update_download_error_md5));
        map.put(DownloadError.notFound, MessagePair.of(R.string.dialog_update_download_error_title, R.string.dialog_update_download_error_not_found));
        return map;
    }

    public FirmwareFetcher createFirmwareFetcher(){
        // A default OkHttp client, with no timeouts or interceptors set.
        OkHttpClient httpClient = new OkHttpClient.Builder().build();

        // Retrofit requires the base URL to end with "/", as the default does. Routing callbacks
        // through a main-looper Handler's post delivers responses on the UI thread.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("update.url", "https://updates.example/firmware/PCSW1/"))
                .client(httpClient)
                .callbackExecutor(createHandler()::post)
                .build();

        UpdateServerService service = retrofit.create(UpdateServerService.class);
        // The fetcher gets its own Handler, separate from the one used for Retrofit callbacks but
        // on the same looper.
        return new FirmwareFetcher(service, createHandler(), new Md5Hasher());
    }

    public UploadClient createUploadClient(){
        URI uri = createWebSocketUri();
        return  new UploadClient(uri);
    }

    public InternetChecker createInternetChecker(){
        Handler handler = createHandler();
        ConnectivityManager manager = getConnectivityManager();
        // The host to probe comes from the internet.host property. The handler ties the checker's
        // callbacks to the main thread.
        return new InternetChecker(manager, System.getProperty("internet.host", "www.google.com"), handler);
    }

    public ConnectivityMonitor createConnectivityMonitor(){
        // Chooses the implementation by API level: DefaultNetworkMonitor from Android N (API 24)
        // on, ConnectivityReceiver below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return  new DefaultNetworkMonitor();
        }else{
            return new ConnectivityReceiver();
        }
    }

    public WebSocketStatusNotifier createWebSocketStatusNotifier(){
        Handler handler = createHandler();
        ConnectivityManager manager = getConnectivityManager();
        // Same pattern as createInternetChecker, but the host comes from the device.hotspot.host
        // property.
        return new WebSocketStatusNotifier(manager, System.getProperty("device.hotspot.host", "www.device-hotspot.example"), handler);
    }

    public VersionChecker<PcsVersion> createPcsVersionChecker(){
        // Reads the PCS version from the version info, which is a different getter than the
        // getPcsVersion used by createDmdVersionChecker.
        PcsVersion pcs = getDevice().getVersionInfo().getVersion();
        return new EqualityVersionChecker<>(pcs);
    }

    public UpdateChecker createUpdateChecker(){
        // Each checker gets a new BatteryLevelReader bound to this activity and the shared device
        // client.
        return new UpdateChecker(createBatteryReader(), getDevice());
    }

    /**
     * Maps server error codes 1 through 20 to string pairs that share one title, with the message
     * matching the code number. Any other code is absent, so get returns null.
     */
    public Map<Integer, MessagePair> getServerErrorMessages(){
        Map<Integer, MessagePair> map = new HashMap<>();
        map.put(1, MessagePair.of(R.string.dialog_update_server_error_title, R.string.dialog_update_server_error1));
        map.put(2, MessagePair.of(R.string.dialog_update_server_error_title, R.string.dialog_update_server_error2));
        map.put(3, MessagePair.of(R.string.dialog_update_server_error_title, R.string.dialog_update_server_error3));
        map.put(4, MessagePair.of(R.string.dialog_update_server_error_title, R.string.dialog_update_server_error4));
        map.put(5, MessagePair.of(R.string.dialog_update_server_error_title, R.string.dialog_update_server_error5));
        map.put(6, MessagePair.of(R.string.dialog_update_server_error_title, R.string.dialog_update_server_error6));
        map.put(7, MessagePair.of(R.string.dialog_update_server_error_title, R.string.dialog_update_server_error7));
        map.put(8, MessagePair.of(R.string.dialog_update_server_error_title, R.string.dialog_update_server_error8));
        map.put(9, MessagePair.of(R.string.dialog_update_server_error_title, R.string.dialog_update_server_error9));
        map.put(10, MessagePair.of(R.string.dialog_update_server_error_title, R.string.dialog_update_server_error10));
        map.put(11, MessagePair.of(R.string.dialog_update_server_error_title, R.string.dialog_update_server_error11));
        map.put(12, MessagePair.of(R.string.dialog_update_server_error_title, R.string.dialog_update_server_error12));
        map.put(13, MessagePair.of(R.string.dialog_update_server_error_title, R.string.dialog_update_server_error13));
        map.put(14, MessagePair.of(R.string.dialog_update_server_error_title, R.string.dialog_update_server_error14));
        map.put(15, MessagePair.of(R.string.dialog_update_server_error_title, R.string.dialog_update_server_error15));
        map.put(16, MessagePair.of(R.string.dialog_update_server_error_title, R.string.dialog_update_server_error16));
        map.put(17, MessagePair.of(R.string.dialog_update_server_error_title, R.string.dialog_update_server_error17));
        map.put(18, MessagePair.of(R.string.dialog_update_server_error_title, R.string.dialog_update_server_error18));
        map.put(19, MessagePair.of(R.string.dialog_update_server_error_title, R.string.dialog_update_server_error19));
        map.put(20, MessagePair.of(R.string.dialog_update_server_error_title, R.string.dialog_update_server_error20));

        return map;
    }

}
