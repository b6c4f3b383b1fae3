/*
 * States an indicator can take; onWifiLinkChange returns one of them.
 */
package it.obridex.ROJPCSW1.core.webservices;

public enum IndicatorState {
    on, blink, off, stop;
}
