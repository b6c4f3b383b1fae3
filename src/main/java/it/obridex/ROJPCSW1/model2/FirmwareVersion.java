/*
 * Parses a three-part string such as "R.1.4" into a BootType from the leading letter and a
 * PcsVersion from the remaining "1.4". Equality and hashing combine both parts.
 */
package it.obridex.ROJPCSW1.model2;

public final class FirmwareVersion extends VersionParts {

    private PcsVersion version;
    private BootType bootType;

    public FirmwareVersion(String value) {
        super();
        version = new PcsVersion(getTail(value));
        // A string without exactly three dot-separated parts throws from VersionParts, and an
        // unknown leading letter throws from BootType.fromCode.
        bootType = BootType.fromCode(getHead(value));
    }

    public BootType getBootType() {
        return bootType;
    }

    public boolean hasVersion(PcsVersion version) {
        return this.version.equals(version);
    }

    public PcsVersion getVersion() {
        return version;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FirmwareVersion that = (FirmwareVersion) o;

        if (bootType != that.bootType) return false;
        return version != null ? version.equals(that.version) : that.version == null;

    }

    @Override
    public int hashCode() {
        int result = bootType != null ? bootType.hashCode() : 0;
        result = 31 * result + (version != null ? version.hashCode() : 0);
        return result;
    }
}
