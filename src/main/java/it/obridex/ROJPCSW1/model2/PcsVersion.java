package it.obridex.ROJPCSW1.model2;

/**
 * The PCS software version "M.m", e.g. "1.5". Parsing, ordering, equality and the text form are
 * those of VersionNumber.
 */
public final class PcsVersion implements Comparable<PcsVersion> {

    private final VersionNumber number;

    public PcsVersion(String value) {
        number = new VersionNumber(value);
    }

    @Override
    public int compareTo(PcsVersion pcsVersion) {
        return number.compareTo(pcsVersion.number);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PcsVersion that = (PcsVersion) o;

        return number.equals(that.number);
    }

    @Override
    public int hashCode() {
        return number.hashCode();
    }

    /**
     * "M.m" with ASCII digits, as used for file and directory names.
     */
    @Override
    public String toString() {
        return number.toString();
    }
}
