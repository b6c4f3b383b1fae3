/*
 * Turns webservice callbacks into UI actions posted on a caller-supplied Handler. It reacts to
 * only two events: a loaded server version posts versionLoadedAction, and a lost server connection
 * or any Wi-Fi link change posts connectionLostAction. Every other machine or sensor update is
 * ignored. The canNotify flag limits the connection-lost action to one post per listener instance,
 * whatever triggers it.
 */
package it.obridex.ROJPCSW1.ui.software.update;

import android.os.Handler;

import it.obridex.ROJPCSW1.core.webservices.IndicatorState;
import it.obridex.ROJPCSW1.core.webservices.WebserviceListener;
import it.obridex.ROJPCSW1.alarm.AlarmLevel;
import it.obridex.ROJPCSW1.model2.BootResult;

import org.json.JSONObject;

public class UpdateWebserviceListener implements WebserviceListener{

	private Handler handler;
	private Runnable versionLoadedAction;
	private Runnable connectionLostAction;
	/**
	 * This is a one-shot flag that nothing resets, so a fresh listener is needed to report a later
	 * disconnection.
	 */
	private boolean canNotify = true;

	public UpdateWebserviceListener(Handler handler,
	                                Runnable versionLoadedAction,
	                                Runnable connectionLostAction){
		this.versionLoadedAction = versionLoadedAction;
		this.handler = handler;
		this.connectionLostAction = connectionLostAction;
	}

	/**
	 * For example, a Wi-Fi link change followed by onServerConnectionLost posts
	 * connectionLostAction only once, for the first event.
	 */
	private void notifyConnectionLost(){
		if(canNotify){
			canNotify = false;
			// Posting to the handler runs the action on the handler's thread instead of the thread
			// that delivered the callback.
			handler.post(connectionLostAction);
		}
	}

	/**
	 * This and the other update callbacks below are left empty because the update screen needs
	 * only version and link events.
	 */
	@Override
	public void onBatteryVoltageUpdate(boolean on, int value, JSONObject jsonObject){

	}

	@Override
	public void onButtonPrefillPressUpdate(boolean on, int value, JSONObject jsonObject){

	}

	@Override
	public void onCanParameterUpdate(boolean on, int canNetId, int alarmCount, int warningCount){

	}

	@Override
	public void onCapacityCalibStatusUpdate(boolean on, int value, JSONObject jsonObject){

	}

	@Override
	public void onCapacityUpdate(boolean on, int value, JSONObject jsonObject){

	}

	@Override
	public void onDensityUpdate(boolean on, int value, JSONObject jsonObject){

	}

	@Override
	public void onDiskHolesUpdate(boolean on, int value, JSONObject jsonObject){

	}

	@Override
	public void onDriveErrorUpdate(boolean on, int value, JSONObject jsonObject){

	}

	@Override
	public void onGearRatioUpdate(boolean on, int value, JSONObject jsonObject){

	}

	@Override
	public void onLCFUpdate(boolean on, int value, JSONObject jsonObject){

	}

	@Override
	public void onMachineWidthUpdate(boolean on, int value, JSONObject jsonObject){

	}

	@Override
	public void onModeSelectionUpdate(boolean on, int value, JSONObject jsonObject){

	}

	@Override
	public void onMotorSpeedUpdate(boolean on, int value, JSONObject jsonObject){

	}

	@Override
	public void onNewCapacityCalibUpdate(boolean on, int value, JSONObject jsonObject){

	}

	@Override
	public void onPrefillModeUpdate(boolean on, int value, JSONObject jsonObject){

	}

	@Override
	public void onPulse100mUpdate(boolean on, int value, JSONObject jsonObject){

	}

	@Override
	public void onQuantityGramsUpdate(boolean on, int value, JSONObject jsonObject){

	}

	@Override
	public void onQuantityUpdate(boolean on, int value, JSONObject jsonObject){

	}

	@Override
	public void onResetStatisticUpdate(boolean on, int value, JSONObject jsonObject){

	}

	@Override
	public void onSeedFor100mtUpdate(boolean on, int value, JSONObject jsonObject){

	}

	@Override
	public void onSeedWeightCapacityCalibUpdate(boolean on, int value, JSONObject jsonObject){

	}

	@Override
	public void onServerConnectionLost(){
		notifyConnectionLost();
	}

	/**
	 * Firmware status results are not used by this listener.
	 */
	@Override
	public void onServerFirmwareStatusLoad(BootResult bootResult){

	}

	@Override
	public void onServerVersionLoad(){
		// Unlike connection loss, there is no once-guard here, so each version load posts the
		// action again.
		handler.post(versionLoadedAction);
	}

	@Override
	public void onSmPrefillStatusUpdate(boolean on, int value, JSONObject jsonObject){

	}

	@Override
	public void onSpeedPrefillUpdate(boolean on, int value, JSONObject jsonObject){

	}

	@Override
	public void onSpeedSelectionUpdate(boolean on, int value, JSONObject jsonObject){

	}

	@Override
	public void onSpeedSensorUpdate(boolean on, int value, JSONObject jsonObject){

	}

	@Override
	public void onSpeedSetPointUpdate(boolean on, int value, JSONObject jsonObject){

	}

	@Override
	public void onSpeedStatusUpdate(AlarmLevel alarmLevel, double maxSpeedKmh){

	}

	@Override
	public void onTestActivationUpdate(boolean on, int value, JSONObject jsonObject){

	}

	@Override
	public void onTimePrefillUpdate(boolean on, int value, JSONObject jsonObject){

	}

	@Override
	public void onTorqueUpdate(boolean on, int value, JSONObject jsonObject){

	}

	@Override
	public void onTotalFertilizerUpdate(boolean on, int value, JSONObject jsonObject){

	}

	@Override
	public void onTotalHaUpdate(boolean on, int value, JSONObject jsonObject){

	}

	@Override
	public void onTractorSpeedUpdate(boolean on, int value, JSONObject jsonObject){

	}

	@Override
	public void onTrolleyModeUpdate(boolean on, int value, JSONObject jsonObject){

	}

	@Override
	public void onTrolleyStatusUpdate(boolean on, int value, JSONObject jsonObject){

	}

	@Override
	public IndicatorState onWifiLinkChange(IndicatorState previousState, int retryCount){
		// Any link change counts as a lost connection, whatever the state or retryCount.
		// previousState is returned unchanged, so this listener never alters the indicator state.
		notifyConnectionLost();
		return previousState;
	}
}
