/*
 * Boot modes keyed by a display label. toString returns that label, so fromLabel(mode.toString())
 * gives back the same mode, and an unmatched or null label gives null.
 */
package it.obridex.ROJPCSW1.model2;

public enum BootMode {
    normal("Normal"),
    recovery("Recovery");

    private String label;

    BootMode(String label) {
        this.label = label;
    }

    public static BootMode fromLabel(String label) {
        for (BootMode mode : BootMode.values()) {
            if (mode.label.equals(label)) {
                return mode;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return label;
    }
}
