/*
 * Builds a firmware image file name from the PCS version, with the boot type's code appearing
 * twice.
 */
package app.firmware.download.naming;

import it.obridex.ROJPCSW1.model2.BootType;
import it.obridex.ROJPCSW1.model2.PcsVersion;

import java.util.Locale;

public class FirmwareFileNamer {

    private BootType bootType;

    public FirmwareFileNamer(BootType bootType) {
        this.bootType = bootType;
    }

    public String fileName(PcsVersion pcsVersion) {
        String versionAsFileName = pcsVersion.toString().replace('.', '_');

        // %1$s repeats the boot type code; with code X and version text 1.2, the name is
        // X_PCSW1_X_1_2.bin.
        return String.format(Locale.US, "%1$s_PCSW1_%1$s_%2$s.bin", bootType.getCode(), versionAsFileName);
    }
}
