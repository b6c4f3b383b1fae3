/*
 * Writes a formatted machine value into the seed field, enabling the field while the machine is on
 * and leaving focused input untouched.
 */
package it.obridex.ROJPCSW1.ui.home;

import android.widget.EditText;

import it.obridex.ROJPCSW1.machine.FormatUtils;

import org.json.JSONObject;

public class SeedFieldUpdater {

    static void updateSeedsField(boolean enabled, int value, JSONObject formatJson, EditText field) {
        String formattedValue = null;

        if(enabled) {
            field.setEnabled(true);
            // Returning here keeps the text the operator is typing from being overwritten.
            if(field.isFocused()) {
                return;
            }

            formattedValue = FormatUtils.formatFromJson(value, formatJson);
        } else {
            field.setEnabled(false);
        }

        // When the machine is off the value is still null, so the field is emptied.
        field.setText(formattedValue);
    }
}
