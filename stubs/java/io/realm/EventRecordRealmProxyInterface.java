// Stand-in for the Realm library, which cannot run on a desktop JVM: the accessors of the EventRecord model.
package io.realm;

import java.util.Date;

public interface EventRecordRealmProxyInterface {
    void realmSet$endDate(Date endDate);

    void realmSet$startDate(Date startDate);

    void realmSet$label(String label);

    void realmSet$note(String note);

    String realmGet$label();

    Date realmGet$endDate();

    Date realmGet$startDate();

    String realmGet$note();
}
