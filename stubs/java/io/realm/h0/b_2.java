// Stand-in for the Realm library, which cannot run on a desktop JVM: the type of an Rx observable factory.
package io.realm.h0;

public interface b_2 {
}
