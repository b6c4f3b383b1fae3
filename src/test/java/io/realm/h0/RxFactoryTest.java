package io.realm.h0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class RxFactoryTest {

    @Test
    public void everyFactoryEqualsEveryOther() {
        assertEquals(new a_2(), new a_2());
        assertEquals(new a_2().hashCode(), new a_2().hashCode());
        assertNotEquals(new a_2(), new Object());
    }
}
