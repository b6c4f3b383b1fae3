package app.firmware.version;

import it.obridex.ROJPCSW1.model2.ProtocolVersion;

public class RangeVersionChecker implements VersionChecker<ProtocolVersion> {

    private ProtocolVersion currentVersion;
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

        boolean lessThanMaxVersion = version.compareTo(maximumVersion) < 0;
        if (!lessThanMaxVersion) {
            return new VersionCheckResult(false, VersionCheckResult.Reason.greaterThanMaximumVersion);
        }

        boolean biggerThanMinPcsVersion = pcsVersion.compareTo(minimumPcsVersion) >= 0;
        if (!biggerThanMinPcsVersion) {
            return new VersionCheckResult(false, VersionCheckResult.Reason.lessThanMinimumPcsVersion);
        }

        return new VersionCheckResult(true, null);
    }
}
