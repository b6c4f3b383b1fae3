/*
 * Reads the current battery charge as a fraction. It passes a null receiver to registerReceiver,
 * which returns the last sticky ACTION_BATTERY_CHANGED intent without registering anything.
 */
package it.obridex.ROJPCSW1.ui.support;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryLevelReader {

    private Context context;

    public BatteryLevelReader(Context context){
        this.context = context;
    }

    /**
     * @return battery level between 0.0 and 1.0
     */
    public float getBatteryLevel(){
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.registerReceiver(null, ifilter);

        // With no battery intent available, the level is reported as full.
        if(batteryStatus==null)
            return 1;

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // The float cast avoids integer division. A level of 50 on a scale of 100 gives 0.5 rather
        // than 0.
        return (float)level / scale;
    }

}
