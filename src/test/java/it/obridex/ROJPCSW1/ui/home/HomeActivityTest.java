/*
 * Robolectric tests of the actions on the home screen. They cover typed values being
 * range-checked, scaled and written, and mode changes from the menu or from the device swapping
 * the fragment. They also cover speed, quantity and seed limits that colour, clamp or announce,
 * the prefill button following its status, drive errors filling the errors list, and firmware
 * state opening recovery or update dialogs. Each test sets device values first, then calls start,
 * which opens a fresh home screen and waits for its first values. written reads back only the
 * fields sent after mark, so earlier traffic does not count.
 */
package it.obridex.ROJPCSW1.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import it.obridex.FertiSystem.R;
import it.obridex.ROJPCSW1.DeviceTest;
import it.obridex.ROJPCSW1.Host;
import it.obridex.ROJPCSW1.errors.ErrorNotifier;
import it.obridex.ROJPCSW1.machine.mode.AppModeStore;
import it.obridex.ROJPCSW1.model2.AppMode;
import it.obridex.ROJPCSW1.ui.ErrorsActivity;
import it.obridex.ROJPCSW1.ui.software.update.FirmwareUpdateActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The home screen's actions against the stand-in device (machine on, stubs/device.properties' values). */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends DeviceTest {

    /**
     * Holds the home screen that is currently open; start pauses it before opening another, so
     * only one is in front at a time.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    /**
     * Holds the number of fields the device had received before the test began, so written skips
     * earlier traffic.
     */
    private int mark;

    @Before
    public void reset() {
        device.setCanOn(true);
        mark = device.getReceived().size();
    }

    /** Opens the home screen in a mode, with the device on firmware fw, once its first values show. */
    private void start(String fw, AppMode mode) {
        // A second start in the same test pauses the previous screen first, so only the new one is
        // in front.
        if (controller != null) {
            controller.pause();
        }
        device.setFirmwareVersion(fw);
        // The device's reported mode and the stored app mode are set to the same value, so the
        // screen opens directly in that mode.
        device.setValue("2000_5", mode.getServerValue());
        new AppModeStore(RuntimeEnvironment.getApplication()).setAppMode(mode);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        TextView area = view(R.id.home_area);
        // A non-empty area value marks the screen as ready, since it arrives with the first polled
        // values; the wait gives up at 10000.
        assertTrue(Host.runUntil(() -> area.length() > 0, 10000));
    }

    private <T extends View> T view(int id) {
        return home.findViewById(id);
    }

    /** Types text into a field and presses Done, as the user does. */
    private void enter(int id, String text) {
        EditText field = view(id);
        // Taking focus from a touch, typing, and then pressing Done mimics the user leaving the
        // field, which is when a value is checked and written.
        field.requestFocusFromTouch();
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static String text(int id, View parent) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private boolean shows(int id, String text) {
        return Host.runUntil(() -> text(id, home.getWindow().getDecorView()).equals(text), 8000);
    }

    /** The values written with __SL_P_U00 since the test began. */
    private List<String> written() {
        List<String> all = device.getReceived();
        // substring(11) strips the 11-character "__SL_P_U00=" prefix, leaving for example
        // "5_2000_10_0_1500".
        return all.subList(mark, all.size()).stream().filter(f -> f.startsWith("__SL_P_U00="))
                .map(f -> f.substring(11)).collect(Collectors.toList());
    }

    private boolean writes(String value) {
        return Host.runUntil(() -> written().contains(value), 8000);
    }

    /**
     * Searches every dialog shown so far, not only the latest, and matches on title; it returns
     * null when none matches. Several dialogs can be open at once, as in the firmware test.
     */
    private static MaterialDialog dialog(String title) {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (((MaterialDialog) shown).getTitleView().getText().toString().equals(title)) {
                return (MaterialDialog) shown;
            }
        }
        return null;
    }

    private static String content(String title) {
        return dialog(title).getContentView().getText().toString();
    }

    private static int drawable(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private boolean speedColour(int colour) {
        TextView speed = view(R.id.home_speed);
        return Host.runUntil(() -> speed.getCurrentTextColor() == home.getResources().getColor(colour), 8000);
    }

    @Test
    public void enteredValueIsWrittenOnlyInsideItsRange() {
        start("A.4.0", AppMode.fertilizer);
        // 5 is outside 0.10 to 2.00, so only the dialog opens and nothing is written, and clearing
        // the field sends nothing. 1.5 and 2.5 are then written scaled by 1000 as 1500 and 2500,
        // and a count of 2 proves there was no other write.
        enter(R.id.home_density, "5");
        assertEquals("Enter a value from 0.10 to 2.00.", content(home.getString(R.string.dialog_out_of_range_title)));
        enter(R.id.home_density, "");
        enter(R.id.home_density, "1.5");
        enter(R.id.home_quantity, "2.5");
        assertTrue(Host.runUntil(() -> written().containsAll(Arrays.asList("5_2000_10_0_1500", "5_2000_2_0_2500")), 8000));
        assertEquals(2, written().size());
        assertTrue(shows(R.id.home_density, "1.50"));
        assertTrue(shows(R.id.home_quantity, "2.5"));
    }

    @Test
    public void typedDecimalsAreScaledExactlyAndNonNumbersSendNothing() {
        start("A.4.0", AppMode.fertilizer);
        // A lone dot is not a number and sends nothing; 32.3 must become exactly 32300, whereas
        // truncating the double product 32.3 * 1000 could give 32299.
        enter(R.id.home_density, ".");
        enter(R.id.home_quantity, ".");
        enter(R.id.home_quantity, "32.3");
        assertTrue(writes("5_2000_2_0_32300"));
        // The second start reopens the screen in sowing mode, where seeds are scaled by 100, so
        // 1.15 becomes 115.
        start("A.4.0", AppMode.sowing);
        enter(R.id.home_seeds_for_meter, ".");
        enter(R.id.home_seeds_for_meter, "1.15");
        assertTrue(writes("5_2000_3_0_115"));
        // Exactly these two writes, in this order, prove that none of the dots sent anything.
        assertEquals(Arrays.asList("5_2000_2_0_32300", "5_2000_3_0_115"), written());
    }

    @Test
    public void modeReportedWhileMachineIsOffIsIgnoredUntilItIsOn() {
        start("A.4.0", AppMode.fertilizer);
        // With the machine off, a reported mode of 1 must neither swap in the sowing fragment nor
        // change the stored mode, so this 2000 wait is expected to run out; once the machine is
        // on, the same report is applied.
        device.setCanOn(false);
        device.setValue("2000_5", 1);
        assertFalse(Host.runUntil(() -> home.getSupportFragmentManager()
                .findFragmentById(R.id.home_fragment_container) instanceof HomeSowingFragment, 2000));
        assertEquals(AppMode.fertilizer, new AppModeStore(home).getAppMode());
        device.setCanOn(true);
        assertTrue(Host.runUntil(() -> home.getSupportFragmentManager()
                .findFragmentById(R.id.home_fragment_container) instanceof HomeSowingFragment, 8000));
    }

    @Test
    public void modeMenuWritesModeAndSwapsScreenWhenDeviceReportsIt() {
        // On A.3.2 the home button shows as up and opens the mode menu, which offers only Sowing
        // while the screen is in fertilizer mode.
        start("A.3.2", AppMode.fertilizer);
        assertTrue(Host.runUntil(() -> (home.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0, 8000));
        shadowOf(home).clickMenuItem(android.R.id.home);
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("[Sowing]", menu.getItems().toString());
        assertTrue(Host.runUntil(() -> menu.getRecyclerView().getChildCount() == 1, 2000));
        menu.getRecyclerView().getChildAt(0).performClick();
        // Choosing Sowing writes mode 1, after which the fragment turns into the sowing one and
        // the stored mode follows.
        assertTrue(writes("5_2000_5_0_1"));
        assertTrue(Host.runUntil(() -> home.getSupportFragmentManager()
                .findFragmentById(R.id.home_fragment_container) instanceof HomeSowingFragment, 8000));
        assertEquals(AppMode.sowing, new AppModeStore(home).getAppMode());
    }

    @Test
    public void speedAlarmColoursSpeedShowsMaximumAndRaisesErrorAtErrorLevel() {
        // Capacity 0.050, density 1.20, quantity 150 and width 3.00 with gear ratio 6000: limit 10.0 km/h
        device.setValue("2000_17", 50);
        device.setValue("2000_16", 6000);
        start("A.3.2", AppMode.fertilizer);
        assertTrue(shows(R.id.home_max_speed, "10.0"));
        assertTrue(speedColour(R.color.speedNormal));
        // 105 gives only the warning colour and raises no error -4, while 120 reaches the error
        // level: the colour turns to error, -4 becomes the only active code, and its dialog names
        // the 10.0 limit.
        device.setValue("2000_14", 105);
        assertTrue(speedColour(R.color.speedWarning));
        assertFalse(ErrorNotifier.getActiveCodes().contains(-4));
        device.setValue("2000_14", 120);
        assertTrue(speedColour(R.color.speedError));
        assertEquals(Arrays.asList(-4), ErrorNotifier.getActiveCodes());
        assertEquals("Drive slower than 10.0 km/h.", content("Speed too high"));
    }

    @Test
    public void quantityBeyondCapacityIsClampedWrittenBackAndAnnounced() {
        // Capacity 0.001 and density 1.00 over 3.00 m allow at most 333
        device.setValue("2000_17", 1);
        device.setValue("2000_10", 1000);
        start("A.3.2", AppMode.fertilizer);
        enter(R.id.home_quantity, "500");
        // The typed 500 is written first and the clamped 333 is written back after it, so the
        // first write is still 500.
        assertTrue(writes("5_2000_1_0_333"));
        assertEquals("5_2000_1_0_500", written().get(0));
        assertEquals("The quantity was set to the maximum: 333.", content(home.getString(R.string.dialog_lcf_saturation_max_title)));
        assertTrue(shows(R.id.home_quantity, "333"));
    }

    @Test
    public void seedsAreWrittenClampedToDiskHolesAndGiveInvestment() {
        // 1000 disk holes need at least 2 seeds per 100 m; the width is 3.00 m
        device.setValue("2000_4", 1000);
        start("A.3.2", AppMode.sowing);
        // Investment is 1e6 times seeds per 100 m divided by the 3.00 m width. 15.00 seeds give
        // 5000000, 12.50 give 4166666.7, shown as 4166667, and after clamping to 2.00 the result
        // is 666666.7, shown as 666667.
        assertTrue(shows(R.id.home_investment, "5000000"));
        enter(R.id.home_seeds_for_meter, "12.5");
        assertTrue(writes("5_2000_3_0_1250"));
        assertTrue(shows(R.id.home_seeds_for_meter, "12.50"));
        assertTrue(shows(R.id.home_investment, "4166667"));
        // 1.5 is below the 2.00 minimum that 1000 holes need, so 200 is written and the dialog
        // names the minimum.
        enter(R.id.home_seeds_for_meter, "1.5");
        assertTrue(writes("5_2000_3_0_200"));
        assertEquals("The value was set to the minimum: 2.00.", content(home.getString(R.string.dialog_seed_for_meter_exceeded_min_title)));
        assertTrue(shows(R.id.home_investment, "666667"));
    }

    @Test
    public void prefillButtonWritesPressAndItsIconFollowsStatus() {
        start("A.3.2", AppMode.sowing);
        ImageButton drive = view(R.id.home_drive);
        // A status of 3 shows the manual stop icon; pressing the button writes 1, and a status of
        // 1 then shows the rotation icon with an animation attached.
        device.setValue("2000_11", 3);
        assertTrue(Host.runUntil(() -> drawable(drive) == R.drawable.ic_prefill_stop_manuale, 8000));
        drive.performClick();
        assertTrue(writes("5_2000_12_0_1"));
        device.setValue("2000_11", 1);
        assertTrue(Host.runUntil(() -> drawable(drive) == R.drawable.ic_prefill_rotation && drive.getAnimation() != null, 8000));
    }

    @Test
    public void driveErrorMaskRaisesErrorsListedOnErrorsScreenAndZeroClearsThem() {
        // The mask 7 sets three bits, giving codes 1, 2 and 4, and the same speed setup as the
        // alarm test adds -4, so the badge reads 4 and the drive button is disabled while these
        // errors are active.
        device.setValue("2000_8", 7);
        device.setValue("2000_17", 50);
        device.setValue("2000_16", 6000);
        device.setValue("2000_14", 120);
        start("A.3.2", AppMode.fertilizer);
        assertTrue(shows(R.id.home_errors_badge, "4"));
        assertEquals(Arrays.asList(1, 2, 4, -4), ErrorNotifier.getActiveCodes());
        assertNotNull(dialog("Motor overcurrent"));
        assertNotNull(dialog("Motor overheated"));
        assertNotNull(dialog("Motor blocked"));
        assertFalse(view(R.id.home_drive).isEnabled());

        view(R.id.home_errors).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        ErrorsActivity errors = Robolectric.buildActivity(ErrorsActivity.class, next).setup().get();
        RecyclerView list = errors.findViewById(R.id.errors_list);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // Rows are created and bound directly through the adapter instead of being read from
        // laid-out children, so every item is read whether or not it would be on screen.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            rows.add(text(R.id.error_item_error, row.itemView) + ": " + text(R.id.error_item_solution, row.itemView));
        }
        assertEquals(Arrays.asList("Motor overcurrent: Check that the metering unit turns freely.",
                "Motor overheated: Stop and let the motor cool down.",
                "Motor blocked: Remove what blocks the metering unit.",
                "Speed too high: Drive slower than 10.0 km/h."), rows);

        device.setValue("2000_8", 0);
        device.setValue("2000_14", 85);
        // All go in the same poll
        assertTrue(Host.runUntil(() -> !ErrorNotifier.getActiveCodes().contains(1), 8000));
        // When code 1 has cleared, the list must already be empty, which shows that -4 cleared in
        // the same poll.
        assertTrue(ErrorNotifier.getActiveCodes().isEmpty());
        assertEquals(View.GONE, view(R.id.home_errors_badge).getVisibility());
        assertFalse(view(R.id.home_errors).isEnabled());
        assertTrue(view(R.id.home_drive).isEnabled());
    }

    @Test
    public void firmwareStatusOpensRecoveryDialogsAndNewFirmwareAsksForUpdate() {
        // A recovery boot with A.5.0 firmware must show both the recovery dialog and the update
        // request, and the update's positive button opens the firmware update screen.
        device.setBootMode("Recovery");
        start("A.5.0", AppMode.fertilizer);
        String update = home.getString(R.string.dialog_update_required_new_app_title);
        assertTrue(Host.runUntil(() -> dialog(update) != null
                && dialog(home.getString(R.string.dialog_recovery_is_running_title)) != null, 8000));
        dialog(update).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(FirmwareUpdateActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        device.setBootMode("Normal");
        // On a normal boot with the CRC reported as CRC_KO, the dialog titled
        // dialog_recovery_is_ko_title must appear instead.
        device.setCrc("CRC_KO");
        start("A.3.2", AppMode.fertilizer);
        assertTrue(Host.runUntil(() -> dialog(home.getString(R.string.dialog_recovery_is_ko_title)) != null, 8000));
    }
}
