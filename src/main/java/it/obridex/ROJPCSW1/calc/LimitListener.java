/*
 * Receives the formatted seed value when it is clamped to a limit.
 */
package it.obridex.ROJPCSW1.calc;

public interface LimitListener {
    void onLowerLimit(String value);
    void onUpperLimit(String value);
}
