/*
 * CRC check outcomes keyed by a text code. toString returns that code, so
 * fromCode(result.toString()) round-trips, and an unmatched code gives null.
 */
package it.obridex.ROJPCSW1.model2;

public enum CrcResult {
    ok("CRC_OK"),
    ko("CRC_KO"),
    error("CRC_ERR"),
    unknownToken("Unknown Token");

    private String code;

    CrcResult(String code) {
        this.code = code;
    }

    public static CrcResult fromCode(String code) {
        for (CrcResult type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return code;
    }
}
