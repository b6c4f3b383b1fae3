package it.obridex.ROJPCSW1.ui.software.update;

import android.os.Handler;

import it.obridex.ROJPCSW1.core.webservices.IndicatorState;
import it.obridex.ROJPCSW1.core.webservices.WebserviceListener;
import it.obridex.ROJPCSW1.alarm.AlarmLevel;
import it.obridex.ROJPCSW1.model2.BootResult;

import org.json.JSONObject;

/**
 * Only connection loss, Wi-Fi link changes and version load cause action here. Every other update
 * is ignored. Actions are posted to the given Handler, so they run on its thread, not the
 * caller's.
 */
public class UpdateWebserviceListener implements WebserviceListener{

	private Handler handler;
	private Runnable versionLoadedAction;
	private Runnable connectionLostAction;
	/**
	 * Starts true and is cleared on the first loss. It is never set back, so connectionLostAction
	 * is posted at most once per instance, even if both server loss and a link change are
	 * reported.
	 */
	private boolean notified = true;

	public UpdateWebserviceListener(Handler handler,
	                                Runnable versionLoadedAction,
	                                Runnable connectionLostAction){
		this.versionLoadedAction = versionLoadedAction;
		this.handler = handler;
		this.connectionLostAction = connectionLostAction;
	}

	private void notifyConnectionLost(){
		if(notified){
			notified = false;
			// Posted after the flag is cleared, so a repeated callback cannot queue the action
			// twice.
			handler.post(connectionLostAction);
		}
	}

	@Override
	public void onBatteryVoltageUpdate(boolean b, int i, JSONObject jsonObject){

	}

	@Override
	public void onButtonPrefillPressUpdate(boolean b, int i, JSONObject jsonObject){

	}

	@Override
	public void onCanParameterUpdate(boolean b, int i, int i1, int i2){

	}

	@Override
	public void onCapacityCalibStatusUpdate(boolean b, int i, JSONObject jsonObject){

	}

	@Override
	public void onCapacityUpdate(boolean b, int i, JSONObject jsonObject){

	}

	@Override
	public void onDensityUpdate(boolean b, int i, JSONObject jsonObject){

	}

	@Override
	public void onDiskHolesUpdate(boolean b, int i, JSONObject jsonObject){

	}

	@Override
	public void onDriveErrorUpdate(boolean b, int i, JSONObject jsonObject){

	}

	@Override
	public void onGearRatioUpdate(boolean b, int i, JSONObject jsonObject){

	}

	@Override
	public void onLCFUpdate(boolean b, int i, JSONObject jsonObject){

	}

	@Override
	public void onMachineWidthUpdate(boolean b, int i, JSONObject jsonObject){

	}

	@Override
	public void onModeSelectionUpdate(boolean b, int i, JSONObject jsonObject){

	}

	@Override
	public void onMotorSpeedUpdate(boolean b, int i, JSONObject jsonObject){

	}

	@Override
	public void onNewCapacityCalibUpdate(boolean b, int i, JSONObject jsonObject){

	}

	@Override
	public void onPrefillModeUpdate(boolean b, int i, JSONObject jsonObject){

	}

	@Override
	public void onPulse100mUpdate(boolean b, int i, JSONObject jsonObject){

	}

	@Override
	public void onQuantityGramsUpdate(boolean b, int i, JSONObject jsonObject){

	}

	@Override
	public void onQuantityUpdate(boolean b, int i, JSONObject jsonObject){

	}

	@Override
	public void onResetStatisticUpdate(boolean b, int i, JSONObject jsonObject){

	}

	@Override
	public void onSeedFor100mtUpdate(boolean b, int i, JSONObject jsonObject){

	}

	@Override
	public void onSeedWeightCapacityCalibUpdate(boolean b, int i, JSONObject jsonObject){

	}

	@Override
	public void onServerConnectionLost(){
		notifyConnectionLost();
	}

	@Override
	public void onServerFirmwareStatusLoad(BootResult bootResult){

	}

	@Override
	public void onServerVersionLoad(){
		// Posted on every call, with no once-only guard as for connection loss.
		handler.post(versionLoadedAction);
	}

	@Override
	public void onSmPrefillStatusUpdate(boolean b, int i, JSONObject jsonObject){

	}

	@Override
	public void onSpeedPrefillUpdate(boolean b, int i, JSONObject jsonObject){

	}

	@Override
	public void onSpeedSelectionUpdate(boolean b, int i, JSONObject jsonObject){

	}

	@Override
	public void onSpeedSensorUpdate(boolean b, int i, JSONObject jsonObject){

	}

	@Override
	public void onSpeedSetPointUpdate(boolean b, int i, JSONObject jsonObject){

	}

	@Override
	public void onSpeedStatusUpdate(AlarmLevel alarmLevel, double v){

	}

	@Override
	public void onTestActivationUpdate(boolean b, int i, JSONObject jsonObject){

	}

	@Override
	public void onTimePrefillUpdate(boolean b, int i, JSONObject jsonObject){

	}

	@Override
	public void onTorqueUpdate(boolean b, int i, JSONObject jsonObject){

	}

	@Override
	public void onTotalFertilizerUpdate(boolean b, int i, JSONObject jsonObject){

	}

	@Override
	public void onTotalHaUpdate(boolean b, int i, JSONObject jsonObject){

	}

	@Override
	public void onTractorSpeedUpdate(boolean b, int i, JSONObject jsonObject){

	}

	@Override
	public void onTrolleyModeUpdate(boolean b, int i, JSONObject jsonObject){

	}

	@Override
	public void onTrolleyStatusUpdate(boolean b, int i, JSONObject jsonObject){

	}

	/**
	 * Any link change counts as a lost connection, whatever the new state. The state is returned
	 * unchanged.
	 */
	@Override
	public IndicatorState onWifiLinkChange(IndicatorState indicatorState, int i){
		notifyConnectionLost();
		return indicatorState;
	}
}
