// Stand-in for the Realm library, which cannot run on a desktop JVM: a list of models, named by the Rx factory only.
package io.realm;

public class RealmList<E> {
}
