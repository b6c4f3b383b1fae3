/*
 * Two application modes, each with a localized label resource and an integer server code. Both
 * fromValue and getServerValue map fertilizer to 0 and sowing to 1, so the two round-trip.
 */
package it.obridex.ROJPCSW1.model2;

import it.obridex.FertiSystem.R;

public enum AppMode {

    fertilizer,
    sowing;

    public static AppMode fromValue(int value) {
        // Any value other than 0, including negatives or 2, gives sowing.
        return (value == 0) ? fertilizer : sowing;
    }

    public int getLabelRes() {

        switch (this) {
            case fertilizer:
                return R.string.app_mode_fertilizer;
            case sowing:
                return R.string.app_mode_sowing;
            default:
                throw new IllegalStateException("Localized text not found for this AppMode");
        }

    }

    public int getServerValue() {
        switch (this) {
            case fertilizer:
                return 0;
            case sowing:
                return 1;
            default:
                throw new IllegalStateException("Server value not found for this AppMode");
        }
    }

    public AppMode opposite() {
        return (this == fertilizer) ? sowing : fertilizer;

    }


}
