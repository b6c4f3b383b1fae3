/*
 * Pushes one DoseSettings profile to the device as separate parameter writes: capacity, density,
 * prefill speed, then quantity. run pauses 500 ms after each of the first three writes, so it
 * blocks its thread for at least 1.5 seconds. How quantity is sent depends on the device's PCS
 * version. Subclasses supply onUploaded, which runs on the same thread after the last write.
 */
package it.obridex.ROJPCSW1.ui.profile.upload;

import android.os.SystemClock;

import it.obridex.ROJPCSW1.model2.ParameterId;
import it.obridex.ROJPCSW1.model2.ProtocolVersion;
import it.obridex.ROJPCSW1.model2.SupportedVersion;
import it.obridex.ROJPCSW1.core.webservices.ServerWebservice;
import it.obridex.ROJPCSW1.ui.profile.DoseSettings;

public abstract class SettingsUploadTask implements Runnable {

    private ServerWebservice device;
    private DoseSettings settings;

    public SettingsUploadTask(ServerWebservice device, DoseSettings settings){
        this.device = device;
        this.settings = settings;
    }

    public abstract void onUploaded();

    @Override
    public void run() {
        device.setValue(ParameterId.Capacity.toString(), settings.getCapacity());
        // The fixed pauses space the writes out. Every write happens in this order on the calling
        // thread.
        SystemClock.sleep(500);
        device.setValue(ParameterId.Density.toString(), settings.getDensity());
        SystemClock.sleep(500);
        device.setValue(ParameterId.SpeedPrefill.toString(), settings.getSpeedPrefill());
        SystemClock.sleep(500);

        ProtocolVersion minimumVersion = SupportedVersion.A_4_0.getVersion();
        // On A.4.0 or later, quantities of 1000 or more go to QuantityGrams and smaller ones to
        // Quantity. For example, 1500 is written as QuantityGrams 1500, and 999 as Quantity 999.
        if(device.getPcsVersion().isAtLeast(minimumVersion)){
            if(settings.getQuantity()>=1000)
                device.setValue(ParameterId.QuantityGrams.toString(), settings.getQuantity());
            else
                device.setValue(ParameterId.Quantity.toString(), settings.getQuantity());
        }else{
            // On older versions, values above 1000 are divided by 1000 with integer division, e.g.
            // 2500 becomes 2, while exactly 1000 is sent unchanged.
            int quantity = settings.getQuantity();
            if(quantity>1000)
                quantity = quantity/1000;
            device.setValue(ParameterId.Quantity.toString(), quantity);
        }

        // No result from setValue is checked here, so this callback runs once all writes have been
        // issued.
        onUploaded();
    }
}
