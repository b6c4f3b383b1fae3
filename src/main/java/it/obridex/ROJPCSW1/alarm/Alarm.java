package it.obridex.ROJPCSW1.alarm;

import java.util.Arrays;
import java.util.Collections;

public class Alarm {

    private double gearRatio;
    public double maxSpeedKmh;
    private double speedFactor, tractorSpeed;
    public AlarmLevel level;

    public Alarm() {
        maxSpeedKmh = 0.0;
        tractorSpeed = 0.0;
        gearRatio = 0.0;
        level = AlarmLevel.normal;
        speedFactor = 277.78;
    }

    public void setGearRatio(double gearRatio){
        this.gearRatio = gearRatio;
    }

    public void setTractorSpeed(double speed){
        this.tractorSpeed = speed;
    }

    public void setSpeedFactor(double speedFactor) { this.speedFactor = speedFactor; }

    public void updateLevel(double ratio){
        // Ratios outside (1, 500000), or a gear ratio that is not positive, leave maxSpeedKmh
        // and level unchanged.
        if (1 < ratio && ratio < 500000 && gearRatio > 0){
            // speedLimit is capped at 16*speedFactor, so maxSpeedKmh never exceeds 16.
            double speedLimit = Collections.min(Arrays.asList(ratio*4500/gearRatio, speedFactor*16));
            maxSpeedKmh = speedLimit/speedFactor;
            // The level is normal when tractorSpeed is below speedLimit and warning when it is
            // within 8% above it. For example, speedLimit 100 with tractorSpeed 105 gives warning
            // because 105 < 108. Anything higher is error.
            level = (tractorSpeed < speedLimit) ? AlarmLevel.normal :
                    (tractorSpeed < speedLimit*1.08 ) ? AlarmLevel.warning : AlarmLevel.error;
        }
    }
}
