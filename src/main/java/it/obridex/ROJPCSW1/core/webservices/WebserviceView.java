/*
 * Display operations a screen offers. Show methods take ready-made strings or int values, link and
 * disconnect events need no data, and eight parameter callbacks match WebserviceListener
 * signatures exactly so values can be passed straight through.
 */
package it.obridex.ROJPCSW1.core.webservices;

import org.json.JSONObject;

public interface WebserviceView {

    void showTotalFertilizer(String totalFertilizer);

    void onDisconnected();

    void showStatusImage(int statusImageRes);

    /**
     * Text and color are passed separately, so the caller decides the color for each speed.
     */
    void showSpeed(String speedText, int speedColorRes);

    void hideMotorRotation();

    void onLinkLost();

    void onLinkRestored();

    void showMaxSpeed(String maxSpeed);

    void showTotalHa(String totalHa);

    void onDensityUpdate(boolean on, int value, JSONObject jsonObject);

    void onDiskHolesUpdate(boolean on, int value, JSONObject jsonObject);

    void onDriveErrorUpdate(boolean on, int value, JSONObject jsonObject);

    void onMachineWidthUpdate(boolean on, int value, JSONObject jsonObject);

    void onMotorSpeedUpdate(boolean on, int value, JSONObject jsonObject);

    void onQuantityUpdate(boolean on, int value, JSONObject jsonObject);

    void onSeedFor100mtUpdate(boolean on, int value, JSONObject jsonObject);

    void onSmPrefillStatusUpdate(boolean on, int value, JSONObject jsonObject);
}
