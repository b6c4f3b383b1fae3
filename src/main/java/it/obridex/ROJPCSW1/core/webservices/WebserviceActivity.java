/*
 * Base activity that receives server updates. It supplies empty bodies for most WebserviceListener
 * callbacks, so a subclass overrides only those it shows. It leaves onWifiLinkChange,
 * onServerConnectionLost and onQuantityGramsUpdate abstract, so each concrete subclass must write
 * them. On every resume it hands itself to the application's API client as listener.
 */
package it.obridex.ROJPCSW1.core.webservices;

import android.support.v7.app.AppCompatActivity;

import it.obridex.ROJPCSW1.RojApplication;
import it.obridex.ROJPCSW1.alarm.AlarmLevel;
import it.obridex.ROJPCSW1.model2.BootResult;

import org.json.JSONObject;

public abstract class WebserviceActivity extends AppCompatActivity implements WebserviceListener {
    /**
     * Empty default: a subclass that does not override a parameter callback simply drops that
     * update.
     */
    @Override
    public void onDensityUpdate(boolean on, int value, JSONObject jsonObject) {

    }

    /**
     * Speed alarm callback, left empty so screens without a speed display need no code for it.
     */
    @Override
    public void onSpeedStatusUpdate(AlarmLevel alarmLevel, double maxSpeedKmh) {

    }

    /**
     * Firmware and version load results are ignored unless a subclass overrides these two.
     */
    @Override
    public void onServerFirmwareStatusLoad(BootResult bootResult) {

    }

    @Override
    public void onServerVersionLoad() {

    }

    @Override
    public void onLCFUpdate(boolean on, int value, JSONObject jsonObject) {

    }

    @Override
    public void onTorqueUpdate(boolean on, int value, JSONObject jsonObject) {

    }

    @Override
    public void onTractorSpeedUpdate(boolean on, int value, JSONObject jsonObject) {

    }

    @Override
    public void onSpeedSensorUpdate(boolean on, int value, JSONObject jsonObject) {

    }

    @Override
    public void onPulse100mUpdate(boolean on, int value, JSONObject jsonObject) {

    }

    @Override
    public void onDiskHolesUpdate(boolean on, int value, JSONObject jsonObject) {

    }

    @Override
    public void onGearRatioUpdate(boolean on, int value, JSONObject jsonObject) {

    }

    @Override
    public void onCapacityUpdate(boolean on, int value, JSONObject jsonObject) {

    }

    @Override
    public void onPrefillModeUpdate(boolean on, int value, JSONObject jsonObject) {

    }

    @Override
    public void onBatteryVoltageUpdate(boolean on, int value, JSONObject jsonObject) {

    }

    @Override
    public void onTimePrefillUpdate(boolean on, int value, JSONObject jsonObject) {

    }

    @Override
    public void onSpeedSelectionUpdate(boolean on, int value, JSONObject jsonObject) {

    }

    @Override
    public void onSpeedSetPointUpdate(boolean on, int value, JSONObject jsonObject) {

    }

    @Override
    public void onSpeedPrefillUpdate(boolean on, int value, JSONObject jsonObject) {

    }

    @Override
    public void onSmPrefillStatusUpdate(boolean on, int value, JSONObject jsonObject) {

    }

    @Override
    public void onCapacityCalibStatusUpdate(boolean on, int value, JSONObject jsonObject) {

    }

    @Override
    public void onNewCapacityCalibUpdate(boolean on, int value, JSONObject jsonObject) {

    }

    @Override
    public void onMachineWidthUpdate(boolean on, int value, JSONObject jsonObject) {

    }

    @Override
    public void onSeedFor100mtUpdate(boolean on, int value, JSONObject jsonObject) {

    }

    /**
     * Implemented here although onQuantityGramsUpdate, the listener's other quantity callback, is
     * not, so subclasses must still supply that one.
     */
    @Override
    public void onQuantityUpdate(boolean on, int value, JSONObject jsonObject) {

    }

    @Override
    public void onButtonPrefillPressUpdate(boolean on, int value, JSONObject jsonObject) {

    }

    @Override
    public void onModeSelectionUpdate(boolean on, int value, JSONObject jsonObject) {

    }

    @Override
    public void onTestActivationUpdate(boolean on, int value, JSONObject jsonObject) {

    }

    @Override
    public void onResetStatisticUpdate(boolean on, int value, JSONObject jsonObject) {

    }

    @Override
    public void onTotalHaUpdate(boolean on, int value, JSONObject jsonObject) {

    }

    @Override
    public void onTotalFertilizerUpdate(boolean on, int value, JSONObject jsonObject) {

    }

    @Override
    public void onTrolleyModeUpdate(boolean on, int value, JSONObject jsonObject) {

    }

    @Override
    public void onTrolleyStatusUpdate(boolean on, int value, JSONObject jsonObject) {

    }

    @Override
    public void onDriveErrorUpdate(boolean on, int value, JSONObject jsonObject) {

    }

    @Override
    public void onSeedWeightCapacityCalibUpdate(boolean on, int value, JSONObject jsonObject) {

    }

    @Override
    public void onMotorSpeedUpdate(boolean on, int value, JSONObject jsonObject) {

    }

    /**
     * CAN updates carry counters rather than JSON and are likewise ignored by default.
     */
    @Override
    public void onCanParameterUpdate(boolean on, int canNetId, int alarmCount, int warningCount) {

    }

    /**
     * super.onResume() must come first, as Android requires. The listener is then set on every
     * resume, not only at creation, so returning to this activity from another one passes it to
     * the client again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        RojApplication.getApiClient().setListener(this);
    }

}
