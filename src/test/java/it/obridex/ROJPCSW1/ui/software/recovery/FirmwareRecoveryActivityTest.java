/*
 * Tests FirmwareRecoveryActivity against the device object from DeviceTest and a local update
 * server that serves one firmware folder for the whole class. A screen is either reached through
 * home and Settings with openFromSettings or built directly. download brings the network up,
 * fetches the image, then brings it up again for the machine's Wi-Fi; upload starts the transfer.
 * awaitComplete and awaitDialog poll, since status, download and upload all finish asynchronously.
 * Cases cover which image is chosen from boot mode and CRC, download and upload failures, low
 * battery and an unsupported version.
 */
package it.obridex.ROJPCSW1.ui.software.recovery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import it.obridex.FertiSystem.R;
import it.obridex.ROJPCSW1.DeviceTest;
import it.obridex.ROJPCSW1.Host;
import it.obridex.ROJPCSW1.RojApplication;
import it.obridex.ROJPCSW1.ui.home.HomeActivity;
import it.obridex.ROJPCSW1.ui.settings.SettingsActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class FirmwareRecoveryActivityTest extends DeviceTest {

    /**
     * The folder holding both images, whose files the uploaded bytes are compared against byte for
     * byte.
     */
    private static final File REC = new File("stubs/firmware/PCSW1/1.5_REC");
    private static UpdateServer updates;

    @BeforeClass
    public static void startUpdateServer() throws Exception {
        updates = Host.startUpdateServer(new File("stubs/firmware"));
    }

    @AfterClass
    public static void stopUpdateServer() {
        updates.stop();
    }

    @Before
    public void reset() {
        // Points the app at this class's server. CRC_KO is the state each case starts from, and it
        // makes Settings offer the recovery item.
        System.setProperty("update.url", updates.getFirmwareUrl());
        device.setCrc("CRC_KO");
        // The machine is on: the screen uploads only while the last poll reported it on.
        device.setCanOn(true);
    }

    /** Home, then its settings button; Settings, synced with the device, shows the recovery item. */
    private ActivityController<FirmwareRecoveryActivity> openFromSettings() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        View settingsButton = home.get().findViewById(R.id.toolbar_settings);
        // The settings button is clicked only once it has become enabled.
        assertTrue(Host.runUntil(settingsButton::isEnabled, 10000));
        settingsButton.performClick();
        // The intent Home started builds Settings, and later the recovery item's intent builds the
        // screen, so extras pass on as in the app.
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        home.pause();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        View item = settings.findViewById(R.id.settings_firmware_recovery_item);
        // As on a phone, Settings has also polled the machine's on state by the time of the click.
        assertTrue(Host.runUntil(() -> item.getVisibility() == View.VISIBLE
                && RojApplication.getApiClient().isActive(), 10000));
        item.performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(FirmwareRecoveryActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(FirmwareRecoveryActivity.class, next).setup();
    }

    /** The network comes up, the image downloads, the phone joins the machine's Wi-Fi. */
    private static void download(FirmwareRecoveryActivity screen) {
        Button download = screen.findViewById(R.id.firmware_recovery_download);
        Button upload = screen.findViewById(R.id.firmware_recovery_upload);
        // The status (PCSInfo.html) must be in before the download: the screen needs it.
        assertTrue(Host.runUntil(() -> ReflectionHelpers.getField(screen, "firmwareType") != null, 5000));
        Host.networkUp();
        assertTrue(Host.runUntil(download::isEnabled, 5000));
        download.performClick();
        // A finished download reveals the upload button and asks the user to connect to the
        // machine.
        assertTrue(Host.runUntil(() -> upload.getVisibility() == View.VISIBLE, 5000));
        assertEquals(screen.getString(R.string.recovery_message_connect_to_pcs), text(screen, R.id.firmware_recovery_message));
        // The second networkUp follows that request; upload enables only after it.
        Host.networkUp();
        assertTrue(Host.runUntil(upload::isEnabled, 5000));
    }

    private static void upload(FirmwareRecoveryActivity screen) {
        screen.findViewById(R.id.firmware_recovery_upload).performClick();
    }

    /** Waits for the completed message at full progress; returns what the machine stored. */
    private static byte[] awaitComplete(FirmwareRecoveryActivity screen, String file) throws Exception {
        // The completed text is two strings joined by a newline, matched in full.
        String done = screen.getString(R.string.update_pcs_completed) + "\n" + screen.getString(R.string.update_end);
        assertTrue(Host.runUntil(() -> done.equals(text(screen, R.id.firmware_recovery_message)), 10000));
        assertEquals(100, ((ProgressBar) screen.findViewById(R.id.firmware_recovery_progress)).getProgress());
        // The bytes the device wrote to its upload folder under the given name, for comparison
        // with the source image.
        return Files.readAllBytes(new File(device.getUploadDir(), file).toPath());
    }

    /** Waits for a showing dialog with this title and content (0: none) and returns it. */
    private static MaterialDialog awaitDialog(Activity screen, int title, int content) {
        assertTrue(Host.runUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The dialog must be showing, so a dismissed dialog with the same title that is still
            // the latest does not match.
            return d instanceof MaterialDialog && d.isShowing()
                    && screen.getString(title).equals(((MaterialDialog) d).getTitleView().getText().toString())
                    && (content == 0 || screen.getString(content).equals(((MaterialDialog) d).getContentView().getText().toString()));
        }, 10000));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void close(MaterialDialog dialog) {
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Dismissal is awaited so the next awaitDialog finds a new dialog, not this one.
        Host.runUntil(() -> !dialog.isShowing(), 2000);
    }

    private static String text(FirmwareRecoveryActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static byte[] image(String name) throws Exception {
        return Files.readAllBytes(new File(REC, name).toPath());
    }

    @Test
    public void statusChoosesTheImageOrClosesTheScreen() throws Exception {
        // Boot mode Recovery: the normal image from 1.5_REC/, stored by the machine as mcu_normal.bin
        device.setBootMode("Recovery");
        device.setCrc("CRC_OK");
        ActivityController<FirmwareRecoveryActivity> first = openFromSettings();
        download(first.get());
        upload(first.get());
        assertArrayEquals(image("N_PCSW1_N_1_5.bin"), awaitComplete(first.get(), "mcu_normal.bin"));
        // Each screen is destroyed before the next is built, so two screens never run at once.
        first.pause().stop().destroy();

        // Recovery CRC not OK: the recovery image as mcu_recovery.bin
        device.setBootMode("Normal");
        device.setCrc("CRC_KO");
        // This screen is built without an intent, unlike openFromSettings, and still loads the
        // status itself.
        ActivityController<FirmwareRecoveryActivity> second = Robolectric.buildActivity(FirmwareRecoveryActivity.class).setup();
        download(second.get());
        upload(second.get());
        assertArrayEquals(image("R_PCSW1_R_1_5.bin"), awaitComplete(second.get(), "mcu_recovery.bin"));
        second.pause().stop().destroy();

        // Neither: the screen closes without a dialog
        device.setCrc("CRC_OK");
        // The latest dialog is kept so the last check can show the third screen opened none.
        Dialog before = ShadowDialog.getLatestDialog();
        FirmwareRecoveryActivity third = Robolectric.buildActivity(FirmwareRecoveryActivity.class).setup().get();
        // With boot mode Normal and CRC_OK the screen finishes on its own within 5 s.
        assertTrue(Host.runUntil(third::isFinishing, 5000));
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void downloadErrorsShowTheirDialogsAndLeaveTheDownload() throws Exception {
        // A copy of the recovery folder whose .md5 does not match its image
        File root = Files.createTempDirectory("updates").toFile();
        File rec = new File(root, "PCSW1/1.5_REC");
        assertTrue(rec.mkdirs());
        File file = new File(rec, "R_PCSW1_R_1_5.bin");
        Files.copy(new File(REC, file.getName()).toPath(), file.toPath());
        Files.write(new File(rec, file.getName() + ".md5").toPath(), "0123456789abcdef0123456789abcdef".getBytes());
        // Three failures come in order: wrong checksum, then the image deleted, then the server
        // stopped. Each dialog is closed before the next click.
        UpdateServer broken = Host.startUpdateServer(root);
        FirmwareRecoveryActivity screen = openFromSettings().get();
        Button download = screen.findViewById(R.id.firmware_recovery_download);
        // These are the same first steps as download, stopping before the click because every
        // click here must fail.
        assertTrue(Host.runUntil(() -> ReflectionHelpers.getField(screen, "firmwareType") != null, 5000));
        Host.networkUp();
        assertTrue(Host.runUntil(download::isEnabled, 5000));

        download.performClick();
        close(awaitDialog(screen, R.string.dialog_update_download_error_title, R.string.dialog_update_download_error_md5));
        assertTrue(file.delete());
        download.performClick();
        close(awaitDialog(screen, R.string.dialog_update_download_error_title, R.string.dialog_update_download_error_not_found));
        broken.stop();
        download.performClick();
        close(awaitDialog(screen, R.string.dialog_update_download_error_title, R.string.dialog_update_download_error_network));
        // Nothing was taken: the download stays offered and the upload hidden
        assertEquals(View.VISIBLE, download.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.firmware_recovery_upload).getVisibility());
    }

    @Test
    public void uploadErrorsShowTheirDialogs() throws Exception {
        ActivityController<FirmwareRecoveryActivity> first = openFromSettings();
        FirmwareRecoveryActivity screen = first.get();
        download(screen);
        // Error code 5 from the device brings the matching server-error dialog and end message.
        // Closing the connections afterwards brings the websocket dialog.
        device.failWith(5);
        upload(screen);
        close(awaitDialog(screen, R.string.dialog_update_server_error_title, R.string.dialog_update_server_error5));
        // The message line keeps the server-error end text after its dialog closes.
        assertEquals(screen.getString(R.string.update_server_error_end), text(screen, R.id.firmware_recovery_message));
        device.closeConnections();
        close(awaitDialog(screen, R.string.dialog_update_websocket_title, R.string.dialog_update_websocket_content));
        first.pause().stop().destroy();

        // Bytes short of the size: Retry resends the image, which then arrives whole
        FirmwareRecoveryActivity second = Robolectric.buildActivity(FirmwareRecoveryActivity.class).setup().get();
        download(second);
        // Dropping 100 bytes leaves the received size short and brings the bytes upload-error
        // dialog. Retry then delivers the whole image.
        device.dropBytes(100);
        upload(second);
        MaterialDialog retry = awaitDialog(second, R.string.dialog_update_upload_error_title,
                R.string.dialog_update_upload_error_content_bytes);
        // Retry is the positive button of the upload-error dialog.
        retry.getActionButton(DialogAction.POSITIVE).performClick();
        assertArrayEquals(image("R_PCSW1_R_1_5.bin"), awaitComplete(second, "mcu_recovery.bin"));
    }

    @Test
    public void lowBatteryClosesTheScreen() {
        // A sticky broadcast stays for later receivers, so the screen built afterwards still reads
        // level 10 of scale 100, which is 10 %.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 10).putExtra(BatteryManager.EXTRA_SCALE, 100));
        FirmwareRecoveryActivity screen = openFromSettings().get();
        MaterialDialog dialog = awaitDialog(screen, R.string.dialog_update_battery_title, R.string.dialog_update_battery_content);
        // The screen stays open while the dialog shows and finishes only once the dialog is
        // closed.
        assertFalse(screen.isFinishing());
        close(dialog);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unknownVersionClosesTheScreen() {
        // The machine reports a protocol version of A.0.0, which no update supports
        device.setFirmwareVersion("A.0.0");
        FirmwareRecoveryActivity screen = openFromSettings().get();
        // Content 0 checks the title only.
        MaterialDialog dialog = awaitDialog(screen, R.string.dialog_update_no_version_title, 0);
        assertFalse(screen.isFinishing());
        close(dialog);
        assertTrue(screen.isFinishing());
    }
}
