/*
 * Maps the two firmware kinds onto boot types, so callers can get the firmware file name that each
 * boot type reports.
 */
package app.firmware;

import it.obridex.ROJPCSW1.model2.BootType;

public enum FirmwareType {
    normal,
    recovery;

    public BootType toBootType() {
        switch (this) {
            case normal: return BootType.normal;
            case recovery: return BootType.recovery;
            // This branch is only reached if a constant is added to the enum without a case above.
            default: throw new IllegalStateException("No Boot Type available for this type of firmware");
        }
    }

    public String toBootName() {
        return toBootType().getFirmwareFile();
    }
}
