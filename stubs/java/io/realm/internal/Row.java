// Stand-in for the Realm library, which cannot run on a desktop JVM: a table row.
package io.realm.internal;

public interface Row {
}
