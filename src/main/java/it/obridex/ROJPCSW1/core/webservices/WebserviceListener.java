package it.obridex.ROJPCSW1.core.webservices;

import it.obridex.ROJPCSW1.alarm.AlarmLevel;
import it.obridex.ROJPCSW1.model2.BootResult;

import org.json.JSONObject;

/**
 * Parameter callback names are built from parameterFormat as strings, so renaming one breaks its
 * lookup.
 */
public interface WebserviceListener {

    // Format of the parameter callback names, e.g. onDensityUpdate
    String parameterFormat = "on%sUpdate";

    /**
     * Returns the indicator state to use next, given the previous state and the retry count.
     */
    IndicatorState onWifiLinkChange(IndicatorState previousState, int retryCount);

    void onSpeedStatusUpdate(AlarmLevel alarmLevel, double speedKmh);

    void onServerFirmwareStatusLoad(BootResult bootResult);

    void onServerConnectionLost();

    void onServerVersionLoad();

    /**
     * Parameter callbacks share one signature: the calibration flag, the parameter id and the raw
     * JSON.
     */
    void onDensityUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);

    void onLCFUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);

    void onTorqueUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);

    void onTractorSpeedUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);

    void onSpeedSensorUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);

    void onPulse100mUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);

    void onDiskHolesUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);

    void onGearRatioUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);

    void onCapacityUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);

    void onPrefillModeUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);

    void onBatteryVoltageUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);

    void onTimePrefillUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);

    void onSpeedSelectionUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);

    void onSpeedSetPointUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);

    void onSpeedPrefillUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);

    void onSmPrefillStatusUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);

    void onCapacityCalibStatusUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);

    void onNewCapacityCalibUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);

    void onMachineWidthUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);

    void onSeedFor100mtUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);

    void onQuantityGramsUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);

    void onButtonPrefillPressUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);

    void onModeSelectionUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);

    void onTestActivationUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);

    void onResetStatisticUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);

    void onTotalHaUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);

    void onTotalFertilizerUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);

    void onTrolleyModeUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);

    void onTrolleyStatusUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);

    void onDriveErrorUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);

    void onSeedWeightCapacityCalibUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);

    void onMotorSpeedUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);

    void onQuantityUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);

    /**
     * CAN parameter updates carry a position and size instead of a JSON payload.
     */
    void onCanParameterUpdate(boolean isCalibration, int id, int position, int size);
}
