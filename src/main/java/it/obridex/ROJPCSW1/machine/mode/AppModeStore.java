/*
 * Persists the chosen AppMode as an integer in private SharedPreferences. Reading indexes
 * AppMode.values() with that integer, so it depends on fertilizer being declared first and sowing
 * second.
 */
package it.obridex.ROJPCSW1.machine.mode;

import android.content.Context;
import android.content.SharedPreferences;

import it.obridex.ROJPCSW1.model2.AppMode;

public class AppModeStore {

    public static final String APP_MODE_PREF = "app_mode";
    public static final String PREFERENCES = "it.obridex.ROJ.preferences";

    private SharedPreferences prefs;

    public AppModeStore(Context context) {
        prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);

    }

    public AppMode getAppMode() {
        // With nothing saved, the default 0 gives fertilizer.
        int mode = prefs.getInt(APP_MODE_PREF, 0);

        AppMode[] modes = AppMode.values();

        return modes[mode];

    }

    public void setAppMode(AppMode mode) {
        int intMode = (mode == AppMode.fertilizer) ? 0 : 1;

        prefs.edit().putInt(APP_MODE_PREF, intMode).apply();

    }
}
