/*
 * Protocol version built from a three-part string such as "A.2.6". The leading letter is dropped
 * and only the trailing VersionNumber is kept, so ordering, equality and hashing ignore the
 * letter, and "B.2.6" equals "A.2.6".
 */
package it.obridex.ROJPCSW1.model2;

public final class ProtocolVersion extends VersionParts implements Comparable<ProtocolVersion> {

    private final VersionNumber number;

    public ProtocolVersion(String value) {
        super();

        if (value == null) {
            throw new IllegalArgumentException("value cannot be null");
        }

        // The placeholder "X.0.0" is parsed as "A.2.2", so it compares equal to
        // SupportedVersion.A_2_2.
        String valueToParse = isPlaceholder(value) ? "A.2.2" : value;
        number = new VersionNumber(getTail(valueToParse));
    }

    public ProtocolVersion(VersionNumber value) {
        super();
        number = value;
    }

    private boolean isPlaceholder(String value) {
        return value.equals("X.0.0");
    }

    @Override
    public int compareTo(ProtocolVersion protocolVersion) {
        return number.compareTo(protocolVersion.number);
    }

    public boolean matchesNumber(VersionNumber otherNumber) {
        return number.equals(otherNumber);
    }

    /**
     * Also true on equality; for example, 2.6 is at least 2.6.
     */
    public boolean isAtLeast(ProtocolVersion otherVersion) {
        return compareTo(otherVersion) >= 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProtocolVersion that = (ProtocolVersion) o;

        return number.equals(that.number);
    }

    @Override
    public int hashCode() {
        return number.hashCode();
    }
}
