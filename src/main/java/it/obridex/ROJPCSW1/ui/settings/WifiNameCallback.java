/*
 * Reports whether a Retrofit request saving the Wi-Fi network name succeeded, as a long toast on
 * the settings screen. The response body is never read.
 */
package it.obridex.ROJPCSW1.ui.settings;

import android.widget.Toast;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import it.obridex.FertiSystem.R;

class WifiNameCallback implements Callback<ResponseBody> {

    final SettingsActivity activity;

    WifiNameCallback(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // A false response.isSuccessful() shows the same error text as a thrown failure.
        Toast.makeText(activity, response.isSuccessful()
                ? R.string.settings_wifi_name_saved
                : R.string.settings_wifi_name_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Called when the request could not complete, such as on a network error. The throwable is
        // not shown to the user.
        Toast.makeText(activity, R.string.settings_wifi_name_error, Toast.LENGTH_LONG).show();
    }
}
