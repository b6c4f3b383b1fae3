/*
 * Decides whether a firmware update may start. The device must report a software version and a PCS
 * version above A.0.0, and the phone battery must be at least a quarter full.
 */
package it.obridex.ROJPCSW1.ui.support;

import it.obridex.ROJPCSW1.model2.ProtocolVersion;
import it.obridex.ROJPCSW1.model2.SupportedVersion;
import it.obridex.ROJPCSW1.core.webservices.ServerWebservice;

public class UpdateChecker {

    BatteryLevelReader batteryReader;
    ServerWebservice device;

    public UpdateChecker(BatteryLevelReader batteryReader, ServerWebservice device){
        this.batteryReader = batteryReader;
        this.device = device;
    }

    public boolean isVersionSupported(){
       String  softwareVersion = device.getSoftwareVersion();

       // A null software version means the device has not reported one, so updates are refused.
       if(softwareVersion==null)
           return false;

        ProtocolVersion otaUpdateSupport = SupportedVersion.A_0_0.getVersion();
        ProtocolVersion  pcsVersion = device.getPcsVersion();
        // The comparison is strict, so a device exactly at A.0.0 is not supported.
        return (pcsVersion.compareTo(otaUpdateSupport)>0);
    }

    public boolean hasEnoughBattery(){
        // A level of exactly 0.25 passes and 0.24 fails. When no battery intent exists, the reader
        // returns 1, so the check passes.
        return batteryReader.getBatteryLevel()>=0.25f;
    }
}
