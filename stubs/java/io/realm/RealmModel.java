// Stand-in for the Realm library, which cannot run on a desktop JVM: the mark of a model class.
package io.realm;

public interface RealmModel {
}
