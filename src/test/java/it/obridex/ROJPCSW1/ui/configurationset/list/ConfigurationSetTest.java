/*
 * Robolectric test of saved configuration sets, run as one ordered story that shares the same
 * Realm and list activity. It seeds one DoseSettings row, then walks from the home screen through
 * settings to the set list. It saves the device's current values under a product name and checks
 * the list's order and formatting. It then applies the seeded set to the device and deletes the
 * new one. Results are confirmed both on screen and in the protocol strings the device recorded as
 * received.
 */
package it.obridex.ROJPCSW1.ui.configurationset.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import io.realm.Realm;

import it.obridex.FertiSystem.R;
import it.obridex.ROJPCSW1.DeviceTest;
import it.obridex.ROJPCSW1.Host;
import it.obridex.ROJPCSW1.machine.FormatUtils;
import it.obridex.ROJPCSW1.ui.configurationset.save.SaveConfigurationSetActivity;
import it.obridex.ROJPCSW1.ui.home.HomeActivity;
import it.obridex.ROJPCSW1.ui.profile.DoseSettings;
import it.obridex.ROJPCSW1.ui.settings.SettingsActivity;

import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationSetTest extends DeviceTest {

    @Before
    public void reset() {
        // The machine is switched on and given A.4.0 firmware before each run, so the screens have
        // polled values to hand to the save form.
        device.setCanOn(true);
        device.setFirmwareVersion("A.4.0");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps the view on the screen in front and brings the screen that it starts to the front. */
    private static <T extends Activity> ActivityController<T> open(ActivityController<?> from, int id, Class<T> to) {
        from.get().findViewById(id).performClick();
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        // The source screen is paused and stopped as Android does when it is covered, and the next
        // screen is built from the exact intent the click produced, so its extras reach it; a
        // click that starts any other activity fails the assertion.
        from.pause().stop();
        assertEquals(to.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(to, intent).setup();
    }

    private static MaterialDialog clickRow(RecyclerView rows, int row) {
        Host.runUntil(() -> true, 0);
        rows.getChildAt(row).findViewById(R.id.configuration_set_item_layout).performClick();
        // Tapping a row opens a dialog, and the latest dialog shown is returned so the caller can
        // press its buttons.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void savesListsAppliesAndDeletesSets() throws Exception {
        Realm realm = Realm.getDefaultInstance();
        DoseSettings old = new DoseSettings();
        // A fixed old date keeps this row below the set saved during the test, since the newest
        // set is listed first, and gives the date cell a known value to format.
        old.setDate(new Date(1500000000000L));
        old.setName("Old");
        // These raw values reappear in the fields written when the set is applied: 700 under 17,
        // 900 under 10, 30 under 27 and 800 under 1.
        old.setCapacity(700);
        old.setDensity(900);
        old.setQuantity(800);
        old.setSpeedPrefill(30);
        realm.beginTransaction();
        realm.copyToRealm(old);
        realm.commitTransaction();

        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ActivityController<SettingsActivity> settings = open(home, R.id.toolbar_settings, SettingsActivity.class);
        ActivityController<ConfigurationSetListActivity> controller =
                open(settings, R.id.settings_configuration_set_list, ConfigurationSetListActivity.class);
        ConfigurationSetListActivity list = controller.get();

        // The add button hands the device's current values to the save screen.
        Intent[] save = new Intent[1];
        // The add item is clicked again on each pass until the intent carries the device's prefill
        // speed of 50, because that value is only known once polling has filled it in; the loop
        // gives up at the 5000 limit.
        assertTrue(Host.runUntil(() -> {
            shadowOf(list).clickMenuItem(R.id.menu_add);
            save[0] = shadowOf(list).getNextStartedActivity();
            return save[0].getIntExtra("speed_prefill", 0) == 50;
        }, 5000));
        // Capacity 500 and density 1200 travel as raw integers; the save form shows capacity
        // scaled as 0.500, and the list shows density as 1.20.
        assertEquals(500, save[0].getIntExtra("capacity", 0));
        assertEquals(1200, save[0].getIntExtra("density", 0));
        assertEquals(150000, save[0].getIntExtra("quantity", 0));

        SaveConfigurationSetActivity saveScreen =
                Robolectric.buildActivity(SaveConfigurationSetActivity.class, save[0]).setup().get();
        View form = saveScreen.getWindow().getDecorView();
        assertEquals("0.500", text(form, R.id.configuration_set_capacity));
        assertEquals("150.0", text(form, R.id.configuration_set_quantity));
        ((EditText) form.findViewById(R.id.configuration_set_product)).setText("  ");
        shadowOf(saveScreen).clickMenuItem(R.id.menu_save);
        assertFalse(saveScreen.isFinishing());
        assertEquals(1, realm.where(DoseSettings.class).findAll().size());
        ((EditText) form.findViewById(R.id.configuration_set_product)).setText("Urea");
        shadowOf(saveScreen).clickMenuItem(R.id.menu_save);
        assertTrue(saveScreen.isFinishing());

        // Pausing and resuming the list is what brings the newly saved set into it, making two
        // rows.
        controller.pause().resume();
        Host.runUntil(() -> true, 0);
        RecyclerView rows = list.findViewById(R.id.configuration_set_list);
        assertEquals(2, rows.getChildCount());
        View newest = rows.getChildAt(0);
        assertEquals("Urea", text(newest, R.id.configuration_set_item_product));
        assertEquals("0.500", text(newest, R.id.configuration_set_item_capacity));
        assertEquals("1.20", text(newest, R.id.configuration_set_item_density));
        assertEquals(FormatUtils.formatDateTime(list, old.getDate()), text(rows.getChildAt(1), R.id.configuration_set_item_date));

        // Row 1 is the seeded Old set, and the positive button of its dialog applies that set to
        // the device.
        MaterialDialog dialog = clickRow(rows, 1);
        assertEquals("Old", dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Applying is complete once the calibrated dialog is the latest one shown; the device must
        // then have received all four values of Old, in any order, since containsAll ignores
        // order.
        assertTrue(Host.runUntil(() -> list.getString(R.string.configuration_set_calibrated_title).equals(
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()), 5000));
        assertTrue(Host.runUntil(() -> device.getReceived().containsAll(Arrays.asList("__SL_P_U00=5_2000_17_0_700",
                "__SL_P_U00=5_2000_10_0_900", "__SL_P_U00=5_2000_27_0_30", "__SL_P_U00=5_2000_1_0_800")), 5000));

        // The neutral button of the newest row's dialog deletes that set, leaving Old as the only
        // row.
        clickRow(rows, 0).getActionButton(DialogAction.NEUTRAL).performClick();
        Host.runUntil(() -> true, 0);
        assertEquals(1, rows.getChildCount());
        assertEquals("Old", text(rows.getChildAt(0), R.id.configuration_set_item_product));
    }
}
