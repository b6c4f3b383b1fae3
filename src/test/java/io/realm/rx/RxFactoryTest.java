/*
 * Checks that any two RealmObservableFactory instances are equal with equal hash codes, while a
 * factory does not equal a plain Object.
 */
package io.realm.rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class RxFactoryTest {

    @Test
    public void everyFactoryEqualsEveryOther() {
        assertEquals(new RealmObservableFactory(), new RealmObservableFactory());
        assertEquals(new RealmObservableFactory().hashCode(), new RealmObservableFactory().hashCode());
        assertNotEquals(new RealmObservableFactory(), new Object());
    }
}
