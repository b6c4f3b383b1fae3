/*
 * Reports whether a Retrofit request saving the Wi-Fi password succeeded, as a long toast on the
 * settings screen. The saved or error text is chosen from the response status alone.
 */
package it.obridex.ROJPCSW1.ui.settings;

import android.widget.Toast;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import it.obridex.FertiSystem.R;

class WifiPasswordCallback implements Callback<ResponseBody> {

    /**
     * Held so both callbacks can show their toasts in that activity's context.
     */
    final SettingsActivity activity;

    WifiPasswordCallback(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // A false response.isSuccessful() shows the same error text as a thrown failure. Neither
        // message carries the cause.
        Toast.makeText(activity, response.isSuccessful()
                ? R.string.settings_wifi_password_saved
                : R.string.settings_wifi_password_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Reached when no HTTP response arrived at all, for example on a connection error.
        Toast.makeText(activity, R.string.settings_wifi_password_error, Toast.LENGTH_LONG).show();
    }
}
