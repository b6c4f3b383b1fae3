/*
 * Declares an RxObservableFactory whose instances are interchangeable. equals accepts any
 * RealmObservableFactory, and hashCode is a fixed 37, so equal instances always hash alike.
 */
package io.realm.rx;

import io.reactivex.BackpressureStrategy;
import io.realm.RealmResults;
import io.realm.RealmList;
import io.realm.RealmModel;

import java.util.IdentityHashMap;

public class RealmObservableFactory implements RxObservableFactory {
    static {
        // touches BackpressureStrategy so it is loaded together with this class
        BackpressureStrategy strategy = BackpressureStrategy.LATEST;
    }

    private static class StrongReferenceCounter<K> {
        private StrongReferenceCounter() {
            new IdentityHashMap<>();
        }
    }

    public RealmObservableFactory() {
        new ThreadLocal<StrongReferenceCounter<RealmResults>>() {
            @Override
            protected StrongReferenceCounter<RealmResults> initialValue() {
                return new StrongReferenceCounter<RealmResults>();
            }
        };

        new ThreadLocal<StrongReferenceCounter<RealmList>>() {
            @Override
            protected StrongReferenceCounter<RealmList> initialValue() {
                return new StrongReferenceCounter<RealmList>();
            }
        };

        new ThreadLocal<StrongReferenceCounter<RealmModel>>() {
            @Override
            protected StrongReferenceCounter<RealmModel> initialValue() {
                return new StrongReferenceCounter<RealmModel>();
            }
        };
    }

	/**
	 * instanceof rather than a class comparison means a subclass instance also compares equal. No
	 * field takes part, which is why a constant hash is enough to keep the equals/hashCode
	 * contract.
	 */
	@Override public boolean equals(Object obj) { return obj instanceof RealmObservableFactory; }
	
	@Override public int hashCode() {
		return 37;
	}
}
