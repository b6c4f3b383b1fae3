/*
 * Exercises SettingsActivity against the device object from DeviceTest. It checks which device
 * keys the screen registers, how raw values are formatted, and how typed and picked values are
 * range-checked and written. It also covers the capacity and pulse calibration dialogs and how
 * items follow the machine state, firmware version and link. Every case opens the screen through
 * open, which goes through the home screen as a user would and waits for the first value. Dialog
 * buttons are pressed through press, which idles the main looper so the next click registers.
 * Device-side changes reach the screen by polling, so assertions wait with Host.runUntil rather
 * than checking at once.
 */
package it.obridex.ROJPCSW1.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import it.obridex.FertiSystem.R;
import it.obridex.ROJPCSW1.DeviceTest;
import it.obridex.ROJPCSW1.Host;
import it.obridex.ROJPCSW1.errors.ErrorNotifier;
import it.obridex.ROJPCSW1.ui.configurationset.list.ConfigurationSetListActivity;
import it.obridex.ROJPCSW1.ui.home.HomeActivity;
import it.obridex.ROJPCSW1.ui.software.update.OnboardFirmwareUpdateActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends DeviceTest {

    @Before
    public void reset() {
        device.setCanOn(true);
        // Resets the keys the list settings and calibrations read or write (2000_21, _22, _23,
        // _24, _26, _29) to 0, so no case starts from another's leftovers.
        for (String key : new String[] {"21", "22", "23", "24", "26", "29"}) device.setValue("2000_" + key, 0);
    }

    /** As a user opens it: the home screen, then its settings button; waits for the first values. */
    public static ActivityController<SettingsActivity> open() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        click(home.get().findViewById(R.id.toolbar_settings));
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Home is paused before Settings is built and stopped after it, the order Android uses
        // when one activity starts another.
        home.pause();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        home.stop();
        // An empty pulse text means no value has arrived yet, so the wait ends once the first poll
        // has filled it.
        assertTrue(Host.runUntil(() -> !text(settings.get(), R.id.settings_pulse100m).isEmpty(), 8000));
        return settings;
    }

    /** A click as ButterKnife takes it: it ignores the next one until the main looper has run. */
    public static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static void press(DialogAction action) {
        click(dialog().getActionButton(action));
    }

    public static String title(MaterialDialog dialog) {
        return ((TextView) dialog.findViewById(com.afollestad.materialdialogs.R.id.md_title)).getText().toString();
    }

    static String content(MaterialDialog dialog) {
        return ((TextView) dialog.getContentView()).getText().toString();
    }

    private static boolean sent(String key, int value) {
        // Matches one write frame: the key, then "_0_", then the value as a decimal integer. For
        // example, key 2000_24 and value 5 give "__SL_P_U00=5_2000_24_0_5".
        return device.getReceived().contains("__SL_P_U00=5_" + key + "_0_" + value);
    }

    @Test
    public void syncsItsListAndShowsFormattedValues() {
        // Read as a signed 16-bit value, 65286 is 65286 − 65536 = −250. At the gear ratio's scale
        // of 100 that shows as "-2.50".
        device.setValue("2000_16", 65286); // gear ratio -2.50, as the device sends it (unsigned)
        SettingsActivity s = open().get();
        Set<String> list = new HashSet<>(Arrays.asList("2000_22", "2000_23", "2000_29", "2000_20", "2000_21", "2000_17",
                "2000_24", "2000_26", "2000_25", "2000_4", "2000_15", "2000_16", "2000_27", "2000_28", "2000_5",
                "2000_10", "2000_1", "2000_3"));
        // The registered keys must equal this set exactly, with nothing missing and nothing extra,
        // in any order.
        assertTrue(Host.runUntil(() -> list.equals(new HashSet<>(device.getRegistered())), 5000));
        assertTrue(Host.runUntil(() -> text(s, R.id.settings_gear_ratio).equals("-2.50"), 3000));
        assertEquals("1000", text(s, R.id.settings_pulse100m));
        assertEquals("0.500 l", text(s, R.id.settings_capacity));
        assertEquals("3.00 m", text(s, R.id.settings_width));
        assertEquals("50 rpm", text(s, R.id.settings_prefill_speed));
        assertEquals("10.0 s", text(s, R.id.settings_prefill_time));
        assertEquals("Disabled", text(s, R.id.settings_trolley));
        assertEquals("Speed sensor", text(s, R.id.settings_speed_selection));
        assertEquals("Off", text(s, R.id.settings_prefill_mode));
    }

    @Test
    public void numericSettingsWriteInRangeValuesOnly() {
        SettingsActivity s = open().get();
        // item, key, typed in range, sent, shown back, typed out of range
        Object[][] items = {
                {R.id.settings_pulse100m_item, R.id.settings_pulse100m, "2000_20", "1250", 1250, "1250", "5"},
                {R.id.settings_capacity_item, R.id.settings_capacity, "2000_17", "0.75", 750, "0.750 l", "20"},
                {R.id.settings_width_item, R.id.settings_width, "2000_15", "4.5", 4500, "4.50 m", "13"},
                {R.id.settings_gear_ratio_item, R.id.settings_gear_ratio, "2000_16", "-2.5", -250, "-2.50", "-400"},
                {R.id.settings_prefill_speed_item, R.id.settings_prefill_speed, "2000_27", "120", 120, "120 rpm", "0"},
                {R.id.settings_prefill_time_item, R.id.settings_prefill_time, "2000_28", "20", 200, "20.0 s", "70"},
        };
        // Each row is first tried out of range: the out-of-range dialog appears and is dismissed,
        // then the in-range value is typed. The scales follow from the table: capacity 0.75 → 750
        // (×1000), width 4.5 → 4500 (×1000), gear ratio −2.5 → −250 (×100), prefill time 20 → 200
        // (×10). Pulses and prefill speed are sent as typed.
        for (Object[] item : items) {
            enter(s, (int) item[0], (String) item[6]);
            assertEquals(s.getString(R.string.dialog_out_of_range_title), title(dialog()));
            press(DialogAction.POSITIVE);
            enter(s, (int) item[0], (String) item[3]);
            int textId = (int) item[1];
            // The key is the failure message, so a failing row names its device key.
            assertTrue(item[2] + "", Host.runUntil(() -> text(s, textId).equals(item[5]), 3000));
            assertEquals(item[4], device.getValue((String) item[2]));
        }
        // Out-of-range values were never sent
        for (Object[] item : items) {
            // Exactly one frame per key shows that each row's out-of-range entry was refused
            // before anything was sent.
            assertEquals(1, device.getReceived().stream().filter(f -> f.startsWith("__SL_P_U00=5_"
                    + item[2] + "_0_")).count());
        }
        // A lone sign or dot sends nothing; decimals scale exactly
        enter(s, R.id.settings_gear_ratio_item, "-");
        enter(s, R.id.settings_pulse100m_item, ".");
        // In double arithmetic 1.15 × 100 lies just below 115. Showing "1.15" rather than "1.14"
        // checks that the value is rounded, not truncated.
        enter(s, R.id.settings_gear_ratio_item, "1.15");
        assertTrue(Host.runUntil(() -> text(s, R.id.settings_gear_ratio).equals("1.15"), 3000));
        // The lone "." left pulses at the 1250 written earlier.
        assertEquals(1250, (int) device.getValue("2000_20"));

        // Sowing mode shows disk holes in place of capacity and the configuration sets
        device.setValue("2000_5", 1);
        assertTrue(Host.runUntil(() -> s.findViewById(R.id.settings_disk_holes_item).getVisibility() == View.VISIBLE, 3000));
        assertEquals(View.GONE, s.findViewById(R.id.settings_capacity_item).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.settings_configuration_set_list).getVisibility());
        assertEquals("24", text(s, R.id.settings_disk_holes));
        enter(s, R.id.settings_disk_holes_item, "121");
        assertEquals(s.getString(R.string.dialog_out_of_range_title), title(dialog()));
        press(DialogAction.POSITIVE);
        enter(s, R.id.settings_disk_holes_item, "30");
        assertTrue(Host.runUntil(() -> text(s, R.id.settings_disk_holes).equals("30"), 3000));
        // The refused 121 never reached key 2000_4, the key the disk holes item writes.
        assertFalse(sent("2000_4", 121));
    }

    /**
     * Opens an item's input dialog, types the text and confirms; the caller checks whether
     * anything was written.
     */
    private static void enter(Activity s, int item, String input) {
        click(s.findViewById(item));
        dialog().getInputEditText().setText(input);
        press(DialogAction.POSITIVE);
    }

    @Test
    public void listSettingsWriteTheirCodes() {
        SettingsActivity s = open().get();
        // Each pair is an item and the list position picked in its dialog. For the trolley,
        // position 0 shows "Enabled" and writes 1. Speed selection and prefill mode write their
        // positions, 1 and 2.
        int[][] lists = {{R.id.settings_trolley_item, 0}, {R.id.settings_speed_selection_item, 1},
                {R.id.settings_prefill_mode_item, 2}};
        for (int[] list : lists) {
            click(s.findViewById(list[0]));
            click(dialog().getRecyclerView().findViewHolderForAdapterPosition(list[1]).itemView);
        }
        assertTrue(Host.runUntil(() -> text(s, R.id.settings_prefill_mode).equals("Automatic"), 3000));
        assertEquals("Enabled", text(s, R.id.settings_trolley));
        assertEquals("Simulated speed", text(s, R.id.settings_speed_selection));
        assertTrue(sent("2000_22", 1) && sent("2000_23", 1) && sent("2000_29", 2));
    }

    @Test
    public void firmwareGatesSpeedSelectionAndPrefillMode() {
        // At A.2.2 the two gated items split: speed selection stays usable, while prefill mode is
        // disabled and its key 2000_29 is not even registered.
        device.setFirmwareVersion("A.2.2");
        SettingsActivity s = open().get();
        assertTrue(s.findViewById(R.id.settings_speed_selection_item).isEnabled());
        View prefillMode = s.findViewById(R.id.settings_prefill_mode_item);
        assertFalse(prefillMode.isEnabled());
        assertEquals(s.getColor(R.color.disabledField), ((ColorDrawable) prefillMode.getBackground()).getColor());
        assertFalse(device.getRegistered().contains("2000_29"));
        assertTrue(shadowOf(s).getOptionsMenu().findItem(R.id.menu_diagnostic).isVisible());
    }

    @Test
    public void wifiNameAndPasswordNeedEightToTwentyLettersOrDigits() {
        SettingsActivity s = open().get();
        // Each pair is an input item and the toast text expected once its save succeeds.
        int[][] items = {{R.id.settings_wifi_name, R.string.settings_wifi_name_saved},
                {R.id.settings_wifi_password, R.string.settings_wifi_password_saved}};
        for (int[] item : items) {
            click(s.findViewById(item[0]));
            EditText input = dialog().getInputEditText();
            View save = dialog().getActionButton(DialogAction.POSITIVE);
            // Save starts disabled on the empty input.
            assertFalse(save.isEnabled());
            // These are rejected in turn: 7 characters, a space, a hyphen and 21 characters.
            // "Field2024x" has 10 letters and digits and passes.
            for (String bad : new String[] {"abc1234", "abc 12345", "abcd-12345", "abcdefghij01234567890"}) {
                input.setText(bad);
                assertFalse(bad, save.isEnabled());
            }
            input.setText("Field2024x");
            assertTrue(save.isEnabled());
            click(save);
            String saved = s.getString(item[1]);
            assertTrue(Host.runUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast()), 3000));
        }
        assertEquals("Field2024x", device.getWifiName());
        assertEquals("Field2024x", device.getWifiPassword());
        assertTrue(device.getReceived().contains("__SL_P_U94=Field2024x"));
    }

    /**
     * Waits out the full second: the condition never holds, and the false result is ignored.
     */
    private static void settle() {
        // a few polls bring the device's new state to the screen
        Host.runUntil(() -> false, 1000);
    }

    @Test
    public void capacityAndPulseCalibration() {
        SettingsActivity s = open().get();
        // Capacity: start, the device ready (2), finish, seed weight (4), new capacity confirmed
        click(s.findViewById(R.id.settings_capacity_item));
        // The neutral button starts calibration. State key 2000_24 then steps through 1 (sent), 2
        // (device), 3 (sent) and 4 (device).
        press(DialogAction.NEUTRAL);
        assertEquals(s.getString(R.string.calibration_capacity_content_1), content(dialog()));
        press(DialogAction.POSITIVE);
        assertTrue(Host.runUntil(() -> sent("2000_24", 1), 3000));
        device.setValue("2000_24", 2);
        // settle lets the screen read state 2 before positive is pressed again.
        settle();
        press(DialogAction.POSITIVE);
        assertTrue(Host.runUntil(() -> sent("2000_24", 3), 3000));
        assertEquals(s.getString(R.string.calibration_capacity_content_3), content(dialog()));
        device.setValue("2000_24", 4);
        settle();
        // The typed seed weight 1.5 is written to key 2000_25 as 1500 (×1000). The device's reply
        // of 750 on 2000_26 then shows as 0.750 l.
        dialog().getInputEditText().setText("1.5");
        press(DialogAction.POSITIVE);
        assertTrue(Host.runUntil(() -> sent("2000_25", 1500), 3000));
        device.setValue("2000_26", 750);
        assertTrue(Host.runUntil(() -> content(dialog()).equals("New capacity: 0.750 l. Save it?"), 3000));
        press(DialogAction.POSITIVE);
        assertTrue(Host.runUntil(() -> text(s, R.id.settings_capacity).equals("0.750 l"), 3000));
        // Once the device is back at 0, the app sends one abort
        device.setValue("2000_24", 0);
        device.setValue("2000_26", 0);
        assertTrue(Host.runUntil(() -> sent("2000_24", 5), 5000));

        // Abort while running
        device.setValue("2000_24", 0);
        settle();
        // The earlier run already sent a 5, so only frames after this count are searched for the
        // abort.
        int before = device.getReceived().size();
        click(s.findViewById(R.id.settings_capacity_item));
        press(DialogAction.NEUTRAL);
        press(DialogAction.POSITIVE);
        settle();
        press(DialogAction.NEGATIVE);
        assertTrue(Host.runUntil(() -> device.getReceived().stream().skip(before)
                .anyMatch("__SL_P_U00=5_2000_24_0_5"::equals), 3000));

        // Pulses: the live count from SpeedSensor, confirmed and saved
        device.setValue("2000_21", 1200);
        settle();
        click(s.findViewById(R.id.settings_pulse100m_item));
        press(DialogAction.NEUTRAL);
        press(DialogAction.POSITIVE);
        device.setValue("2000_21", 1450);
        TextView live = dialog().getCustomView().findViewById(R.id.pulse_value);
        assertTrue(Host.runUntil(() -> live.getText().toString().equals("250"), 3000));
        press(DialogAction.POSITIVE);
        assertEquals("Pulses over 100 m: 250. Save them?", content(dialog()));
        press(DialogAction.POSITIVE);
        assertTrue(Host.runUntil(() -> text(s, R.id.settings_pulse100m).equals("250"), 3000));
    }

    /**
     * The eight items whose enabled state must follow the machine, the CAN count and the link.
     */
    private static final int[] ITEMS = {R.id.settings_trolley_item, R.id.settings_pulse100m_item,
            R.id.settings_capacity_item, R.id.settings_disk_holes_item, R.id.settings_width_item,
            R.id.settings_gear_ratio_item, R.id.settings_prefill_time_item, R.id.settings_prefill_speed_item};

    private static boolean itemsEnabled(Activity s, boolean enabled) {
        return Arrays.stream(ITEMS).allMatch(id -> s.findViewById(id).isEnabled() == enabled);
    }

    @Test
    public void itemsFollowCanAndLink() {
        SettingsActivity s = open().get();
        // The toolbar CAN button toggles the machine, and both its icon and the items follow the
        // device's reported state.
        ImageButton can = s.findViewById(R.id.toolbar_can);
        assertTrue(Host.runUntil(() -> itemsEnabled(s, true), 3000));
        click(can);
        assertTrue(Host.runUntil(() -> !device.isCanOn() && itemsEnabled(s, false)
                && text(s, R.id.settings_pulse100m).isEmpty(), 3000));
        assertEquals(R.drawable.can_unlinked, shadowOf(can.getDrawable()).getCreatedFromResId());
        click(can);
        assertTrue(Host.runUntil(() -> device.isCanOn() && itemsEnabled(s, true), 3000));
        assertEquals(R.drawable.can_linked, shadowOf(can.getDrawable()).getCreatedFromResId());
        // A count of 5 disables the items and raises error code -2; a count of 15 enables them
        // again.
        device.setCanCount(5);
        assertTrue(Host.runUntil(() -> itemsEnabled(s, false), 3000));
        assertTrue(ErrorNotifier.getActiveCodes().contains(-2));
        device.setCanCount(15);
        assertTrue(Host.runUntil(() -> itemsEnabled(s, true), 3000));
        // Losing the link raises code -1 and disables the items, and restoring it clears the code;
        // these waits allow 10 s.
        device.setLink("none");
        assertTrue(Host.runUntil(() -> itemsEnabled(s, false) && ErrorNotifier.getActiveCodes().contains(-1), 10000));
        device.setLink("WiFiLink");
        assertTrue(Host.runUntil(() -> itemsEnabled(s, true) && !ErrorNotifier.getActiveCodes().contains(-1), 10000));
    }

    @Test
    public void firmwareAndConfigurationSetItems() {
        SettingsActivity s = open().get();
        View update = s.findViewById(R.id.settings_firmware_update_item);
        View recovery = s.findViewById(R.id.settings_firmware_recovery_item);
        assertEquals(View.VISIBLE, update.getVisibility());
        assertEquals(View.GONE, recovery.getVisibility());
        click(update);
        assertEquals(OnboardFirmwareUpdateActivity.class.getName(),
                shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        click(s.findViewById(R.id.settings_configuration_set_list));
        assertEquals(ConfigurationSetListActivity.class.getName(),
                shadowOf(s).getNextStartedActivity().getComponent().getClassName());

        // After CRC_KO a newly opened screen swaps the items: recovery shows and update hides.
        device.setCrc("CRC_KO");
        SettingsActivity again = open().get();
        View recovery2 = again.findViewById(R.id.settings_firmware_recovery_item);
        assertTrue(Host.runUntil(() -> recovery2.getVisibility() == View.VISIBLE, 3000));
        assertEquals(View.GONE, again.findViewById(R.id.settings_firmware_update_item).getVisibility());
    }
}
