/*
 * Robolectric tests of the home screen as it first talks to the device. They cover the sync that
 * registers parameters, polled values filling the fertilizer or sowing fields, the CAN button
 * switching the machine on and off, and a lost link disabling the screen until a new sync. setUp
 * fixes the firmware, machine state and two values, and records how many fields had already been
 * sent, so the order of sent fields is checked from the test's own start. Most checks wait through
 * runUntil, because values only appear after the sync and the first polls.
 */
package it.obridex.ROJPCSW1.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.ActionBar;
import android.widget.ImageView;
import android.widget.TextView;

import it.obridex.FertiSystem.R;
import it.obridex.ROJPCSW1.DeviceTest;
import it.obridex.ROJPCSW1.Host;
import it.obridex.ROJPCSW1.errors.ErrorNotifier;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home screen as it syncs with the stand-in device, shows its polled values and follows its link. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends DeviceTest {

    /**
     * Holds the number of fields the device had received before the test, used to cut earlier
     * traffic off the sent list.
     */
    private int sentBefore;

    @Before
    public void setUp() {
        device.setFirmwareVersion("A.4.0");
        device.setCanOn(true);
        // Quantity differs from QuantityGrams (150.0), so the field tells which one it shows
        device.setValue("2000_1", 120);
        // A value of 3 under 2000_11 is what the sowing test uses for the manual stop icon; here 2
        // yields the working prefill icon.
        device.setValue("2000_11", 2);
        sentBefore = device.getReceived().size();
    }

    private static HomeActivity startHome() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int icon(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private long syncs() {
        // Counts the sync commands sent so far, so a higher count later proves that a new sync
        // took place.
        return device.getReceived().stream().filter(f -> f.startsWith("__SL_P_U04=")).count();
    }

    @Test
    public void syncRegistersParametersThenFertilizerHomeShowsPolledValues() {
        HomeActivity home = startHome();
        assertTrue(Host.runUntil(() -> "8.5".equals(text(home, R.id.home_speed)), 8000));

        List<String> sent = device.getReceived();
        sent = sent.subList(sentBefore, sent.size());
        // The sync must open with these fields; index 1 is not checked, and U04=18 agrees with the
        // 18 parameters registered below on A.4.0.
        assertEquals("__SL_P_U01=250_normal", sent.get(0));
        assertEquals("__SL_P_U03=0x720_0x7F_no", sent.get(2));
        assertEquals("__SL_P_U04=18", sent.get(3));
        // A lagging poll makes the app sync again: the check waits for a whole registration
        assertTrue(Host.runUntil(() -> device.getRegistered().size() == 18, 5000));
        // 2000_2 is registered only from A.4.0 on, which is why the quantity field shows 150.0
        // instead of the 120 set under 2000_1.
        assertTrue(device.getRegistered().contains("2000_2"));
        // A.4.0 supports ModeSelection: the mode menu is offered
        assertTrue((home.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        assertEquals("1.20", text(home, R.id.home_density));
        assertEquals("150.0", text(home, R.id.home_quantity));
        assertEquals("12.34", text(home, R.id.home_area));
        assertEquals("560", text(home, R.id.home_weight));
        assertEquals(R.drawable.macchina_trasporto, icon(home, R.id.home_status));
        assertEquals(R.drawable.ic_prefill_in_lavoro, icon(home, R.id.home_drive));
        assertEquals(R.drawable.ic_motor_rotation_active, icon(home, R.id.home_motor_rotation));
        assertNotNull(home.findViewById(R.id.home_motor_rotation).getAnimation());
    }

    @Test
    public void olderFirmwareRegistersNoGramsAndShowsQuantity() {
        device.setFirmwareVersion("A.3.2");
        HomeActivity home = startHome();
        // On A.3.2 the quantity shows the 120 of 2000_1, and one parameter fewer, 17, is
        // registered because 2000_2 is left out.
        assertTrue(Host.runUntil(() -> "120".equals(text(home, R.id.home_quantity)), 8000));
        // A lagging poll makes the app sync again: the check waits for a whole registration
        assertTrue(Host.runUntil(() -> device.getRegistered().size() == 17, 5000));
        assertFalse(device.getRegistered().contains("2000_2"));
    }

    @Test
    public void deviceInSowingModeShowsSowingHome() {
        device.setValue("2000_5", 1);
        device.setValue("2000_6", 0);
        device.setValue("2000_11", 3);
        HomeActivity home = startHome();
        assertTrue(Host.runUntil(() -> home.findViewById(R.id.home_seeds_for_meter) != null
                && "15.00".equals(text(home, R.id.home_seeds_for_meter))
                && "8.5".equals(text(home, R.id.home_speed)), 8000));

        // 1e6 * 15.00 seeds per 100 m / 3.00 m
        assertEquals("5000000", text(home, R.id.home_investment));
        assertEquals("12.34", text(home, R.id.home_area));
        assertEquals(R.drawable.macchina_lavoro, icon(home, R.id.home_status));
        assertEquals(R.drawable.ic_prefill_stop_manuale, icon(home, R.id.home_drive));
        assertEquals(R.drawable.ic_motor_rotation_active, icon(home, R.id.home_motor_rotation));
    }

    @Test
    public void canButtonSwitchesMachineOnAndOff() {
        device.setCanOn(false);
        HomeActivity home = startHome();
        // On and off come only from polls, which start once the sync is done
        assertTrue(Host.runUntil(() -> !home.findViewById(R.id.home_density).isEnabled(), 8000));
        assertEquals(R.drawable.can_unlinked, icon(home, R.id.toolbar_can));

        // The first press writes on, after which density fills and a maximum speed appears; the
        // second press writes off, which blanks the maximum speed and disables density. Exactly
        // one on and one off must have been sent.
        home.findViewById(R.id.toolbar_can).performClick();
        assertTrue(Host.runUntil(() -> "1.20".equals(text(home, R.id.home_density)), 5000));
        assertTrue(device.isCanOn());
        assertEquals(R.drawable.can_linked, icon(home, R.id.toolbar_can));
        assertFalse(text(home, R.id.home_max_speed).isEmpty());

        home.findViewById(R.id.toolbar_can).performClick();
        assertTrue(Host.runUntil(() -> !home.findViewById(R.id.home_density).isEnabled(), 5000));
        assertFalse(device.isCanOn());
        assertEquals(R.drawable.can_unlinked, icon(home, R.id.toolbar_can));
        assertEquals("", text(home, R.id.home_max_speed));
        assertEquals(Arrays.asList("__SL_P_U98=on", "__SL_P_U98=off"), device.getReceived().stream()
                .filter(f -> f.startsWith("__SL_P_U98=")).collect(Collectors.toList()));
    }

    @Test
    public void wifiIndicatorShowsLostLinkAndResyncsWhenItReturns() {
        HomeActivity home = startHome();
        assertTrue(Host.runUntil(() -> "1.20".equals(text(home, R.id.home_density)), 8000));
        long syncs = syncs();

        // Losing the link must raise code -1 within 12000, swap in the Wi-Fi error and unlinked
        // icons, disable the toolbar buttons and the fields, and blank the values; that single
        // error is what the badge counts.
        device.setLink("NoLink");
        assertTrue(Host.runUntil(() -> ErrorNotifier.getActiveCodes().contains(-1), 12000));
        assertEquals(R.drawable.wifi_error, icon(home, R.id.toolbar_wifi));
        assertEquals(R.drawable.can_unlinked, icon(home, R.id.toolbar_can));
        assertFalse(home.findViewById(R.id.toolbar_can).isEnabled());
        assertFalse(home.findViewById(R.id.toolbar_settings).isEnabled());
        assertFalse(home.findViewById(R.id.home_density).isEnabled());
        assertEquals("", text(home, R.id.home_density));
        assertEquals("1", text(home, R.id.home_errors_badge));

        device.setLink("WiFiLink");
        // When the link returns, the app must sync again, seen as more sync commands than before,
        // and refill its values; -1 then clears.
        assertTrue(Host.runUntil(() -> syncs() > syncs && "1.20".equals(text(home, R.id.home_density)), 8000));
        assertTrue(home.findViewById(R.id.toolbar_can).isEnabled());
        assertTrue(home.findViewById(R.id.toolbar_settings).isEnabled());
        assertEquals(R.drawable.wifi_ok, icon(home, R.id.toolbar_wifi));
        assertFalse(ErrorNotifier.getActiveCodes().contains(-1));
    }
}
