/*
 * Feeds label and value pairs into three calculators, each built from a stub host and the raw
 * sdo_list resource. It checks the values they derive and the values they write back. The stub
 * records each setValue as "name=value" in the same events list as the limit notifications, so the
 * order of write-back and notification is checked too. Clearing active makes the host report
 * inactive, which the calculators are expected to answer by resetting their result.
 */
package it.obridex.ROJPCSW1.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import it.obridex.FertiSystem.R;
import it.obridex.ROJPCSW1.core.webservices.ServerWebservice;
import it.obridex.ROJPCSW1.machine.FormatUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The calculators with the home screen's SDO list; the host records what they write back. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorsTest {

    private final List<String> events = new ArrayList<>();
    private boolean active = true;
    /**
     * Built with no service; only isActive and setValue are replaced.
     */
    private final ServerWebservice host = new ServerWebservice(null) {
        @Override
        public boolean isActive() {
            return active;
        }

        @Override
        public void setValue(String name, int value) {
            events.add(name + "=" + value);
        }
    };

    private JSONObject sdoList() throws Exception {
        return new JSONObject(FormatUtils.readRawResource(RuntimeEnvironment.getApplication(), R.raw.sdo_list));
    }

    /**
     * Reads the arguments in pairs, label then boxed value, in order; an odd count throws
     * ArrayIndexOutOfBoundsException on the missing value.
     */
    private static void feed(BiConsumer<String, Integer> calculator, Object... labelsAndValues) {
        for (int i = 0; i < labelsAndValues.length; i += 2) {
            calculator.accept((String) labelsAndValues[i], (Integer) labelsAndValues[i + 1]);
        }
    }

    @Test
    public void quantityIsClampedToCapacityOnceUntilTheDeviceReportsIt() throws Exception {
        QuantityCalculator calculator = new QuantityCalculator(host, sdoList());
        calculator.listener = (isMax, value) -> events.add((isMax ? "max " : "min ") + value);
        // Capacity 0.500, density 1.000, width 2.000, quantity 100
        feed(calculator::setParameter, "Capacity", 500, "Density", 1000, "MachineWidth", 2000, "Quantity", 100);
        // With these four inputs the ratio is 2500, and no value lies outside the limits, so
        // nothing is written back or notified.
        assertEquals(2500, calculator.ratio, 1e-9);
        assertTrue(events.isEmpty());

        // Capacity 0.001 over 3.000 m allows at most 333
        feed(calculator::setParameter, "Capacity", 1, "MachineWidth", 3000, "Quantity", 400);
        // The clamp shows once Density is fed: the write-back of 333 comes before the "max 333"
        // notice.
        feed(calculator::setParameter, "Density", 1000);
        assertEquals(Arrays.asList("Quantity=333", "max 333"), events);
        // The device reporting 333 re-arms the clamp, so the next 400 is clamped again with the
        // same two events.
        feed(calculator::setParameter, "Quantity", 333, "Quantity", 400);
        assertEquals(Arrays.asList("Quantity=333", "max 333", "Quantity=333", "max 333"), events);

        // Capacity 2.000 over 1.000 m needs at least 4
        events.clear();
        // Quantity 3 lies below the minimum of 4 for these values, so it is written back as 4.
        feed(calculator::setParameter, "Quantity", 4, "Capacity", 2000, "MachineWidth", 1000, "Quantity", 3);
        assertEquals(Arrays.asList("Quantity=4", "min 4"), events);

        // While inactive the ratio is reset to 0 and nothing is recorded.
        active = false;
        feed(calculator::setParameter, "Quantity", 3);
        assertEquals(0, calculator.ratio, 0);
        active = true;
        feed(calculator::setParameter, "Quantity", 3);
        // After reactivation Quantity 3 is expected to add no event, so the list keeps its two
        // entries.
        assertEquals(2, events.size());
    }

    @Test
    public void seedsAreClampedToDiskHolesAndListLimits() throws Exception {
        SeedCalculator calculator = new SeedCalculator(host, sdoList());
        // onLowerLimit is logged as "max" and onUpperLimit as "min", matching the strings the
        // assertions below expect.
        calculator.listener = new LimitListener() {
            @Override
            public void onLowerLimit(String value) {
                events.add("max " + value);
            }

            @Override
            public void onUpperLimit(String value) {
                events.add("min " + value);
            }
        };
        feed(calculator::setParameter, "DiskHoles", 24, "SeedFor100mt", 1500);
        // 24 holes and 1500 per 100 m give a seed rate of 1600.
        assertEquals(1600, calculator.seedRate, 1e-9);
        feed(calculator::setParameter, "SeedFor100mt", 20000);
        // 20000 is clamped to 10000, and the limit is reported as that value over 100 with two
        // decimals: "100.00".
        assertEquals(Arrays.asList("SeedFor100mt=10000", "max 100.00"), events);

        // 1000 holes need at least 2 seeds per 100 m; 50000 holes leave only 100
        events.clear();
        feed(calculator::setParameter, "SeedFor100mt", 10000, "DiskHoles", 1000, "SeedFor100mt", 150);
        // With 1000 holes, 150 is below the minimum, so 200 is written back and reported as
        // "2.00".
        assertEquals(Arrays.asList("SeedFor100mt=200", "min 2.00"), events);
        events.clear();
        feed(calculator::setParameter, "SeedFor100mt", 200, "DiskHoles", 50000);
        // With 50000 holes both limits become 100.00, so 200 is first clamped to 10000 and then
        // both limits are reported.
        assertEquals(Arrays.asList("SeedFor100mt=10000", "max 100.00", "min 100.00"), events);

        active = false;
        feed(calculator::setParameter, "DiskHoles", 24);
        assertEquals(0, calculator.seedRate, 0);
    }

    @Test
    public void investmentNeedsBothSeedsAndWidthWhileActive() throws Exception {
        WidthCalculator calculator = new WidthCalculator(host, sdoList());
        feed(calculator::setParameter, "SeedFor100mt", 1500);
        // Null while the machine width is missing.
        assertNull(calculator.computeRatio());
        feed(calculator::setParameter, "MachineWidth", 3000);
        // Seeds 1500 and width 3000 give 5000000; null again once the host is inactive.
        assertEquals(5000000, calculator.computeRatio(), 1e-6);
        active = false;
        feed(calculator::setParameter, "MachineWidth", 3000);
        assertNull(calculator.computeRatio());
    }
}
