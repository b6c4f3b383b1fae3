package it.obridex.ROJPCSW1.alarm;

import java.util.Arrays;
import java.util.Collections;

public class Alarm {

    private double factor;
    public double loadRatio;
    private double maxSpeed, normalLimit;
    public AlarmLevel level;

    public Alarm() {
        loadRatio = 0.0;
        normalLimit = 0.0;
        factor = 0.0;
        level = AlarmLevel.normal;
        maxSpeed = 277.78;
    }

    public void setFactor(double factor){
        this.factor = factor;
    }

    public void setNormalLimit(double limit){
        this.normalLimit = limit;
    }

    public void setMaxSpeed(double maxSpeed) { this.maxSpeed = maxSpeed; }

    public void updateLevel(double ratio){
        // Ratios outside (1, 500000), or a factor that is not positive, leave loadRatio and level
        // unchanged.
        if (1 < ratio && ratio < 500000 && factor > 0){
            // speedLimit is capped at 16*maxSpeed, so loadRatio never exceeds 16.
            double speedLimit = Collections.min(Arrays.asList(ratio*4500/factor, maxSpeed*16));
            loadRatio = speedLimit/maxSpeed;
            // The level is normal when normalLimit is below speedLimit and warning when it is
            // within 8% above it. For example, speedLimit 100 with normalLimit 105 gives warning
            // because 105 < 108. Anything higher is error.
            level = (normalLimit < speedLimit) ? AlarmLevel.normal :
                    (normalLimit < speedLimit*1.08 ) ? AlarmLevel.warning : AlarmLevel.error;
        }
    }
}
