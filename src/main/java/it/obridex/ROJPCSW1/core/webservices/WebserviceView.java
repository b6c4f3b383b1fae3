package it.obridex.ROJPCSW1.core.webservices;

import org.json.JSONObject;

/**
 * Only a subset of the parameter callbacks, with the same signature as in WebserviceListener.
 */
public interface WebserviceView {

    void showMessage(String mChips);

    void onDisconnected();

    void onProgress(int progress);

    void onFailure(String error, int code);

    void onFinish();

    void onRetry();

    void hideLoading();

    void showDialog(String error);

    void showToast(String error);

    void onDensityUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);

    void onDiskHolesUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);

    void onDriveErrorUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);

    void onMachineWidthUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);

    void onMotorSpeedUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);

    void onQuantityUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);

    void onSeedFor100mtUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);

    void onSmPrefillStatusUpdate(boolean isCalibration, int paramId, JSONObject jsonObject);
}
