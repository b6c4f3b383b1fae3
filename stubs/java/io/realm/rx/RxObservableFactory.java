// Stand-in for the Realm library, which cannot run on a desktop JVM: the type of an Rx observable factory.
package io.realm.rx;

public interface RxObservableFactory {
}
