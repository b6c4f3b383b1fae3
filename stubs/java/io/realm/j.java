// Stand-in for the Realm library, which cannot run on a desktop JVM: the accessors of the EventRecord model.
package io.realm;

import java.util.Date;

public interface j {
    void a(Date endDate);

    void b(Date startDate);

    void b(String label);

    void c(String note);

    String e();

    Date i();

    Date k();

    String l();
}
