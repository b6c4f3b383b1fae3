// Stand-in for the Realm library, which cannot run on a desktop JVM: the accessors of the DoseSettings model.
package io.realm;

import java.util.Date;

public interface c_2 {
    void a(int capacity);

    void a(String name);

    void b(int quantity);

    void c(int speedPrefill);

    void c(Date date);

    void d(int density);

    int d();

    int f();

    String g();

    Date h();

    int j();

    int m();
}
