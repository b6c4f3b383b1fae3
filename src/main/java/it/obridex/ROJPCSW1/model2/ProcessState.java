/*
 * Process states with fixed integer values: start 1, end 3 and abort 5.
 */
package it.obridex.ROJPCSW1.model2;

public enum ProcessState implements HasValue {
    start(1),
    end(3),
    abort(5);

    private int value;

    ProcessState(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
