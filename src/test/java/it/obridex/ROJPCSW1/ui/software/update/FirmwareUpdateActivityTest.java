/*
 * Drives the firmware update screen under Robolectric against the inherited device and an update
 * server that serves a per-test copy of the sample firmware tree. It asserts dialogs, messages,
 * button states and the bytes that reach the device. setUp copies the tree and starts the server,
 * and tearDown stops it. Tests reach the screen as a user does, through home and then Settings,
 * and wait each time until the device has received a parameter list. open() sets the screen field
 * that view, message, string and click read, so it must run before them.
 */
package it.obridex.ROJPCSW1.ui.software.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.UpdateServer;

/** The firmware update screen as reached from Settings, with the stand-in device and update server. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateActivityTest extends DeviceTest {

    /**
     * Tests delete or overwrite files in this temporary copy, so each test starts from an
     * unchanged tree and the sample itself is never modified.
     */
    private Path folder;
    private UpdateServer server;
    /**
     * Set by open() or directly by a test; the view helpers all read it and cannot work before it
     * is set.
     */
    private FirmwareUpdateActivity screen;

    @Before
    public void setUp() throws Exception {
        // A copy of the sample folder, which the error cases change
        folder = Files.createTempDirectory("firmware");
        // A relative path, so it resolves against the working directory the tests run from.
        Path sample = new File("stubs/firmware").toPath();
        try (Stream<Path> files = Files.walk(sample)) {
            // A Stream cannot be used in for-each directly, so its iterator is wrapped as an
            // Iterable; this works because the loop consumes it only once.
            for (Path from : (Iterable<Path>) files::iterator) {
                if (Files.isRegularFile(from)) {
                    // Relativizing against the sample root keeps the subfolder layout, so
                    // stubs/firmware/PCSW1/1.5/x.bin is copied to folder/PCSW1/1.5/x.bin.
                    Path to = folder.resolve(sample.relativize(from).toString());
                    // Folders are skipped by the file check, so parents are created here first;
                    // createDirectories does nothing when they already exist.
                    Files.createDirectories(to.getParent());
                    Files.copy(from, to);
                }
            }
        }
        // The server serves the copy, so any change a test makes to it is what the app downloads.
        server = Host.startUpdateServer(folder.toFile());
    }

    @After
    public void tearDown() {
        // Runs after every test, including those that have already stopped the server to cause
        // connection errors.
        server.stop();
    }

    /** Waits until the app has sent the device a whole parameter list since the given count of fields. */
    private static void awaitSync(int before) {
        // Fails the test if the condition does not hold within 8000 ms.
        assertTrue(Host.runUntil(() -> {
            List<String> sent = device.getReceived();
            // Drops fields received before the call, so a list from an earlier sync cannot end the
            // wait.
            sent = sent.subList(before, sent.size());
            long params = sent.stream().filter(s -> s.startsWith("__SL_P_U05=")).count();
            // A whole list means at least one __SL_P_U05= field plus a __SL_P_U04= field whose
            // value equals that count, e.g. three U05 fields and U04=3.
            return params > 0 && sent.contains("__SL_P_U04=" + params);
        }, 8000));
    }

    /** As the user goes: the home screen syncs with the device, then its toolbar opens Settings, which syncs its list. */
    private ActivityController<SettingsActivity> syncedSettings() {
        // Counted before home starts, so the fields from its sync come after this index.
        int before = device.getReceived().size();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        awaitSync(before);
        // The click only records the intent to start Settings; the Settings activity is then built
        // from that recorded intent.
        assertTrue(home.get().findViewById(R.id.toolbar_settings).performClick());
        // Pausing home before Settings starts and stopping it afterwards follows the lifecycle
        // order of a real switch between activities.
        home.pause();
        // Recounted so that only the Settings sync can end the second wait.
        before = device.getReceived().size();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup();
        home.stop();
        awaitSync(before);
        return settings;
    }

    private FirmwareUpdateActivity open() {
        // Settings is paused as it would be when it starts the update screen, which is built here
        // without an intent, unlike on the onboarding path.
        syncedSettings().pause();
        screen = Robolectric.buildActivity(FirmwareUpdateActivity.class).setup().get();
        return screen;
    }

    private <T extends View> T view(int id) {
        // The cast to T is unchecked, so a wrong type fails with ClassCastException where the
        // caller assigns the result.
        return screen.findViewById(id);
    }

    private String message() {
        return ((TextView) view(R.id.firmware_update_message)).getText().toString();
    }

    private String string(int id) {
        return screen.getString(id);
    }

    /** Runs the action and waits for the dialog it shows. */
    private MaterialDialog dialogAfter(Runnable action) {
        // Taken before the action so that a dialog left over from an earlier step is not mistaken
        // for the new one.
        Dialog old = ShadowDialog.getLatestDialog();
        action.run();
        // Polls for a different dialog that is showing, because the dialog may appear only after
        // the action's work completes.
        assertTrue(Host.runUntil(() -> ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog().isShowing(), 8000));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(MaterialDialog dialog) {
        TextView content = dialog.getContentView();
        // Title and content are joined by "|", with empty content when the content view is missing
        // or not visible, e.g. "Machine version unknown|".
        return dialog.getTitleView().getText() + "|" + (content != null && content.getVisibility() == View.VISIBLE ? content.getText() : "");
    }

    private void click(int id) {
        View button = view(id);
        // performClick calls the listener even on a disabled view, so enabled is asserted first to
        // click only as a user could; false from performClick means no listener is set.
        assertTrue(button.isEnabled() && button.performClick());
    }

    /** Whether a network check has coloured the message's call to act. */
    private boolean highlighted() {
        CharSequence text = ((TextView) view(R.id.firmware_update_message)).getText();
        // Any ForegroundColorSpan anywhere in the message counts; text that is not Spanned gives
        // false.
        return text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class).length > 0;
    }

    /** The host reports the network; the internet check then unlocks the check buttons. */
    private void unlockChecks() {
        Host.networkUp();
        // The coloured message, which has to appear within 5000 ms, shows that the check has run.
        assertTrue(Host.runUntil(this::highlighted, 5000));
    }

    private MaterialDialog customCheck(String name) {
        // The first dialog asks for a code; its positive button leads to the result dialog, which
        // is returned.
        MaterialDialog input = dialogAfter(() -> click(R.id.firmware_update_custom_check));
        input.getInputEditText().setText(name);
        return dialogAfter(() -> input.getActionButton(DialogAction.POSITIVE).performClick());
    }

    private void write(String file, String content) throws Exception {
        // Replaces the file in the served copy, or creates it, whose parent folder must already
        // exist.
        Files.write(folder.resolve(file), content.getBytes(StandardCharsets.US_ASCII));
    }

    private byte[] sample(String file) throws Exception {
        // Reads from the 1.5 folder of the copy, so it reflects any change a test has written
        // there.
        return Files.readAllBytes(folder.resolve("PCSW1/1.5/" + file));
    }

    private byte[] uploaded(String file) throws Exception {
        // Reads the file the device stored under that name, so comparisons check what actually
        // reached the device.
        return Files.readAllBytes(new File(device.getUploadDir(), file).toPath());
    }

    @Test
    public void onboardingLeadsToTheVersionsAndLowBatteryClosesTheScreen() {
        ActivityController<SettingsActivity> settings = syncedSettings();
        assertTrue(settings.get().findViewById(R.id.settings_firmware_update_item).performClick());
        settings.pause();
        Intent next = shadowOf(settings.get()).getNextStartedActivity();
        ActivityController<OnboardFirmwareUpdateActivity> onboarding = Robolectric.buildActivity(OnboardFirmwareUpdateActivity.class, next).setup();
        OnboardFirmwareUpdateActivity onboard = onboarding.get();
        ViewPager pager = onboard.findViewById(R.id.onboard_container);
        View skip = onboard.findViewById(R.id.onboard_skip);
        // The onboarding has four pages, and a page's title is its message.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Connect the phone to the internet.", pager.getAdapter().getPageTitle(0));
        assertEquals(View.VISIBLE, skip.getVisibility());

        // Jumps to the last page without animation; skip hides only after the page change is
        // handled, hence the wait.
        pager.setCurrentItem(3, false);
        assertTrue(Host.runUntil(() -> skip.getVisibility() == View.GONE, 2000));
        assertEquals(View.GONE, onboard.findViewById(R.id.onboard_indicator).getVisibility());
        View start = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView()
                .findViewById(R.id.onboard_button_start);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        // The start button's intent is kept so the update screen can be built from it below.
        next = shadowOf(onboard).getNextStartedActivity();
        assertEquals(FirmwareUpdateActivity.class.getName(), next.getComponent().getClassName());
        // The system recreates the screen: the last page keeps its message and start button
        View last = onboarding.recreate().get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.onboard_container + ":3").getView();
        // The fragment is found by the tag FragmentPagerAdapter gives it, which the fragment
        // manager restores after recreation.
        assertEquals(pager.getAdapter().getPageTitle(3), ((TextView) last.findViewById(R.id.onboard_content_message)).getText().toString());
        assertEquals(View.VISIBLE, last.findViewById(R.id.onboard_button_start).getVisibility());

        screen = Robolectric.buildActivity(FirmwareUpdateActivity.class, next).setup().get();
        // Before any check, the message shows the device's reported versions and the PCSW1
        // download stays hidden.
        assertTrue(message().contains("Software (PCSW1): N.1.5\nFirmware (DMD): A.3.2"));
        assertEquals(View.INVISIBLE, view(R.id.firmware_update_pcsw1).getVisibility());

        // A sticky battery broadcast of 20 out of 100, below the 25 percent the dialog asks for,
        // is what a newly created screen reads.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 20).putExtra(BatteryManager.EXTRA_SCALE, 100);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        // A new screen is built inside the action so that it reads the low level at creation and
        // the helpers target it.
        MaterialDialog dialog = dialogAfter(() -> screen = Robolectric.buildActivity(FirmwareUpdateActivity.class).setup().get());
        assertEquals("Battery low|Charge the phone above 25 percent before updating.", text(dialog));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(screen.isFinishing());
        // Removed so the sticky low level does not stay behind.
        RuntimeEnvironment.getApplication().removeStickyBroadcast(battery);
    }

    @Test
    public void unsupportedVersionClosesTheScreen() {
        // With a firmware version the screen does not recognise, opening shows a title-only
        // dialog, and its button closes the screen.
        device.setFirmwareVersion("A.0.0");
        MaterialDialog dialog = dialogAfter(this::open);
        assertEquals("Machine version unknown|", text(dialog));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void checksOfferWhatTheCheckersAcceptAndReportFailures() throws Exception {
        device.setSoftwareVersion("N.1.6");
        // The device already runs the versions offered by 1.6, so the plain check finds nothing
        // newer.
        device.setFirmwareVersion("A.3.4");
        open();
        unlockChecks();
        View pcs = view(R.id.firmware_update_pcsw1);
        View dmd = view(R.id.firmware_update_dmd);

        // The device runs what 1.6/version.html offers
        assertEquals("Up to date|There is no newer version.", text(dialogAfter(() -> click(R.id.firmware_update_check))));
        // Without an update, the PCSW1 download stays hidden.
        assertEquals(View.INVISIBLE, pcs.getVisibility());

        // A customer build: a new PCS, no DMD
        assertEquals("Update available|Software (PCSW1): 1.7\n", text(customCheck("ACME")));
        // A code's result shows only the download buttons for the images it offers.
        assertEquals(View.VISIBLE, pcs.getVisibility());
        assertEquals(View.INVISIBLE, dmd.getVisibility());

        // Each code entered through the input dialog leads to its own result dialog.
        assertEquals("New app needed|The machine software is newer than this app. Update the app or reset the machine software.",
                text(customCheck("NEXT")));
        assertEquals("Code not found|No update has this code.", text(customCheck("NOPE")));

        // Without the version file, the plain check ends in a dialog different from "Up to date".
        Files.delete(folder.resolve("PCSW1/1.6/version.html"));
        assertEquals("No update found|", text(dialogAfter(() -> click(R.id.firmware_update_check))));
        // With the server stopped, the same check becomes a connection error; tearDown still stops
        // it again.
        server.stop();
        assertEquals("Connection error|The update server could not be reached.",
                text(dialogAfter(() -> click(R.id.firmware_update_check))));
    }

    @Test
    public void downloadErrorsRestoreTheChoice() throws Exception {
        // With the device's versions unchanged, the check offers both the PCSW1 and the DMD
        // download.
        open();
        unlockChecks();
        dialogAfter(() -> click(R.id.firmware_update_check)).dismiss();
        View pcs = view(R.id.firmware_update_pcsw1);
        assertEquals(View.VISIBLE, pcs.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.firmware_update_dmd).getVisibility());

        // The device boots N: the pair of images, of which the recovery one is missing
        Files.delete(folder.resolve("PCSW1/1.5/R_PCSW1_R_1_6.bin"));
        // After the failure the message goes back to the selection prompt, and the button stays
        // offered for another try.
        assertEquals("Download failed|File not found.", text(dialogAfter(() -> click(R.id.firmware_update_pcsw1))));
        assertEquals(string(R.string.update_select_update), message());
        assertEquals(View.VISIBLE, pcs.getVisibility());

        // An MD5 file that does not match the image makes the DMD download fail its checksum.
        write("PCSW1/1.5/A_DMDW_A_3_4.mot.md5", "0123456789abcdef0123456789abcdef");
        assertEquals("Download failed|The file is damaged (MD5 mismatch).", text(dialogAfter(() -> click(R.id.firmware_update_dmd))));

        server.stop();
        // Stopping the server turns the next download into a network error.
        assertEquals("Download failed|Network error.", text(dialogAfter(() -> click(R.id.firmware_update_pcsw1))));
    }

    /** Checks, downloads with the given button and waits until the device's network check unlocks Start. */
    private void downloaded(int button) {
        open();
        unlockChecks();
        dialogAfter(() -> click(R.id.firmware_update_check)).dismiss();
        // Clicks the chosen download button after the check dialog is dismissed.
        click(button);
        // Waits up to 8000 ms for both the download-complete message and the colour from the
        // network check that follows it.
        assertTrue(Host.runUntil(() -> message().startsWith(string(R.string.update_download_complete)) && highlighted(), 8000));
        // The check button is relabelled, so after a download the same button starts the upload.
        assertEquals(string(R.string.update_start_update), ((Button) view(R.id.firmware_update_check)).getText().toString());
    }

    private void startUpload() {
        // The click listener takes one click per run of the main looper
        Host.runUntil(() -> false, 100);
        click(R.id.firmware_update_check);
    }

    private boolean messageIs(int first, int second) {
        // Two string resources joined by a newline, e.g. the completed line followed by the end
        // line.
        return message().equals(string(first) + "\n" + string(second));
    }

    @Test
    public void uploadsTheSingleImageWithResendAfterAMismatch() throws Exception {
        // Software starting with A takes a single image, which is stored as mcuimg0.bin.
        device.setSoftwareVersion("A.1.5");
        downloaded(R.id.firmware_update_pcsw1);
        // The device comes up 100 bytes short on the next upload, so the byte counts disagree.
        device.dropBytes(100);
        MaterialDialog mismatch = dialogAfter(this::startUpload);
        assertEquals("Upload error|The machine received a different number of bytes. Retry?", text(mismatch));
        ProgressBar progress = view(R.id.firmware_update_progress);
        // Progress is hidden while the retry dialog waits.
        assertEquals(View.INVISIBLE, progress.getVisibility());

        // Retry sends the image again, which then matches the sample byte for byte.
        mismatch.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(Host.runUntil(() -> messageIs(R.string.update_pcs_completed, R.string.update_end), 8000));
        assertEquals(100, progress.getProgress());
        assertArrayEquals(sample("A_PCSW1_A_1_6.bin"), uploaded("mcuimg0.bin"));
        assertEquals("A.1.6", device.getSoftwareVersion());

        // The device closes the connection
        MaterialDialog closed = dialogAfter(device::closeConnections);
        // Closing the device's connections after the upload is reported in its own dialog.
        assertEquals("Connection closed|The upload connection to the machine closed.", text(closed));
    }

    @Test
    public void deviceErrorEndsTheUpload() {
        device.setSoftwareVersion("A.1.5");
        downloaded(R.id.firmware_update_pcsw1);
        // The device answers the upload with error 3, which the dialog shows, and the message
        // switches to the server-error end text.
        device.failWith(3);
        assertEquals("Machine error|Machine error 3.", text(dialogAfter(this::startUpload)));
        assertEquals(string(R.string.update_server_error_end), message());
    }

    @Test
    public void uploadsTheNormalThenTheRecoveryImage() throws Exception {
        // The device's unchanged N software takes two images: mcu_normal.bin first, then
        // mcu_recovery.bin after the device restarts.
        downloaded(R.id.firmware_update_pcsw1);
        startUpload();
        Button start = view(R.id.firmware_update_check);
        assertTrue(Host.runUntil(() -> messageIs(R.string.update_pcs_completed, R.string.update_end_first_part), 8000));
        assertArrayEquals(sample("N_PCSW1_N_1_6.bin"), uploaded("mcu_normal.bin"));
        // Start stays disabled between the two parts until the network comes back.
        assertFalse(start.isEnabled());

        // The device restarts on the new image; the phone's network comes back
        Host.networkUp();
        assertTrue(Host.runUntil(start::isEnabled, 5000));
        startUpload();
        assertTrue(Host.runUntil(() -> messageIs(R.string.update_pcs_completed, R.string.update_end), 10000));
        assertArrayEquals(sample("R_PCSW1_R_1_6.bin"), uploaded("mcu_recovery.bin"));
        // Only after the recovery image does the device report the new software version.
        assertEquals("N.1.6", device.getSoftwareVersion());
    }

    @Test
    public void uploadsTheDmdFileInParts() throws Exception {
        // A file of two parts (28800 bytes and the rest) after its header line
        String mot = new String(sample("A_DMDW_A_3_4.mot"), StandardCharsets.US_ASCII);
        // body is the index just past the first CRLF, so substring(0, body) is the header line
        // with its line end.
        int body = mot.indexOf("\r\n") + 2;
        // Thirteen copies of the body after the header make the file long enough to be sent in
        // parts.
        String data = String.join("", java.util.Collections.nCopies(13, mot.substring(body)));
        write("PCSW1/1.5/A_DMDW_A_3_4.mot", mot.substring(0, body) + data);

        downloaded(R.id.firmware_update_dmd);
        startUpload();
        assertTrue(Host.runUntil(() -> messageIs(R.string.update_info_37, R.string.update_end), 10000));
        assertEquals(100, ((ProgressBar) view(R.id.firmware_update_progress)).getProgress());
        // The device stores only the data after the header line, and it must equal the repeated
        // body exactly.
        assertEquals(data, new String(uploaded("A_DMDW_A_3_4.mot"), StandardCharsets.US_ASCII));
        assertEquals("A.3.4", device.getFirmwareVersion());
    }
}
