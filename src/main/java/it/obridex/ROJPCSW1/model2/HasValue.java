/*
 * Integer value shared by ControlMode, DataSource and ProcessState.
 */
package it.obridex.ROJPCSW1.model2;

public interface HasValue {
    int getValue();
}
