package it.obridex.ROJPCSW1.machine;

import io.realm.d_2;
import io.realm.e0;
import io.realm.x;

import java.util.Date;

public class ConfigurationSetMigration implements x {
    @Override
    public void a(d_2 realm, long oldVersion, long newVersion) {
        e0 schema = realm.p();

        // Only a database at version 0 gets the ConfigurationSet schema. Any other old version
        // passes through unchanged.
        if (oldVersion == 0) {
            // Version 0 -> 1: Add the models
            schema.a("ConfigurationSet")
                    .a("date", Date.class)
                    .a("productName", String.class)
                    .a("capacity", int.class)
                    .a("density", int.class)
                    .a("quantity", int.class)
                    .a("prefillSpeed", int.class);
        }
    }
}
