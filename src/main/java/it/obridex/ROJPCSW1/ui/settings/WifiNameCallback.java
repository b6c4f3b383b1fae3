package it.obridex.ROJPCSW1.ui.settings;

import android.widget.Toast;

import d.d0;

import g.b_2;
import g.d_2;
import g.l;

import it.obridex.FertiSystem.R;

/**
 * Reports the result of saving the wifi network name as a long toast on the given activity.
 */
class WifiNameCallback implements d_2<d0> {

    final SettingsActivity activity;

    WifiNameCallback(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(b_2<d0> call, l<d0> response) {
        // A false response.b() shows the same error text as a thrown failure.
        Toast.makeText(activity, response.b()
                ? R.string.settings_wifi_name_saved
                : R.string.settings_wifi_name_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void a(b_2<d0> call, Throwable t) {
        Toast.makeText(activity, R.string.settings_wifi_name_error, Toast.LENGTH_LONG).show();
    }
}
