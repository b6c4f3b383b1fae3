/*
 * Accepts any version except one equal to the expected value, which it rejects as equal to the
 * current version.
 */
package app.firmware.version;

public class EqualityVersionChecker<T extends Comparable> implements VersionChecker<T> {

    private T expected;

    public EqualityVersionChecker(T expected) {
        this.expected = expected;
    }

    @Override
    public VersionCheckResult check(T version) {
        // equals is called on expected, so a null version is not equal and counts as compatible.
        if (expected.equals(version)) {
            return new VersionCheckResult(false, VersionCheckResult.Reason.equalToCurrentVersion);
        }

        return new VersionCheckResult(true, null);
    }

}
