/*
 * Holds the app's fixed ProtocolVersion as one shared constant.
 */
package it.obridex.ROJPCSW1.machine;

import it.obridex.ROJPCSW1.model2.ProtocolVersion;

public class AppVersion {
    public final static ProtocolVersion version = new ProtocolVersion("A.5.0");
}
