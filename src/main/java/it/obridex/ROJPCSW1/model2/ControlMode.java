/*
 * Control modes carrying the integer values 0 to 2. fromValue looks a mode up by value and returns
 * null when none matches.
 */
package it.obridex.ROJPCSW1.model2;

public enum ControlMode implements HasValue {
    none(0),
    normal(1),
    automatic(2);


    private int value;

    ControlMode(int value) {
        this.value = value;
    }

    public static ControlMode fromValue(int value) {

        for (ControlMode current : ControlMode.values()) {
            if (current.getValue() == value) {
                return current;
            }
        }
        return null;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * Picks by position: none takes index 0, normal 1 and automatic 2, so automatic needs an array
     * of at least three entries.
     */
    public String select(String[] values) {
        switch (this) {

            case none:
                return values[0];
            case normal:
                return values[1];
            case automatic:
                return values[2];
            default:
                return null;

        }
    }


}
