/*
 * Says whether a version is compatible and, if not, which check rejected it; reason is null for
 * every compatible result.
 */
package app.firmware.version;

public class VersionCheckResult {

    public enum Reason {
        equalToCurrentVersion,
        greaterThanMaximumVersion,
        lessThanMinimumPcsVersion
    }

    private boolean compatible;
    public Reason reason;

    VersionCheckResult(boolean compatible, Reason reason) {
        this.compatible = compatible;
        this.reason = reason;
    }

    public boolean isCompatible() {
        return compatible;
    }
}
