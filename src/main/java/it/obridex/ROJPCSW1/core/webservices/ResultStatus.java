/*
 * Outcome severity; declaration order gives ok the lowest ordinal and error the highest.
 */
package it.obridex.ROJPCSW1.core.webservices;

public enum ResultStatus {
    ok,
    warning,
    error;
}
