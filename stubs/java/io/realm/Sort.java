// Stand-in for the Realm library, which cannot run on a desktop JVM: the order of a sorted query.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
