package it.obridex.ROJPCSW1.alarm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AlarmTest {

    private static void check(Alarm alarm, AlarmLevel level, double maxSpeedKmh) {
        assertEquals(level, alarm.level);
        assertEquals(maxSpeedKmh, alarm.maxSpeedKmh, 1e-9);
    }

    @Test
    public void levelComparesTractorSpeedWithTheLimitFromRatioAndGear() {
        Alarm alarm = new Alarm();
        alarm.setSpeedFactor(10);
        alarm.setTractorSpeed(200);
        // No gear ratio yet: nothing is computed
        alarm.updateLevel(100);
        check(alarm, AlarmLevel.normal, 0);

        // A gear ratio of 4500 makes the limit equal to the ratio: 100, maximum speed 10.0
        alarm.setGearRatio(4500);
        alarm.setTractorSpeed(99.9);
        alarm.updateLevel(100);
        check(alarm, AlarmLevel.normal, 10);
        alarm.setTractorSpeed(100);
        alarm.updateLevel(100);
        check(alarm, AlarmLevel.warning, 10);
        alarm.setTractorSpeed(107.9);
        alarm.updateLevel(100);
        check(alarm, AlarmLevel.warning, 10);
        alarm.setTractorSpeed(108.1);
        alarm.updateLevel(100);
        check(alarm, AlarmLevel.error, 10);

        // Ratios outside (1, 500000) leave the level as it is
        alarm.updateLevel(1);
        alarm.updateLevel(500000);
        check(alarm, AlarmLevel.error, 10);

        // The limit is capped at 16 times the speed factor
        alarm.updateLevel(1000);
        check(alarm, AlarmLevel.normal, 16);
    }
}
