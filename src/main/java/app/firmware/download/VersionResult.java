/*
 * Carries the outcome of fetchVersion: on success a VersionInfo holding the PCS version and the
 * optional DMD version, otherwise a VersionError telling whether the request failed or the page
 * was unusable.
 */
package app.firmware.download;

import it.obridex.ROJPCSW1.model2.PcsVersion;
import it.obridex.ROJPCSW1.model2.VersionNumber;

public class VersionResult {

    public static class VersionInfo {

        private PcsVersion pcsVersion;
        private VersionNumber dmdVersion;

        public VersionInfo(PcsVersion pcsVersion, VersionNumber dmdVersion) {
            this.pcsVersion = pcsVersion;
            this.dmdVersion = dmdVersion;
        }

        /**
         * This is null when the version page had no DMD element or its text was not a valid
         * version.
         */
        public VersionNumber getDmdVersion() {
            return dmdVersion;
        }

        public PcsVersion getPcsVersion() {
            return pcsVersion;
        }

    }

    public enum VersionError {
        network,
        parsing
    }

    private VersionInfo info;
    private VersionError error;

    VersionResult(VersionInfo info, VersionError error) {
        this.info = info;
        this.error = error;
    }

    public VersionError getError() {
        return error;
    }

    public VersionInfo getInfo() {
        return info;
    }

    /**
     * True only for a successful fetch, where error is null.
     */
    public boolean hasInfo() {
        return (info != null);
    }
}
