/*
 * Decides whether a protocol version is acceptable. It must differ from the current version, be
 * strictly below the maximum, and the stored PCS version must be at least the minimum PCS version.
 * The checks run in that order, and the first one that fails sets the reason.
 */
package app.firmware.version;

import it.obridex.ROJPCSW1.model2.ProtocolVersion;

public class RangeVersionChecker implements VersionChecker<ProtocolVersion> {

    private ProtocolVersion currentVersion;
    /**
     * The PCS check uses only the values given to the constructor, so its result is the same for
     * every version passed to check.
     */
    private String pcsVersion;

    private ProtocolVersion maximumVersion;
    private String minimumPcsVersion;

    public RangeVersionChecker(ProtocolVersion currentVersion, String pcsVersion, ProtocolVersion maximumVersion, String minimumPcsVersion) {
        this.currentVersion = currentVersion;
        this.pcsVersion = pcsVersion;

        this.maximumVersion = maximumVersion;
        this.minimumPcsVersion = minimumPcsVersion;
    }

    @Override
    public VersionCheckResult check(ProtocolVersion version) {
        if (currentVersion.equals(version)) {
            return new VersionCheckResult(false, VersionCheckResult.Reason.equalToCurrentVersion);
        }

        // The comparison is strict, so a version equal to the maximum is rejected too.
        boolean lessThanMaxVersion = version.compareTo(maximumVersion) < 0;
        if (!lessThanMaxVersion) {
            return new VersionCheckResult(false, VersionCheckResult.Reason.greaterThanMaximumVersion);
        }

        // The boot type letters are compared as text, the version numbers after them by number.
        int pcsComparison = pcsVersion.split("\\.")[0].compareTo(minimumPcsVersion.split("\\.")[0]);
        // Only when the parts before the first dot are equal are the full strings compared as
        // ProtocolVersion values.
        if (pcsComparison == 0) {
            pcsComparison = new ProtocolVersion(pcsVersion).compareTo(new ProtocolVersion(minimumPcsVersion));
        }
        // A PCS version equal to the minimum passes; only a smaller one is rejected.
        boolean biggerThanMinPcsVersion = pcsComparison >= 0;
        if (!biggerThanMinPcsVersion) {
            return new VersionCheckResult(false, VersionCheckResult.Reason.lessThanMinimumPcsVersion);
        }

        return new VersionCheckResult(true, null);
    }
}
