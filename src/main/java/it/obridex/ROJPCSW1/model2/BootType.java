/*
 * Boot types keyed by a one-letter code, each tied to a firmware file name. FirmwareVersion
 * resolves the leading letter of its version string through fromCode.
 */
package it.obridex.ROJPCSW1.model2;

public enum BootType {
    notRecoverable("A"),
    normal("N"),
    recovery("R");

    private String code;

    BootType(String code) {
        this.code = code;
    }

    static BootType fromCode(String code) {
        for (BootType type : BootType.values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        // An unknown code throws instead of returning null, so a FirmwareVersion with a bad
        // leading letter cannot be built.
        throw new IllegalArgumentException("Not a valid Boot Type");
    }

    public String getFirmwareFile() {
        switch (this) {
            case normal:
                return "mcu_normal.bin";
            case recovery:
                return "mcu_recovery.bin";
            case notRecoverable:
                return "mcuimg0.bin";
            default:
                throw new IllegalStateException("Not a valid boot type");

        }
    }

    public String getCode() {
        return code;
    }
}
