/*
 * Receives labelled integer values from calculators and reports whether it is active.
 */
package it.obridex.ROJPCSW1.calc;

public interface CalcHost {
    void setValue(String label, int value);
    boolean isActive();
}
