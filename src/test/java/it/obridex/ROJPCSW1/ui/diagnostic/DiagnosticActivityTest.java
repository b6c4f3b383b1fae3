/*
 * Robolectric test of the diagnostic screen opened from the settings menu. It waits for live
 * values, writes a speed set point through its editor, toggles the test output and follows drive
 * errors to the errors screen. Each command is confirmed from the fields the device received, and
 * the last test-activation write decides the toggle's state. Leaving the screen must switch the
 * test output off again.
 */
package it.obridex.ROJPCSW1.ui.diagnostic;

import static it.obridex.ROJPCSW1.ui.settings.SettingsActivityTest.click;
import static it.obridex.ROJPCSW1.ui.settings.SettingsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import it.obridex.FertiSystem.R;
import it.obridex.ROJPCSW1.DeviceTest;
import it.obridex.ROJPCSW1.Host;
import it.obridex.ROJPCSW1.ui.ErrorsActivity;
import it.obridex.ROJPCSW1.ui.settings.SettingsActivity;
import it.obridex.ROJPCSW1.ui.settings.SettingsActivityTest;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticActivityTest extends DeviceTest {

    @Before
    public void reset() {
        device.setCanOn(true);
        // A phone's screen is touched: no view takes focus unasked, and a cleared focus stays cleared
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
    }

    /**
     * Keeps only the test-activation fields and returns the last of them, or null when none was
     * sent, so each check sees the latest state rather than the first.
     */
    private static String lastTestCommand() {
        List<String> received = device.getReceived();
        received.removeIf(field -> !field.startsWith("__SL_P_U00=5_2000_19_0_"));
        return received.isEmpty() ? null : received.get(received.size() - 1);
    }

    @Test
    public void liveValuesSetPointTestAndErrors() {
        ActivityController<SettingsActivity> settings = SettingsActivityTest.open();
        assertTrue(shadowOf(settings.get()).clickMenuItem(R.id.menu_diagnostic));
        Intent intent = shadowOf(settings.get()).getNextStartedActivity();
        // Settings is paused before the diagnostic screen is built and stopped after it, which is
        // the order Android uses when one activity replaces another.
        settings.pause();
        ActivityController<DiagnosticActivity> diagnostic = Robolectric.buildActivity(DiagnosticActivity.class, intent).setup();
        DiagnosticActivity d = diagnostic.get();
        settings.stop();
        // Waits up to 8000 for the first torque value to show; the other live values are checked
        // only after it appears.
        assertTrue(Host.runUntil(() -> text(d, R.id.diagnostic_torque).equals("3.5"), 8000));
        assertEquals("60", text(d, R.id.diagnostic_motor_speed));
        assertEquals("40", text(d, R.id.diagnostic_lcf));
        assertEquals("12.8", text(d, R.id.diagnostic_battery_voltage));
        assertEquals("8.00", text(d, R.id.diagnostic_speed_set_point));

        // The set point is written when the field is left; out of range it opens the dialog only,
        // a lone dot sends nothing
        EditText setPoint = d.findViewById(R.id.diagnostic_speed_set_point);
        // Each pass focuses the field, types, and presses Done, which clears focus and triggers
        // the write. 250 is out of range and only opens the dialog, and a lone dot sends nothing.
        // 1.15 is sent as 115, and 12.5 ends up shown as 12.50.
        for (String typed : new String[] {"250", ".", "1.15", "12.5"}) {
            assertTrue(setPoint.requestFocus());
            // The field is empty while it is being edited, so typed text replaces the value
            // instead of being appended to it.
            assertEquals("", setPoint.getText().toString());
            setPoint.setText(typed);
            setPoint.onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertFalse(setPoint.isFocused());
            if (typed.equals("250")) {
                MaterialDialog range = (MaterialDialog) ShadowDialog.getLatestDialog();
                assertEquals(d.getString(R.string.dialog_out_of_range_title), SettingsActivityTest.title(range));
                range.dismiss();
            }
        }
        assertTrue(Host.runUntil(() -> text(d, R.id.diagnostic_speed_set_point).equals("12.50"), 3000));
        // Scaled by 100, the rejected 250 would have gone out as 25000, so no such write may
        // appear, while 1.15 must arrive as 115.
        assertFalse(device.getReceived().contains("__SL_P_U00=5_2000_30_0_25000"));
        assertTrue(device.getReceived().contains("__SL_P_U00=5_2000_30_0_115"));

        // The test button toggles TestActivation; leaving the screen stops it
        ImageButton test = d.findViewById(R.id.diagnostic_test);
        // Each press flips the activation between 1 and 0 and swaps the icon between stop and
        // start; the third press leaves the test running.
        click(test);
        assertTrue(Host.runUntil(() -> "__SL_P_U00=5_2000_19_0_1".equals(lastTestCommand()), 3000));
        assertEquals(R.drawable.job_stop, shadowOf(test.getDrawable()).getCreatedFromResId());
        click(test);
        assertTrue(Host.runUntil(() -> "__SL_P_U00=5_2000_19_0_0".equals(lastTestCommand()), 3000));
        assertEquals(R.drawable.job_start, shadowOf(test.getDrawable()).getCreatedFromResId());
        click(test);
        assertTrue(Host.runUntil(() -> "__SL_P_U00=5_2000_19_0_1".equals(lastTestCommand()), 3000));

        // Drive errors: the badge counts them and the errors button opens the list
        TextView badge = d.findViewById(R.id.diagnostic_errors_badge);
        View errors = d.findViewById(R.id.diagnostic_errors);
        // A drive error value of 6 has two bits set, so the badge reads 2; setting it back to 0
        // hides the badge and disables the errors button.
        device.setValue("2000_8", 6);
        assertTrue(Host.runUntil(() -> badge.getVisibility() == View.VISIBLE && errors.isEnabled(), 3000));
        assertEquals("2", badge.getText().toString());
        click(errors);
        assertEquals(ErrorsActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        device.setValue("2000_8", 0);
        assertTrue(Host.runUntil(() -> badge.getVisibility() == View.GONE && !errors.isEnabled(), 3000));

        // Going back and pausing must write activation 0, because the third press left the test
        // switched on.
        d.onBackPressed();
        diagnostic.pause();
        assertTrue(Host.runUntil(() -> "__SL_P_U00=5_2000_19_0_0".equals(lastTestCommand()), 3000));
    }
}
