package it.obridex.ROJPCSW1;

import android.app.Application;

import d.x;

import g.m;

import io.realm.s;
import io.realm.v;

import it.obridex.ROJPCSW1.core.webservices.ServerService;
import it.obridex.ROJPCSW1.core.webservices.ServerWebservice;
import it.obridex.ROJPCSW1.machine.ConfigurationSetMigration;
import it.obridex.ROJPCSW1.machine.errors.ErrorNotifier;

import java.util.concurrent.TimeUnit;

public class RojApplication extends Application {
    /**
     * Stays null until onCreate has run.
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

        // Initialization must run before the configuration below is built and installed.
        s.b(this);
        v.a_2 builder = new v.a_2();
        builder.a("rojpcsw1.realm");
        // Schema version 1 matches ConfigurationSetMigration, which handles only the 0 to 1 step.
        // Raising this needs a matching migration step.
        builder.a(1L);
        builder.a(new ConfigurationSetMigration());
        s.b(builder.a());

        x.b_2 builderClient = new x.b_2();
        // A 2-second limit on the client used by every service call.
        builderClient.a(2L, TimeUnit.SECONDS);
        x client = builderClient.a();

        m.b_2 b = new m.b_2();
        b.a("http://www.device-server.example/");
        b.a(client);

        m retrofit = b.a();

        serverService = retrofit.a(ServerService.class);
        apiClient = new ServerWebservice(serverService);

        ErrorNotifier.loadErrors(this);
    }
}
