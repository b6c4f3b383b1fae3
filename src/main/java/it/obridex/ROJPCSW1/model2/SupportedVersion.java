/*
 * Fixed protocol versions used as minimums. Each is built once from its string when the enum
 * loads, and they are declared in ascending order.
 */
package it.obridex.ROJPCSW1.model2;

public enum SupportedVersion {
    A_0_0(new ProtocolVersion("A.0.0")),
    A_2_2(new ProtocolVersion("A.2.2")),
    A_2_6(new ProtocolVersion("A.2.6")),
    A_3_2(new ProtocolVersion("A.3.2")),
    A_4_0(new ProtocolVersion("A.4.0"));

    private ProtocolVersion version;

    SupportedVersion(ProtocolVersion version) {
        this.version = version;
    }

    public ProtocolVersion getVersion() {
        return version;
    }
}
