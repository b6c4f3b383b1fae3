package it.obridex.ROJPCSW1.core.webservices;

import android.support.v7.app.AppCompatActivity;

import it.obridex.ROJPCSW1.RojApplication;
import it.obridex.ROJPCSW1.alarm.AlarmLevel;
import it.obridex.ROJPCSW1.model2.BootResult;

import org.json.JSONObject;

/**
 * Empty defaults for listener callbacks, so subclasses override only what they use.
 * onWifiLinkChange and onServerConnectionLost have no default here and must be implemented.
 */
public abstract class WebserviceActivity extends AppCompatActivity implements WebserviceListener {
    /**
     * Each empty body ignores the update; a subclass that needs the value must override it.
     */
    @Override
    public void onDensityUpdate(boolean isCalibration, int paramId, JSONObject jsonObject) {

    }

    @Override
    public void onSpeedStatusUpdate(AlarmLevel alarmLevel, double speedKmh) {

    }

    @Override
    public void onServerFirmwareStatusLoad(BootResult bootResult) {

    }

    @Override
    public void onServerVersionLoad() {

    }

    @Override
    public void onLCFUpdate(boolean isCalibration, int paramId, JSONObject jsonObject) {

    }

    @Override
    public void onTorqueUpdate(boolean isCalibration, int paramId, JSONObject jsonObject) {

    }

    @Override
    public void onTractorSpeedUpdate(boolean isCalibration, int paramId, JSONObject jsonObject) {

    }

    @Override
    public void onSpeedSensorUpdate(boolean isCalibration, int paramId, JSONObject jsonObject) {

    }

    @Override
    public void onPulse100mUpdate(boolean isCalibration, int paramId, JSONObject jsonObject) {

    }

    @Override
    public void onDiskHolesUpdate(boolean isCalibration, int paramId, JSONObject jsonObject) {

    }

    @Override
    public void onGearRatioUpdate(boolean isCalibration, int paramId, JSONObject jsonObject) {

    }

    @Override
    public void onCapacityUpdate(boolean isCalibration, int paramId, JSONObject jsonObject) {

    }

    @Override
    public void onPrefillModeUpdate(boolean isCalibration, int paramId, JSONObject jsonObject) {

    }

    @Override
    public void onBatteryVoltageUpdate(boolean isCalibration, int paramId, JSONObject jsonObject) {

    }

    @Override
    public void onTimePrefillUpdate(boolean isCalibration, int paramId, JSONObject jsonObject) {

    }

    @Override
    public void onSpeedSelectionUpdate(boolean isCalibration, int paramId, JSONObject jsonObject) {

    }

    @Override
    public void onSpeedSetPointUpdate(boolean isCalibration, int paramId, JSONObject jsonObject) {

    }

    @Override
    public void onSpeedPrefillUpdate(boolean isCalibration, int paramId, JSONObject jsonObject) {

    }

    @Override
    public void onSmPrefillStatusUpdate(boolean isCalibration, int paramId, JSONObject jsonObject) {

    }

    @Override
    public void onCapacityCalibStatusUpdate(boolean isCalibration, int paramId, JSONObject jsonObject) {

    }

    @Override
    public void onNewCapacityCalibUpdate(boolean isCalibration, int paramId, JSONObject jsonObject) {

    }

    @Override
    public void onMachineWidthUpdate(boolean isCalibration, int paramId, JSONObject jsonObject) {

    }

    @Override
    public void onSeedFor100mtUpdate(boolean isCalibration, int paramId, JSONObject jsonObject) {

    }

    @Override
    public void onQuantityUpdate(boolean isCalibration, int paramId, JSONObject jsonObject) {

    }

    @Override
    public void onButtonPrefillPressUpdate(boolean isCalibration, int paramId, JSONObject jsonObject) {

    }

    @Override
    public void onModeSelectionUpdate(boolean isCalibration, int paramId, JSONObject jsonObject) {

    }

    @Override
    public void onTestActivationUpdate(boolean isCalibration, int paramId, JSONObject jsonObject) {

    }

    @Override
    public void onResetStatisticUpdate(boolean isCalibration, int paramId, JSONObject jsonObject) {

    }

    @Override
    public void onTotalHaUpdate(boolean isCalibration, int paramId, JSONObject jsonObject) {

    }

    @Override
    public void onTotalFertilizerUpdate(boolean isCalibration, int paramId, JSONObject jsonObject) {

    }

    @Override
    public void onTrolleyModeUpdate(boolean isCalibration, int paramId, JSONObject jsonObject) {

    }

    @Override
    public void onTrolleyStatusUpdate(boolean isCalibration, int paramId, JSONObject jsonObject) {

    }

    @Override
    public void onDriveErrorUpdate(boolean isCalibration, int paramId, JSONObject jsonObject) {

    }

    @Override
    public void onSeedWeightCapacityCalibUpdate(boolean isCalibration, int paramId, JSONObject jsonObject) {

    }

    @Override
    public void onMotorSpeedUpdate(boolean isCalibration, int paramId, JSONObject jsonObject) {

    }

    /**
     * CAN updates are also ignored unless overridden.
     */
    @Override
    public void onCanParameterUpdate(boolean isCalibration, int id, int position, int size) {

    }

    /**
     * Registering on every resume, not only on create, makes this activity the API client's
     * listener again after another activity has been in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        RojApplication.getApiClient().setListener(this);
    }

}
