/*
 * Checks how the firmware file namers build names from a version and a boot type, and how the
 * normal, customer and recovery URL factories place those names, their .md5 siblings and
 * version.html under one base URL.
 */
package app.firmware.download.url;

import static org.junit.Assert.assertEquals;

import app.firmware.download.naming.DmdFileNamer;
import app.firmware.download.naming.FirmwareFileNamer;

import it.obridex.ROJPCSW1.model2.BootType;
import it.obridex.ROJPCSW1.model2.FirmwareVersion;
import it.obridex.ROJPCSW1.model2.PcsVersion;
import it.obridex.ROJPCSW1.model2.VersionNumber;

import java.net.URL;

import org.junit.Test;

/** The update server's layout: a folder per device version, customer and recovery, and the file names in it. */
public class UrlFactoryTest {

    @Test
    public void foldersAndFileNames() throws Exception {
        URL base = new URL("http://127.0.0.1:8082/firmware/PCSW1/");
        FirmwareVersion device = new FirmwareVersion("N.1.5");
        // For PCS 1.6 the normal namer gives N_PCSW1_N_1_6.bin: the boot type sets the letter in
        // both places and the version's dot becomes an underscore.
        String pcs = new FirmwareFileNamer(BootType.normal).fileName(new PcsVersion("1.6"));
        assertEquals("N_PCSW1_N_1_6.bin", pcs);
        assertEquals("R_PCSW1_R_1_6.bin", new FirmwareFileNamer(BootType.recovery).fileName(new PcsVersion("1.6")));
        // A two-digit minor stays whole, so 1.12 gives 1_12, and notRecoverable uses the letter A.
        assertEquals("A_PCSW1_A_1_12.bin", new FirmwareFileNamer(BootType.notRecoverable).fileName(new PcsVersion("1.12")));
        assertEquals("A_DMDW_A_3_4.mot", new DmdFileNamer().fileName(new VersionNumber("3.4")));

        NormalUrlFactory normal = new NormalUrlFactory(base, device);
        // The device version N.1.5 supplies the folder 1.5 without its letter. Below, the recovery
        // factory appends _REC to that folder, and the customer factory uses CUST_ plus the
        // customer name in its place.
        assertEquals("http://127.0.0.1:8082/firmware/PCSW1/1.5/version.html", normal.versionUrl().toString());
        assertEquals("http://127.0.0.1:8082/firmware/PCSW1/1.5/N_PCSW1_N_1_6.bin", normal.fileUrl(pcs).toString());
        assertEquals("http://127.0.0.1:8082/firmware/PCSW1/1.5/N_PCSW1_N_1_6.bin.md5", normal.md5Url(pcs).toString());

        CustomerUrlFactory customer = new CustomerUrlFactory(base, "ACME");
        assertEquals("http://127.0.0.1:8082/firmware/PCSW1/CUST_ACME/version.html", customer.versionUrl().toString());
        assertEquals("http://127.0.0.1:8082/firmware/PCSW1/CUST_ACME/x.bin.md5", customer.md5Url("x.bin").toString());

        RecoveryUrlFactory recovery = new RecoveryUrlFactory(base, device);
        assertEquals("http://127.0.0.1:8082/firmware/PCSW1/1.5_REC/N_PCSW1_N_1_5.bin", recovery.fileUrl("N_PCSW1_N_1_5.bin").toString());
        assertEquals("http://127.0.0.1:8082/firmware/PCSW1/1.5_REC/y.mot.md5", recovery.md5Url("y.mot").toString());
    }
}
