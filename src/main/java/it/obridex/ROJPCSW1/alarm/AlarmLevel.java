/*
 * Three severities, ordered from normal through warning to error.
 */
package it.obridex.ROJPCSW1.alarm;

public enum AlarmLevel {
    normal,
    warning,
    error
}
