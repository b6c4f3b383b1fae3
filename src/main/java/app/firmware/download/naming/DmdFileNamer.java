/*
 * Builds the DMD image file name by turning the dots of the version text into underscores, so
 * version text 1.2 gives A_DMDW_A_1_2.mot.
 */
package app.firmware.download.naming;

import it.obridex.ROJPCSW1.model2.VersionNumber;

import java.util.Locale;

public class DmdFileNamer {

    public String fileName(VersionNumber dmdVersion) {
        String versionAsFileName = dmdVersion.toString().replace('.', '_');

        return String.format(Locale.US, "A_DMDW_A_%s.mot", versionAsFileName);
    }

}
