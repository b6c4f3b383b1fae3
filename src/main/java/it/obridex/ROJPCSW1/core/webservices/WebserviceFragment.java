/*
 * Base fragment that gives empty bodies to six WebserviceView methods. Subclasses must still
 * implement the remaining view methods, such as the link, speed and status display calls.
 */
package it.obridex.ROJPCSW1.core.webservices;

import android.support.v4.app.Fragment;

import org.json.JSONObject;

public abstract class WebserviceFragment extends Fragment implements WebserviceView {

    /**
     * Empty, so a fragment that shows no fertilizer total needs no override.
     */
    @Override
    public void showTotalFertilizer(String totalFertilizer) {

    }

    @Override
    public void onDensityUpdate(boolean on, int value, JSONObject jsonObject) {

    }

    @Override
    public void onDiskHolesUpdate(boolean on, int value, JSONObject jsonObject) {

    }

    @Override
    public void onMachineWidthUpdate(boolean on, int value, JSONObject jsonObject) {

    }

    @Override
    public void onQuantityUpdate(boolean on, int value, JSONObject jsonObject) {

    }

    @Override
    public void onSeedFor100mtUpdate(boolean on, int value, JSONObject jsonObject) {

    }

}
