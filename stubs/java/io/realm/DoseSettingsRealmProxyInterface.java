// Stand-in for the Realm library, which cannot run on a desktop JVM: the accessors of the DoseSettings model.
package io.realm;

import java.util.Date;

public interface DoseSettingsRealmProxyInterface {
    void realmSet$capacity(int capacity);

    void realmSet$name(String name);

    void realmSet$quantity(int quantity);

    void realmSet$speedPrefill(int speedPrefill);

    void realmSet$date(Date date);

    void realmSet$density(int density);

    int realmGet$quantity();

    int realmGet$capacity();

    String realmGet$name();

    Date realmGet$date();

    int realmGet$speedPrefill();

    int realmGet$density();
}
