package io.realm.h0;

import io.reactivex.BackpressureStrategy;
import io.realm.RealmResults;
import io.realm.w;
import io.realm.y;

import java.util.IdentityHashMap;

public class a_2 implements b_2 {
    static {
        // touches BackpressureStrategy so it is loaded together with this class
        BackpressureStrategy strategy = BackpressureStrategy.LATEST;
    }

    private static class d_2<K> {
        private d_2() {
            new IdentityHashMap<>();
        }
    }

    public a_2() {
        new ThreadLocal<d_2<RealmResults>>() {
            @Override
            protected d_2<RealmResults> initialValue() {
                return new d_2<RealmResults>();
            }
        };

        new ThreadLocal<d_2<w>>() {
            @Override
            protected d_2<w> initialValue() {
                return new d_2<w>();
            }
        };

        new ThreadLocal<d_2<y>>() {
            @Override
            protected d_2<y> initialValue() {
                return new d_2<y>();
            }
        };
    }

	/**
	 * All instances compare equal, since the class holds no fields to tell them apart.
	 */
	@Override public boolean equals(Object obj) { return obj instanceof a_2; }
	
	/**
	 * A constant hash keeps the equals/hashCode contract, because equal objects must share a hash
	 * code.
	 */
	@Override public int hashCode() {
		return 37;
	}
}
