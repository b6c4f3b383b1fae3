/*
 * Upgrades the stored Realm schema toward the current version. A database at version 0 gains the
 * ConfigurationSet class, with a date, a product name and four integer fields.
 */
package it.obridex.ROJPCSW1.machine;

import io.realm.DynamicRealm;
import io.realm.RealmSchema;
import io.realm.RealmMigration;

import java.util.Date;

public class ConfigurationSetMigration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();

        // Any other old version leaves the schema untouched, so each later version bump needs its
        // own branch.
        if (oldVersion == 0) {
            // Version 0 -> 1: Add the models
            schema.create("ConfigurationSet")
                    .addField("date", Date.class)
                    .addField("productName", String.class)
                    .addField("capacity", int.class)
                    .addField("density", int.class)
                    .addField("quantity", int.class)
                    .addField("prefillSpeed", int.class);
        }
    }
}
