/*
 * Data sources with integer values, sensor 0 and simulated 1; fromValue returns null for any other
 * number.
 */
package it.obridex.ROJPCSW1.model2;

public enum DataSource implements HasValue {
    sensor(0),
    simulated(1);

    private int value;

    DataSource(int value) {
        this.value = value;
    }

    public static DataSource fromValue(int value) {

        for (DataSource current : DataSource.values()) {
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
     * Picks by position, sensor from index 0 and simulated from index 1, so the array needs at
     * least two entries.
     */
    public String select(String[] values) {
        switch (this) {

            case sensor:
                return values[0];
            case simulated:
                return values[1];
            default:
                return null;

        }
    }


}
