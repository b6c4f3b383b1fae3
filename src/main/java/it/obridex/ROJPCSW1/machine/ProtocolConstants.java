/*
 * Groups three fixed string arrays as public static constants: a two-item setting pair, twelve
 * 0x-prefixed hexadecimal strings and three fallback values.
 */
package it.obridex.ROJPCSW1.machine;

public class ProtocolConstants {
    public static final String[] settingPairs = new String[]{"250", "normal"};

    public static final String[] registerAddresses = new String[]{
            "0x5A0",
            "0x60",
            "0x40",
            "0x80",
            "0x23",
            "0x27",
            "0x2B",
            "0x2F",
            "0x43",
            "0x47",
            "0x4B",
            "0x4F"
    };

    public static final String[] fallbackValues = new String[]{"0x720", "0x7F", "no"};
}
