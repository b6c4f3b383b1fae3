/*
 * Fetches firmware from a local update server that serves a temporary folder, using the fetcher
 * that ComponentFactory builds for an Activity. One fetch must yield both the normal and the
 * recovery image, or else a single error. The same fetcher is reused for four fetches while files
 * are added and deleted and the server is stopped, so each assertion relies on the state the
 * earlier steps leave behind.
 */
package app.firmware.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.firmware.download.DownloadResult.DownloadError;
import app.firmware.download.url.NormalUrlFactory;

import it.obridex.ROJPCSW1.Host;
import it.obridex.ROJPCSW1.model2.FirmwareVersion;
import it.obridex.ROJPCSW1.model2.PcsVersion;
import it.obridex.ROJPCSW1.ui.support.ComponentFactory;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.UpdateServer;

/** The normal and recovery images fetched together from the stand-in update server, as the update screen wires the fetcher. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareFetcherTest {

    private DownloadPlan plan;

    private DownloadPlan fetch(FirmwareFetcher fetcher) {
        // Resetting plan first means the wait ends only on this call's callback; the test fails if
        // none arrives within the 5000 limit passed to runUntil.
        plan = null;
        fetcher.fetchFirmware(new PcsVersion("1.6"), result -> plan = result);
        assertTrue(Host.runUntil(() -> plan != null, 5000));
        return plan;
    }

    @Test
    public void pairOfImagesOrTheFirstError() throws Exception {
        // The 1.5 folder matches the device version N.1.5 given to NormalUrlFactory, and the
        // server is started two levels up so that PCSW1 sits at its root.
        Path folder = Files.createDirectories(Files.createTempDirectory("firmware").resolve("PCSW1/1.5"));
        Files.write(folder.resolve("N_PCSW1_N_1_6.bin"), "normal image".getBytes(StandardCharsets.US_ASCII));
        Files.write(folder.resolve("R_PCSW1_R_1_6.bin"), "recovery image".getBytes(StandardCharsets.US_ASCII));
        UpdateServer server = Host.startUpdateServer(folder.getParent().getParent().toFile());
        FirmwareFetcher fetcher = new ComponentFactory(Robolectric.buildActivity(Activity.class).get()).createFirmwareFetcher();
        fetcher.setUrlFactory(new NormalUrlFactory(new URL(server.getFirmwareUrl()), new FirmwareVersion("N.1.5")));

        DownloadPlan.ImagePair pair = fetch(fetcher).getFiles();
        assertEquals("normal image", new String(pair.normal, StandardCharsets.US_ASCII));
        assertEquals("recovery image", new String(pair.recovery, StandardCharsets.US_ASCII));

        // Adding a .md5 file beside the recovery image turns the result into md5NotMatching,
        // although the normal image is unchanged.
        Files.write(folder.resolve("R_PCSW1_R_1_6.bin.md5"), "00000000000000000000000000000000".getBytes(StandardCharsets.US_ASCII));
        assertEquals(DownloadError.md5NotMatching, fetch(fetcher).getError());
        // Both fail: the normal image's error counts
        Files.delete(folder.resolve("N_PCSW1_N_1_6.bin"));
        assertEquals(DownloadError.notFound, fetch(fetcher).getError());
        server.stop();
        // Once the server is stopped, the same fetcher reports networkConnection instead of the
        // file error.
        assertEquals(DownloadError.networkConnection, fetch(fetcher).getError());
    }
}
