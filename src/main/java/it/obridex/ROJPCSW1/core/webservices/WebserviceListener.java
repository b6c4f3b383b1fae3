/*
 * Callbacks through which server data reaches its implementers: link state, speed alarms, firmware
 * and version loads, and one callback per machine parameter. Parameter callbacks are named by
 * parameterFormat, an implicitly static final constant. For example,
 * String.format(parameterFormat, "TotalHa") gives onTotalHaUpdate, so a parameter name maps to its
 * method name.
 */
package it.obridex.ROJPCSW1.core.webservices;

import it.obridex.ROJPCSW1.alarm.AlarmLevel;
import it.obridex.ROJPCSW1.model2.BootResult;

import org.json.JSONObject;

public interface WebserviceListener {

    // Format of the parameter callback names, e.g. onDensityUpdate
    String parameterFormat = "on%sUpdate";

    /**
     * The only callback that returns a value. The implementer gets the previous indicator state
     * and the retry count and returns the state to show next.
     */
    IndicatorState onWifiLinkChange(IndicatorState previousState, int retryCount);

    void onSpeedStatusUpdate(AlarmLevel alarmLevel, double maxSpeedKmh);

    void onServerFirmwareStatusLoad(BootResult bootResult);

    /**
     * Takes no parameters. WebserviceActivity leaves it abstract, so each concrete activity must
     * handle a lost server connection.
     */
    void onServerConnectionLost();

    void onServerVersionLoad();

    /**
     * Parameter callbacks share one signature: whether the machine is on, the value read and the
     * parameter's raw JSON.
     */
    void onDensityUpdate(boolean on, int value, JSONObject jsonObject);

    /**
     * Like every parameter callback below, it takes the same arguments as onDensityUpdate. Eight
     * of them recur in WebserviceView with identical signatures.
     */
    void onLCFUpdate(boolean on, int value, JSONObject jsonObject);

    void onTorqueUpdate(boolean on, int value, JSONObject jsonObject);

    void onTractorSpeedUpdate(boolean on, int value, JSONObject jsonObject);

    void onSpeedSensorUpdate(boolean on, int value, JSONObject jsonObject);

    void onPulse100mUpdate(boolean on, int value, JSONObject jsonObject);

    void onDiskHolesUpdate(boolean on, int value, JSONObject jsonObject);

    void onGearRatioUpdate(boolean on, int value, JSONObject jsonObject);

    void onCapacityUpdate(boolean on, int value, JSONObject jsonObject);

    void onPrefillModeUpdate(boolean on, int value, JSONObject jsonObject);

    void onBatteryVoltageUpdate(boolean on, int value, JSONObject jsonObject);

    void onTimePrefillUpdate(boolean on, int value, JSONObject jsonObject);

    void onSpeedSelectionUpdate(boolean on, int value, JSONObject jsonObject);

    void onSpeedSetPointUpdate(boolean on, int value, JSONObject jsonObject);

    void onSpeedPrefillUpdate(boolean on, int value, JSONObject jsonObject);

    void onSmPrefillStatusUpdate(boolean on, int value, JSONObject jsonObject);

    void onCapacityCalibStatusUpdate(boolean on, int value, JSONObject jsonObject);

    void onNewCapacityCalibUpdate(boolean on, int value, JSONObject jsonObject);

    void onMachineWidthUpdate(boolean on, int value, JSONObject jsonObject);

    void onSeedFor100mtUpdate(boolean on, int value, JSONObject jsonObject);

    /**
     * Distinct from onQuantityUpdate further down even though both share a signature, so
     * implementers must handle each one separately.
     */
    void onQuantityGramsUpdate(boolean on, int value, JSONObject jsonObject);

    void onButtonPrefillPressUpdate(boolean on, int value, JSONObject jsonObject);

    void onModeSelectionUpdate(boolean on, int value, JSONObject jsonObject);

    void onTestActivationUpdate(boolean on, int value, JSONObject jsonObject);

    void onResetStatisticUpdate(boolean on, int value, JSONObject jsonObject);

    void onTotalHaUpdate(boolean on, int value, JSONObject jsonObject);

    void onTotalFertilizerUpdate(boolean on, int value, JSONObject jsonObject);

    void onTrolleyModeUpdate(boolean on, int value, JSONObject jsonObject);

    void onTrolleyStatusUpdate(boolean on, int value, JSONObject jsonObject);

    void onDriveErrorUpdate(boolean on, int value, JSONObject jsonObject);

    void onSeedWeightCapacityCalibUpdate(boolean on, int value, JSONObject jsonObject);

    void onMotorSpeedUpdate(boolean on, int value, JSONObject jsonObject);

    /**
     * Separate from onQuantityGramsUpdate; WebserviceActivity gives this one an empty default but
     * not the grams variant.
     */
    void onQuantityUpdate(boolean on, int value, JSONObject jsonObject);

    /**
     * CAN parameter updates carry the CAN net id and the alarm and warning counters instead of a
     * JSON payload.
     */
    void onCanParameterUpdate(boolean on, int canNetId, int alarmCount, int warningCount);
}
