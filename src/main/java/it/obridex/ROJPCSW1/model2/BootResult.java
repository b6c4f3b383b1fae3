/*
 * Pairs an optional boot mode with an optional CRC result and derives from them which firmware
 * type, if any, recovery needs.
 */
package it.obridex.ROJPCSW1.model2;

import app.firmware.FirmwareType;

public final class BootResult {
    private BootMode mode;
    private CrcResult crcResult;

    private BootResult(BootMode mode, CrcResult crcResult) {
        this.mode = mode;
        this.crcResult = crcResult;
    }

    public static BootResult of(BootMode mode, CrcResult crcResult) {
        return new BootResult(mode, crcResult);
    }

    public static BootResult empty() {
        return new BootResult(null, null);
    }

    public FirmwareType getRecoveryType() {

        // The mode is checked first, so recovery mode with CRC_KO still gives normal firmware. A
        // non-ok CRC gives recovery firmware only when the mode is normal or null, and empty()
        // gives null.
        if (mode != null && !mode.equals(BootMode.normal)) {
            return FirmwareType.normal;
        } else if (crcResult != null && !crcResult.equals(CrcResult.ok)) {
            return FirmwareType.recovery;
        } else {
            return null;
        }

    }

    public boolean requiresRecovery() {
        return getRecoveryType() != null;
    }
}
