/*
 * Two-part major.minor number such as "2.6", parsed once and ordered through a single integer sort
 * key. Equality and hashing use major and minor directly.
 */
package it.obridex.ROJPCSW1.model2;

import java.util.Locale;

public final class VersionNumber implements Comparable<VersionNumber> {

    private final int major;
    private final int minor;

    public VersionNumber(String value) {
        super();
        // Surrounding whitespace is trimmed first. "2." splits into one part and "2.6.1" into
        // three, and both are rejected.
        String[] parts = value.trim().split("\\.");

        if (parts.length != 2) {
            throw new IllegalArgumentException("Invalid version format : Version number should have 2 components separated by dots");
        }

        try {
            major = Integer.parseInt(parts[0]);
            minor = Integer.parseInt(parts[1]);
        } catch (NumberFormatException e) {
            // Non-integer parts, including the empty first part from ".6", are rethrown as
            // IllegalArgumentException.
            throw new IllegalArgumentException("Invalid version format");
        }


    }


    private int sortKey() {
        // Example: 2.6 gives 2006 and 3.2 gives 3002. The order follows major, then minor, as long
        // as minor stays below 1000.
        return (major * 1_000) + minor;
    }

    @Override
    public int compareTo(VersionNumber versionNumber) {
        return Integer.compare(sortKey(), versionNumber.sortKey());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VersionNumber that = (VersionNumber) o;

        if (major != that.major) return false;
        return minor == that.minor;

    }

    @Override
    public int hashCode() {
        int result = major;
        result = 31 * result + minor;
        return result;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%d.%d", major, minor);
    }
}
