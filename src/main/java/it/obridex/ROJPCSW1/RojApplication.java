/*
 * Sets up process-wide services when the Android application starts. It first configures Realm
 * with a named database file, schema version 1 and ConfigurationSetMigration. It then builds an
 * OkHttp client with a two-second connect timeout, wraps it in Retrofit and creates ServerService
 * from it. Last, it loads the error catalogue.
 */
package it.obridex.ROJPCSW1;

import android.app.Application;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import it.obridex.ROJPCSW1.core.webservices.ServerService;
import it.obridex.ROJPCSW1.core.webservices.ServerWebservice;
import it.obridex.ROJPCSW1.machine.ConfigurationSetMigration;
import it.obridex.ROJPCSW1.errors.ErrorNotifier;

import java.util.concurrent.TimeUnit;

public class RojApplication extends Application {
    /**
     * Static so any code can reach it through getApiClient; it stays null until onCreate has run.
     */
    private static ServerWebservice apiClient;
    private ServerService serverService;

    public static ServerWebservice getApiClient() {
        return apiClient;
    }

    public ServerService getServerService() {
        return serverService;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Realm must be initialised with a context before any configuration is built or used.
        Realm.init(this);
        RealmConfiguration.Builder builder = new RealmConfiguration.Builder();
        builder.name("rojpcsw1.realm");
        builder.schemaVersion(1L);
        builder.migration(new ConfigurationSetMigration());
        Realm.setDefaultConfiguration(builder.build());

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Only the connect timeout is set; read and write timeouts keep OkHttp's defaults.
        clientBuilder.connectTimeout(2L, TimeUnit.SECONDS);
        OkHttpClient client = clientBuilder.build();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // The device's address is a setting (system property device.url) with this default.
        retrofitBuilder.baseUrl(System.getProperty("device.url", "http://www.device-server.example/"));
        retrofitBuilder.client(client);
        // Callbacks run on the main thread, as on a device, whatever VM runs the app.
        retrofitBuilder.callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post);

        Retrofit retrofit = retrofitBuilder.build();

        serverService = retrofit.create(ServerService.class);
        // Both handles share one generated service: the instance field holds it directly, and the
        // static field holds a wrapper around it.
        apiClient = new ServerWebservice(serverService);

        ErrorNotifier.loadErrors(this);
    }
}
