/*
 * Common contract for checks that accept or reject a candidate version.
 */
package app.firmware.version;

public interface VersionChecker<T extends Comparable> {
    VersionCheckResult check(T version);
}
