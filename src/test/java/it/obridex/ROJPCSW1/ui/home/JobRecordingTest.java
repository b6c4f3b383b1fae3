/*
 * Drives the home screen against the device object from DeviceTest to check that the play button
 * starts and stops a job. Each case opens HomeActivity through open. open first sets the mode both
 * on the device and in the local store, then waits until totals show and the API client is active.
 * recordsJob starts a job, destroys the screen, reopens it and stops the job, checking the stored
 * EventRecord at each step. The last case checks the dialogs shown instead when the machine is off
 * or the link is gone.
 */
package it.obridex.ROJPCSW1.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import io.realm.Realm;

import it.obridex.FertiSystem.R;
import it.obridex.ROJPCSW1.DeviceTest;
import it.obridex.ROJPCSW1.Host;
import it.obridex.ROJPCSW1.RojApplication;
import it.obridex.ROJPCSW1.errors.ErrorNotifier;
import it.obridex.ROJPCSW1.machine.mode.AppModeStore;
import it.obridex.ROJPCSW1.model.EventRecord;
import it.obridex.ROJPCSW1.model2.AppMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class JobRecordingTest extends DeviceTest {

    @Before
    public void reset() {
        // Every case starts with the machine on; the last test switches it off itself.
        device.setCanOn(true);
        device.setFirmwareVersion("A.4.0");
    }

    /** Opens the home screen in the mode the device reports; waits until the machine is on and totals show. */
    private ActivityController<HomeActivity> open(AppMode mode) {
        // The mode is set on both sides before the activity is built: the device reports it under
        // key 2000_5, and AppModeStore keeps it locally.
        device.setValue("2000_5", mode.getServerValue());
        new AppModeStore(RuntimeEnvironment.getApplication()).setAppMode(mode);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        TextView area = home.get().findViewById(R.id.home_area);
        assertTrue(Host.runUntil(() -> area.length() > 0 && RojApplication.getApiClient().isActive(), 8000));
        return home;
    }

    private String playLabel(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.home_play_label)).getText().toString();
    }

    private void recordsJob(AppMode mode) {
        ActivityController<HomeActivity> first = open(mode);
        first.get().findViewById(R.id.home_play).performClick();
        EventRecord job = Realm.getDefaultInstance().where(EventRecord.class).findAll().first();
        assertNotNull(job.getStartDate());
        assertNull(job.getEndDate());
        // The frame follows the same pattern SettingsActivityTest.sent builds, with key 2000_9 and
        // value 1, so starting a job also writes to the device.
        assertTrue(Host.runUntil(() -> device.getReceived().contains("__SL_P_U00=5_2000_9_0_1"), 3000));
        // The screen is destroyed and a new one opened, which shows the running job carries over
        // into a new activity instance.
        first.pause().stop().destroy();

        HomeActivity home = open(mode).get();
        assertEquals(home.getString(R.string.home_job_recording), playLabel(home));
        home.findViewById(R.id.home_play).performClick();
        // job is a managed Realm object, so it shows the end date written by the second click
        // without a new query.
        assertNotNull(job.getEndDate());
        assertEquals(((TextView) home.findViewById(R.id.home_area)).getText().toString(), job.getLabel());
        // Only fertilizer mode stores the weight text as the note; sowing mode stores an empty
        // string.
        assertEquals(mode == AppMode.fertilizer
                ? ((TextView) home.findViewById(R.id.home_weight)).getText().toString() : "", job.getNote());
        assertEquals(home.getString(R.string.home_job_new), playLabel(home));
        assertEquals(1, Realm.getDefaultInstance().where(EventRecord.class).findAll().size());
    }

    @Test
    public void recordsJobInFertilizerMode() {
        recordsJob(AppMode.fertilizer);
    }

    @Test
    public void recordsJobInSowingMode() {
        recordsJob(AppMode.sowing);
    }

    @Test
    public void machineOffShowsNotConnectedThenNoWifi() {
        HomeActivity home = open(AppMode.fertilizer).get();
        device.setCanOn(false);
        // Play is pressed only after the API client has noticed the machine went off, so the
        // dialog reflects that state.
        assertTrue(Host.runUntil(() -> !RojApplication.getApiClient().isActive(), 3000));
        home.findViewById(R.id.home_play).performClick();
        assertEquals(home.getString(R.string.dialog_can_not_connected_title),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());

        device.setLink("none");
        // Link loss is given up to 15 s to show up as active error code -1.
        assertTrue(Host.runUntil(() -> ErrorNotifier.getActiveCodes().contains(-1), 15000));
        home.findViewById(R.id.home_play).performClick();
        assertEquals(home.getString(R.string.dialog_no_wifi_title),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        // Neither refused click created a job.
        assertEquals(0, Realm.getDefaultInstance().where(EventRecord.class).findAll().size());
    }
}
