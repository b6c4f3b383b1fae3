/*
 * Settings screen that shows machine parameter values pushed by a shared polling controller and
 * lets the user edit them through dialogs. Numeric edits are parsed from text, scaled by the
 * per-parameter factor in a bundled JSON table, range-checked and written with
 * controller.setValue. Several dialogs share the pendingKey field: it must name the target
 * parameter before onInput runs, and it is cleared after each save attempt. Link callbacks enable,
 * disable and clear the setting rows and drive the Wi-Fi and can icons. Two guided calibrations,
 * capacity and pulse, chain dialogs whose steps are gated by status values reported back by the
 * machine. Polling runs only between onResume and onPause.
 */
package it.obridex.ROJPCSW1.ui.settings;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import butterknife.ButterKnife;

import okhttp3.FormBody;

import it.obridex.FertiSystem.R;
import it.obridex.ROJPCSW1.RojApplication;
import it.obridex.ROJPCSW1.core.webservices.IndicatorState;
import it.obridex.ROJPCSW1.core.webservices.ServerService;
import it.obridex.ROJPCSW1.core.webservices.ServerWebservice;
import it.obridex.ROJPCSW1.core.webservices.WebserviceActivity;
import it.obridex.ROJPCSW1.machine.FormatUtils;
import it.obridex.ROJPCSW1.calc.LimitListener;
import it.obridex.ROJPCSW1.calc.ResultListener;
import it.obridex.ROJPCSW1.errors.ErrorNotifier;
import it.obridex.ROJPCSW1.machine.mode.AppModeStore;
import it.obridex.ROJPCSW1.model2.AppMode;
import it.obridex.ROJPCSW1.model2.BootResult;
import it.obridex.ROJPCSW1.model2.ControlMode;
import it.obridex.ROJPCSW1.model2.DataSource;
import it.obridex.ROJPCSW1.model2.ParameterId;
import it.obridex.ROJPCSW1.model2.ProcessState;
import it.obridex.ROJPCSW1.model2.ProtocolVersion;
import it.obridex.ROJPCSW1.model2.SupportedVersion;
import it.obridex.ROJPCSW1.ui.configurationset.list.ConfigurationSetListActivity;
import it.obridex.ROJPCSW1.ui.diagnostic.DiagnosticActivity;
import it.obridex.ROJPCSW1.ui.software.recovery.FirmwareRecoveryActivity;
import it.obridex.ROJPCSW1.ui.software.update.OnboardFirmwareUpdateActivity;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the input callback that numeric dialogs pass to input(), and as the result and limit
 * listener that onResume registers on the controller.
 */
public class SettingsActivity extends WebserviceActivity implements MaterialDialog.InputCallback,
        ResultListener, LimitListener {


    /**
     * Shared client from RojApplication for polling and for reading and writing machine
     * parameters; the numeric save methods check isActive() first and return without writing when
     * it is off.
     */
    private ServerWebservice controller;
    /**
     * Parameter table parsed in onCreate from the bundled raw resource; each save looks up the
     * object stored under the parameter's name and reads its min, max, factor and dec fields. It
     * stays null if the resource is missing or is not valid JSON.
     */
    private JSONObject config;
    /**
     * This names the parameter that the next call to onInput() saves. It must be set right before
     * opening a dialog or calling onInput() that relies on it.
     */
    private String pendingKey;
    /**
     * Set once the capacity confirmation dialog has been shown, so further non-zero capacity
     * updates during the same calibration do not open it again; it is reset on cancel, or two
     * seconds after confirming.
     */
    private boolean calibrationDone = false;
    /**
     * Main-thread handler for the 60 second capacity calibration timeout; created with the
     * activity so that cancelTimeout can remove the pending runnable.
     */
    private Handler handler = new Handler();
    /**
     * The runnable last posted by postTimeout, kept so that cancelTimeout removes exactly that
     * callback.
     */
    private Runnable timeoutRunnable;
    /**
     * Capacity proposed by the machine during calibration, in raw units; zero means no value is
     * waiting to be confirmed.
     */
    private int newCapacityValue;
    /**
     * Raised two seconds after the user confirms a calibrated capacity; the next status update
     * that reports 0 then sends abort once and clears it.
     */
    private boolean capacityCalibPending = false;
    /**
     * Last calibration status from the machine, or -1 while the can flag is false. isCalibrating
     * treats only 0 as idle, 2 gates finishCapacityCalib and dismissCalibrationDialog, and 4 gates
     * seed entry and new-capacity handling.
     */
    private int capacityCalibStatus;
    /**
     * Latest speed sensor count, or 0 when the can flag is false; the pulse calibration reads it
     * at both start and end.
     */
    private int speedSensorValue;
    /**
     * Sensor count captured when pulse calibration starts; it is subtracted from later readings so
     * the dialog shows only the pulses counted since then.
     */
    private int pulseOffset;
    /**
     * Sensor count captured when the user ends the pulse calibration.
     */
    private int pulseCount;

    /**
     * Wi-Fi module service, used only to post the network name and password forms.
     */
    private ServerService server;

    String[] prefillModeValues;
    /**
     * Labels from R.array.trolley_values, read in onCreate; the same array fills the trolley
     * picker, so picker positions and display indices refer to the same entries.
     */
    private String[] trolleyValues;
    /**
     * Labels from R.array.speed_selection_values, passed to DataSource.select to pick the label
     * for a reported value.
     */
    private String[] speedSelectionValues;

    /**
     * calibrationProgressDialog is built once in onCreate and is shown or hidden across
     * calibrations. pulseDialog is rebuilt for each pulse calibration and set to null once it is
     * confirmed, which stops the live count updates.
     */
    private MaterialDialog calibrationProgressDialog, pulseDialog;
    /**
     * Persists the application mode, so onCreate can restore the row layout before the first mode
     * update arrives.
     */
    private AppModeStore appModeStore;


    /**
     * The view fields below are used without null checks by onCreate and by every update callback,
     * so each must refer to a view before those run.
     */
    ImageButton canButton;

    View capacityItemView;
    TextView capacityTextView;
    View configurationSetList;
    ImageButton settingsButton;
    View diskHolesItemView;
    TextView diskHolesTextView;
    View firmwareRecoveryItemView;
    View firmwareUpdateItemView;
    View gearRatioItemView;
    TextView gearRatioTextView;
    View prefillModeItemView;
    TextView prefillModeTextView;
    View prefillSpeedItemView;
    TextView prefillSpeedTextView;
    View prefillTimeItemView;
    TextView prefillTimeTextView;
    View pulseItemView;
    TextView pulseTextView;
    View speedSelectionView;
    TextView speedSelectionTextView;
    View trolleyItemView;
    TextView trolleyTextView;
    View widthItemView;
    TextView widthTextView;
    ImageButton wifiButton;
    View wifiNetworkNameItemView;
    View wifiPasswordItemView;

    /**
     * Diagnostic entry of the options menu; it stays null until onCreateOptionsMenu runs, and
     * updateDiagnosticMenu checks for that.
     */
    private MenuItem diagnosticMenuItem;


    /**
     * Opens the capacity editor prefilled with the displayed value minus its unit. Saving goes
     * through onInput with the Capacity key, while the neutral button starts the guided
     * calibration instead.
     */
    protected void onCapacityItemClicked() {

        String oldValue = stripUnits(capacityTextView.getText().toString());
        // pendingKey has to be set before the dialog opens, because this activity is the dialog's
        // input listener and onInput() reads the key.
        pendingKey = ParameterId.Capacity.toString();
        new MaterialDialog.Builder(this)
                .title(R.string.settings_capacity)
                .content(R.string.settings_capacity_description)
                .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .input(getString(R.string.settings_capacity_hint), oldValue, false, this)
                .positiveText(R.string.dialog_settings_save)
                .negativeText(android.R.string.cancel)
                .neutralText(R.string.dialog_settings_calibrate)
                .onNeutral((dialog, which) -> showCapacityCalibIntro())
                .show();
    }


    /**
     * Same flow as capacity but without calibration: the DiskHoles key is stored before the dialog
     * opens, and onInput saves through the shared numeric path.
     */
    protected void onDiskHolesItemClicked() {

        String oldValue = stripUnits(diskHolesTextView.getText().toString());
        pendingKey = ParameterId.DiskHoles.toString();
        new MaterialDialog.Builder(this)
                .title(R.string.settings_disk_holes)
                .content(R.string.settings_disk_holes_description)
                .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .input(getString(R.string.settings_disk_holes_hint), oldValue, false, this)
                .positiveText(R.string.dialog_settings_save)
                .negativeText(android.R.string.cancel)
                .show();
    }

    /**
     * Opens the firmware recovery screen; its row is visible only when onServerFirmwareStatusLoad
     * reports that recovery is required.
     */
    void onFirmwareRecoveryItemClicked() {
        Intent intent = new Intent(this, FirmwareRecoveryActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the onboard firmware update screen; its row is hidden whenever the recovery row is
     * shown.
     */
    void onFirmwareUpdateItemClicked() {
        Intent intent = new Intent(this, OnboardFirmwareUpdateActivity.class);
        startActivity(intent);
    }

    /**
     * Gear ratio has its own callback instead of pendingKey, because it accepts signed input and
     * saveGearRatio applies version-dependent limits. The displayed text is prefilled as it is,
     * without stripUnits.
     */
    void onGearRatioItemClicked() {

        String oldValue = gearRatioTextView.getText().toString();
        new MaterialDialog.Builder(this)
                .title(R.string.settings_gear_ratio)
                .content(R.string.settings_gear_ratio_description)
                .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL |
                        InputType.TYPE_NUMBER_FLAG_SIGNED)
                .input(getString(R.string.settings_gear_ratio_hint), oldValue, false,
                        (dialog, input) -> {
                            saveGearRatio(input.toString());
                        })
                .positiveText(R.string.dialog_settings_save)
                .negativeText(android.R.string.cancel)
                .show();
    }

    /**
     * Sends the picked prefill mode at once, with no confirmation step. List positions 0, 1 and 2
     * map to ControlMode none, normal and automatic, and any other position sends nothing.
     */
    protected void onPrefillModeClicked() {

        new MaterialDialog.Builder(this)
                .items(R.array.prefill_mode_values)
                .itemsCallback((dialog, itemView, position, text) -> {
                    ControlMode mode;
                    switch (position) {
                        case 0:
                            mode = ControlMode.none;
                            break;
                        case 1:
                            mode = ControlMode.normal;
                            break;
                        case 2:
                            mode = ControlMode.automatic;
                            break;
                        default:
                            return;
                    }
                    this.controller.sendParamSet(ParameterId.PrefillMode, mode);
                })
                .show();
    }

    /**
     * Prefill speed has its own callback so that savePrefillSpeed can apply validateRangeCeil
     * instead of validateRange.
     */
    protected void onPrefillSpeedClicked() {

        String oldValue = stripUnits(prefillSpeedTextView.getText().toString());
        new MaterialDialog.Builder(this)
                .title(R.string.settings_prefill_speed)
                .content(R.string.settings_prefill_speed_description)
                .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .input(getString(R.string.settings_prefill_speed_hint), oldValue, false,
                        (dialog, input) -> {
                            savePrefillSpeed(input.toString());
                        })
                .positiveText(R.string.dialog_settings_save)
                .negativeText(android.R.string.cancel)
                .show();
    }

    /**
     * Saved through pendingKey and onInput, like capacity.
     */
    protected void onPrefillTimeClicked() {

        String oldValue = stripUnits(prefillTimeTextView.getText().toString());
        pendingKey = ParameterId.TimePrefill.toString();
        new MaterialDialog.Builder(this)
                .title(R.string.settings_prefill_time)
                .content(R.string.settings_prefill_time_description)
                .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .input(getString(R.string.settings_prefill_time_hint), oldValue, false, this)
                .positiveText(R.string.dialog_settings_save)
                .negativeText(android.R.string.cancel)
                .show();
    }

    /**
     * Prefills the current text without stripping it. The neutral button starts the pulse
     * calibration, whose result is later saved through onInput under whatever pendingKey then
     * holds; this method sets that key to Pulse100m.
     */
    protected void onPulseItemClicked() {

        String oldValue = pulseTextView.getText().toString();
        pendingKey = ParameterId.Pulse100m.toString();
        new MaterialDialog.Builder(this)
                .title(R.string.settings_pulse100m)
                .content(R.string.settings_pulse100m_description)
                .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .input(getString(R.string.settings_pulse100m_hint), oldValue, false, this)
                .positiveText(R.string.dialog_settings_save)
                .negativeText(android.R.string.cancel)
                .neutralText(R.string.dialog_settings_calibrate)
                .onNeutral((dialog, which) -> startPulseCalibration())
                .show();
    }

    /**
     * Toggles the controller. Switching off blanks the value rows listed below so that stale
     * readings are not shown; switching on leaves the rows for the next updates to fill.
     */
    protected void onCanButtonClicked() {

        if (controller.isActive()) {
            controller.turnOff();
            trolleyTextView.setText(null);
            speedSelectionTextView.setText(null);
            pulseTextView.setText(null);
            capacityTextView.setText(null);
            widthTextView.setText(null);
            gearRatioTextView.setText(null);
            prefillSpeedTextView.setText(null);
            prefillTimeTextView.setText(null);
            prefillModeTextView.setText(null);
        } else {
            controller.turnOn();
        }
    }

    @Override
    public void onGearRatioUpdate(boolean can, int can_gear, JSONObject configuration) {
        // The raw value is treated as an unsigned 16-bit number and anything above 32768 is read
        // as two's complement, so 65535 becomes -1 and 40000 becomes -25536 before formatting.
        if (can) {
            int converted = 0;
            if (can_gear > 32768) {
                converted = can_gear - 65536;
            } else {
                converted = can_gear;
            }
            String formatted = FormatUtils.formatFromJson(converted, configuration);
            gearRatioTextView.setText(formatted);
        } else {
            gearRatioTextView.setText(null);
        }
    }

    /**
     * Opens the configuration set list; the row is visible only in fertilizer mode, as set by
     * updateModeVisibility.
     */
    public void onConfigurationSetListClicked() {
        Intent intent = new Intent(this, ConfigurationSetListActivity.class);
        startActivity(intent);
    }

    @Override
    public void onPrefillModeUpdate(boolean can, int can_prefillMode, JSONObject configuration) {
        // getPrefillModeText returns null when the can flag is false or the value is unknown, and
        // a null text clears the row.
        String prefillModeText = getPrefillModeText(can, can_prefillMode);
        prefillModeTextView.setText(prefillModeText);
    }

    /**
     * Width has its own callback so that saveMachineWidth can apply the version-dependent upper
     * limit.
     */
    protected void onWidthItemClicked() {

        String oldValue = stripUnits(widthTextView.getText().toString());
        new MaterialDialog.Builder(this)
                .title(R.string.settings_width)
                .content(R.string.settings_width_description)
                .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .input(getString(R.string.settings_width_hint), oldValue, false,
                        (dialog, input) -> {
                            saveMachineWidth(input.toString());
                        })
                .positiveText(R.string.dialog_settings_save)
                .negativeText(android.R.string.cancel)
                .show();
    }

    /**
     * Position 0 sends DataSource.sensor and position 1 sends DataSource.simulated; any other
     * position sends nothing.
     */
    protected void onSpeedSelectionItemClicked() {


        new MaterialDialog.Builder(this)
                .items(R.array.speed_selection_values)
                .itemsCallback((dialog, itemView, position, text) -> {
                    switch (position) {
                        case 0:
                            controller.sendParamSet(ParameterId.SpeedSelection, DataSource.sensor);
                            break;
                        case 1:
                            controller.sendParamSet(ParameterId.SpeedSelection, DataSource.simulated);
                            break;
                    }
                })
                .show();
    }

    /**
     * Keeps the latest sensor count and, while the pulse dialog is open, shows the pulses since
     * calibration start: a count of 620 with an offset of 120 shows 500.
     */
    @Override
    public void onSpeedSensorUpdate(boolean can, int speed_sensor, JSONObject configuration) {
        if (can) {
            speedSensorValue = speed_sensor;
        } else {
            speedSensorValue = 0;
        }
        // pulseDialog is null before the first calibration and after a confirmation, and it is
        // built but not shown during the intro step, so both checks are needed before its custom
        // view is touched.
        if (pulseDialog != null && pulseDialog.isShowing()) {
            TextView textView = pulseDialog.getCustomView().findViewById(R.id.pulse_value);
            textView.setText(String.valueOf(speedSensorValue - pulseOffset));
        }
    }

    /**
     * Formats the raw width with its configuration and wraps it in the width format string, which
     * is why the edit dialog strips the unit again.
     */
    @Override
    public void onMachineWidthUpdate(boolean can, int machine_width, JSONObject configuration) {
        if (can) {
            String formatted = String.format(getString(R.string.settings_width_format),
                    FormatUtils.formatFromJson(machine_width, configuration));
            widthTextView.setText(formatted);
        } else {
            widthTextView.setText(null);
        }
    }

    @Override
    public void onDiskHolesUpdate(boolean can, int disk_holes, JSONObject configuration) {
        // Shown without a unit format, unlike width or capacity.
        if (can) {
            String formatted = FormatUtils.formatFromJson(disk_holes, configuration);
            diskHolesTextView.setText(formatted);
        } else {
            diskHolesTextView.setText(null);
        }
    }

    @Override
    public void onTimePrefillUpdate(boolean can, int time_prefill, JSONObject configuration) {
        // Formatted with the configuration and wrapped in the prefill time format, which
        // onPrefillTimeClicked strips again.
        if (can) {
            String formatted = String.format(getString(R.string.settings_prefill_time_format),
                    FormatUtils.formatFromJson(time_prefill, configuration));
            prefillTimeTextView.setText(formatted);
        } else {
            prefillTimeTextView.setText(null);
        }
    }

    /**
     * alwaysCallInputCallback runs the input callback on every change, so the save button is
     * enabled only while the text is 8 to 20 ASCII letters and digits. For example, "field123"
     * enables it, while "field 12" (contains a space) and "abc1234" (only 7 characters) disable
     * it.
     */
    protected void onNetworkNameClicked() {

        new MaterialDialog.Builder(this)
                .title(R.string.settings_wifi_name)
                .content(R.string.settings_wifi_name_description)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .alwaysCallInputCallback()
                .input(getString(R.string.settings_wifi_name_hint), null, false,
                        (dialog, input) -> {
                            final TextView positive = dialog.getActionButton(DialogAction.POSITIVE);
                            String text = input.toString();
                            // The pattern matches any text with at least one character outside
                            // a-z, A-Z and 0-9, so a match means the text is rejected.
                            Pattern pattern = Pattern.compile("^.*[^a-zA-Z0-9].*$");
                            Matcher matcher = pattern.matcher(text);
                            if (matcher.matches() || text.length() < 8 || text.length() > 20) {
                                positive.setEnabled(false);
                            } else {
                                positive.setEnabled(true);
                            }
                        })
                .onPositive((dialog, which) -> {
                    // Reads the final text from the edit field and posts it as a single form
                    // field; the request runs asynchronously and WifiNameCallback handles the
                    // response.
                    EditText editText = dialog.getInputEditText();
                    String text = editText.getText().toString();
                    FormBody param = new FormBody.Builder()
                            .add("__SL_P_U94", text)
                            .build();
                    server.sendParam(param).enqueue(new WifiNameCallback(this));
                })
                .positiveText(R.string.dialog_settings_save)
                .negativeText(android.R.string.cancel)
                .show();
    }

    /**
     * Same validation and posting as the network name, with a masked field and a different form
     * field; WifiPasswordCallback handles the response.
     */
    protected void onPasswordClicked() {

        new MaterialDialog.Builder(this)
                .title(R.string.settings_wifi_password)
                .content(R.string.settings_wifi_password_description)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .alwaysCallInputCallback()
                .input(getString(R.string.settings_wifi_password_hint), null, false,
                        (dialog, input) -> {
                            final TextView positive = dialog.getActionButton(DialogAction.POSITIVE);
                            String text = input.toString();
                            Pattern pattern = Pattern.compile("^.*[^a-zA-Z0-9].*$");
                            Matcher matcher = pattern.matcher(text);
                            if (matcher.matches() || text.length() < 8 || text.length() > 20) {
                                positive.setEnabled(false);
                            } else {
                                positive.setEnabled(true);
                            }
                        })
                .onPositive((dialog, which) -> {
                    EditText editText = dialog.getInputEditText();
                    String text = editText.getText().toString();
                    FormBody param = new FormBody.Builder()
                            .add("__SL_P_U93", text)
                            .build();
                    server.sendParam(param).enqueue(new WifiPasswordCallback(this));
                })
                .positiveText(R.string.dialog_settings_save)
                .negativeText(android.R.string.cancel)
                .show();
    }

    @Override
    public void onTrolleyModeUpdate(boolean can, int can_trolleyMode, JSONObject configuration) {
        if (can) {
            // The display is the inverse of the picker mapping: a reported 0 shows
            // trolleyValues[1] and any other value shows trolleyValues[0]. This matches
            // onTrolleyItemClicked, which sends 1 for position 0 and 0 otherwise.
            String trolleyText = (can_trolleyMode == 0) ? trolleyValues[1] : trolleyValues[0];
            trolleyTextView.setText(trolleyText);
        } else {
            trolleyTextView.setText(null);
        }
    }

    @Override
    public void onSpeedSelectionUpdate(boolean can, int can_speedSelection, JSONObject configuration) {
        if (can) {
            // An unknown value gives null from fromValue and falls through to clear the row, as a
            // false can flag does.
            DataSource speedSelection = DataSource.fromValue(can_speedSelection);
            if (speedSelection != null) {
                String speedSelectionText = speedSelection.select(speedSelectionValues);
                speedSelectionTextView.setText(speedSelectionText);
                return;
            }
        }
        speedSelectionTextView.setText(null);
    }

    @Override
    public void onSpeedPrefillUpdate(boolean can, int can_speedPrefill, JSONObject configuration) {
        if (can) {
            // Formatted with the configuration and wrapped in the prefill speed format, which the
            // edit dialog strips again.
            String formatted = String.format(getString(R.string.settings_prefill_speed_format),
                    FormatUtils.formatFromJson(can_speedPrefill, configuration));
            prefillSpeedTextView.setText(formatted);
        } else {
            prefillSpeedTextView.setText(null);
        }
    }

    @Override
    public void onPulse100mUpdate(boolean can, int can_pulse100m, JSONObject configuration) {
        if (can) {
            // Shown without a unit, so onPulseItemClicked can prefill the text unstripped.
            String formatted = FormatUtils.formatFromJson(can_pulse100m, configuration);
            pulseTextView.setText(formatted);
        } else {
            pulseTextView.setText(null);
        }
    }

    protected void onTrolleyItemClicked() {

        new MaterialDialog.Builder(this)
                .items(R.array.trolley_values)
                .itemsCallback((dialog, view, position, text) -> {
                    String trolleyKey = ParameterId.TrolleyMode.toString();
                    // Written straight through setValue, without the configuration range check;
                    // position 0 sends 1 and any other position sends 0.
                    controller.setValue(trolleyKey, position == 0 ? 1 : 0);
                })
                .show();
    }

    /**
     * The parameters and the result listener are set before polling restarts, so that updates from
     * the restarted poll reach this activity; the limit listener is attached afterwards.
     */
    @Override
    protected void onResume() {
        super.onResume();
        controller.setParams(config);
        // add listeners to update UI
        controller.setResultListener(this);
        controller.restartPolling();
        controller.setLimitListener(this);
    }

    @Override
    protected void onPause() {
        // Polling stops before the activity leaves the foreground, and onResume restarts it.
        controller.stopPolling();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removes a pending calibration timeout so that it cannot run after the activity is gone.
        cancelTimeout();
        super.onDestroy();
    }

    /**
     * Uses the layout toolbar as the action bar with an up arrow; onOptionsItemSelected turns the
     * up arrow into a back press.
     */
    private void setupToolbar(int title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Parses the text, multiplies it by the configured factor and writes the integer only when
     * validateRange accepts it. From protocol A_3_2 on, the limits are fixed at -32500 and 32500
     * instead of the configured ones. For example, "1.25" with factor 100 gives 125. Empty or
     * unparsable input, or a missing configuration entry, ends without writing.
     */
    private void saveGearRatio(String input) {

        if (!controller.isActive()) {
            return;
        }

        String key = ParameterId.GearRatio.toString();
        int value, min, max, factor, decimals;
        JSONObject configuration;
        try {
            // give up if input is empty
            if (input.equals("")) return;
            configuration = config.getJSONObject(key);
            BigDecimal decimalValue = new BigDecimal(input);
            min = getMinLimit(configuration, this.controller.getPcsVersion());
            max = getMaxLimit(configuration, this.controller.getPcsVersion());
            factor = configuration.getInt("factor");
            decimals = configuration.getInt("dec");
            // The int cast truncates toward zero, so "1.257" with factor 100 gives 125 rather than
            // 126, and "-1.257" gives -125.
            value = (int) decimalValue.multiply(BigDecimal.valueOf(factor)).doubleValue();

            // also check that the input is valid

            if (FormatUtils.validateRange(this, value, factor, min, max, decimals)) {
                controller.setValue(key, value);
            }
        } catch (JSONException | NumberFormatException e) {
            return;
        }
    }

    /**
     * A_3_2 and later use a fixed -32500 whatever the configuration holds; earlier versions read
     * its min field, which throws JSONException if the field is absent.
     */
    private int getMinLimit(JSONObject sdo, ProtocolVersion version) throws JSONException {
        if (version.isAtLeast(SupportedVersion.A_3_2.getVersion())) {
            return -32500;
        } else {
            return sdo.getInt("min");
        }
    }

    /**
     * A_3_2 and later use a fixed 32500; earlier versions read the configured max field.
     */
    private int getMaxLimit(JSONObject sdo, ProtocolVersion version) throws JSONException {
        if (version.isAtLeast(SupportedVersion.A_3_2.getVersion())) {
            return 32500;
        } else {
            return sdo.getInt("max");
        }
    }

    /**
     * Same parse and scale as the gear ratio, but with the configured min and max and with
     * validateRangeCeil as the check.
     */
    private void savePrefillSpeed(String input) {

        if (!controller.isActive()) {
            return;
        }

        String key = ParameterId.SpeedPrefill.toString();
        int value, min, max, factor, decimals;
        JSONObject configuration;
        try {
            // give up if input is empty
            if (input.equals("")) return;
            configuration = config.getJSONObject(key);
            BigDecimal decimalValue = new BigDecimal(input);
            min = configuration.getInt("min");
            max = configuration.getInt("max");
            factor = configuration.getInt("factor");
            decimals = configuration.getInt("dec");
            value = (int) decimalValue.multiply(BigDecimal.valueOf(factor)).doubleValue();

            // also check that the input is valid

            if (FormatUtils.validateRangeCeil(this, value, factor, min, max, decimals)) {
                controller.setValue(key, value);
            }
        } catch (JSONException | NumberFormatException e) {
            return;
        }
    }

    /**
     * Same as the other numeric saves, except that the upper limit comes from getMaxWidthLimit.
     */
    private void saveMachineWidth(String input) {

        if (!controller.isActive()) {
            return;
        }

        String key = ParameterId.MachineWidth.toString();
        int value, min, max, factor, decimals;
        JSONObject configuration;
        try {
            // give up if input is empty
            if (input.equals("")) return;
            configuration = config.getJSONObject(key);
            BigDecimal decimalValue = new BigDecimal(input);
            min = configuration.getInt("min");
            max = getMaxWidthLimit(configuration, this.controller.getPcsVersion());
            factor = configuration.getInt("factor");
            decimals = configuration.getInt("dec");
            value = (int) decimalValue.multiply(BigDecimal.valueOf(factor)).doubleValue();

            // also check that the input is valid

            if (FormatUtils.validateRange(this, value, factor, min, max, decimals)) {
                controller.setValue(key, value);
            }
        } catch (JSONException | NumberFormatException e) {
            return;
        }
    }

    /**
     * From A_3_2 on, the upper width limit is fixed at 12000 raw units; older versions use the
     * configured max.
     */
    private int getMaxWidthLimit(JSONObject sdo, ProtocolVersion version) throws JSONException {
        if (version.isAtLeast(SupportedVersion.A_3_2.getVersion())) {
            return 12000;
        } else {
            return sdo.getInt("max");
        }
    }

    /**
     * Formats a raw value with FormatUtils.formatRatio, using the configured decimals and the unit
     * scale (1000 from A_2_6, 1 before). Returns an empty string if the dec field is missing. The
     * capacity confirmation uses this result both for display and, after stripUnits, as the text
     * saved through onInput.
     */
    private String formatValue(int value, JSONObject configuration) {
        String formatted = "";
        try {
            int decimals = Integer.valueOf(configuration.getString("dec"));
            double scale = getUnitScale();
            formatted = FormatUtils.formatRatio(value, scale, decimals);
        } catch (JSONException e) {
        }
        return formatted;
    }

    /**
     * With the can flag true and a code of 10 or below, the first four rows are disabled in the
     * branch and the last four below it. For example, code 1 shows error -3 and code 5 shows error
     * -2. With the can flag false, the icon shows unlinked and both errors are removed.
     */
    @Override
    public void onCanParameterUpdate(boolean can, int code, int alarmCount, int warningCount) {
        if (can) {
            // Codes above 10 take the linked branch and keep every item enabled through the early
            // return. The icon still shows an error if alarmCount or warningCount is non-zero.
            if (code > 10) {
                if (warningCount != 0 || alarmCount != 0) {
                    canButton.setImageResource(R.drawable.can_error);
                } else {
                    canButton.setImageResource(R.drawable.can_linked);
                }
                // Both error codes are cleared, so a recovered link removes whichever one was
                // shown.
                ErrorNotifier.removeError(-2);
                ErrorNotifier.removeError(-3);
                trolleyItemView.setEnabled(true);
                pulseItemView.setEnabled(true);
                capacityItemView.setEnabled(true);
                diskHolesItemView.setEnabled(true);
                widthItemView.setEnabled(true);
                gearRatioItemView.setEnabled(true);
                prefillTimeItemView.setEnabled(true);
                prefillSpeedItemView.setEnabled(true);
                return;
            } else {
                canButton.setImageResource(R.drawable.can_error);
                // A code of exactly 1 selects error -3. Every other value of 10 or below
                // selects -2.
                if (code != 1) {
                    ErrorNotifier.showError(-2, this);
                } else {
                    ErrorNotifier.showError(-3, this);
                }
                trolleyItemView.setEnabled(false);
                pulseItemView.setEnabled(false);
                capacityItemView.setEnabled(false);
                diskHolesItemView.setEnabled(false);
            }
        } else {
            canButton.setImageResource(R.drawable.can_unlinked);
            ErrorNotifier.removeError(-2);
            ErrorNotifier.removeError(-3);
            trolleyItemView.setEnabled(false);
            pulseItemView.setEnabled(false);
            capacityItemView.setEnabled(false);
            diskHolesItemView.setEnabled(false);
        }
        // Reached by both non-linked branches; the early return above skips these lines, so the
        // four rows stay enabled only for codes above 10.
        widthItemView.setEnabled(false);
        gearRatioItemView.setEnabled(false);
        prefillTimeItemView.setEnabled(false);
        prefillSpeedItemView.setEnabled(false);
    }

    @Override
    public void onServerVersionLoad() {

        // disable the parameters not supported by the server version; the sync thread calls
        // this, and the views are touched on the UI thread only
        runOnUiThread(() -> {
            // Only the SpeedSelection and PrefillMode rows are checked against the version.
            // applyParameterRestriction never re-enables a row, and nothing else here enables
            // these two.
            ProtocolVersion version = this.controller.getPcsVersion();
            applyParameterRestriction(ParameterId.SpeedSelection, speedSelectionView, version);
            applyParameterRestriction(ParameterId.PrefillMode, prefillModeItemView, version);
            updateDiagnosticMenu();
        });
    }

    /**
     * Disables the buttons and rows and shows error -1. Values and the disk holes row are left as
     * they are; the two buttons are re-enabled only by the stop state of onWifiLinkChange when
     * count is 0.
     */
    @Override
    public void onServerConnectionLost() {

        // update button appearance
        wifiButton.setEnabled(false);
        canButton.setEnabled(false);
        wifiButton.setImageResource(R.drawable.wifi_error);
        canButton.setImageResource(R.drawable.can_unlinked);

        // disable the setting items and show the error
        trolleyItemView.setEnabled(false);
        pulseItemView.setEnabled(false);
        capacityItemView.setEnabled(false);
        widthItemView.setEnabled(false);
        gearRatioItemView.setEnabled(false);
        prefillSpeedItemView.setEnabled(false);
        prefillTimeItemView.setEnabled(false);
        wifiNetworkNameItemView.setEnabled(false);
        wifiPasswordItemView.setEnabled(false);
        firmwareUpdateItemView.setEnabled(false);
        ErrorNotifier.showError(-1, this);
    }

    /**
     * Shows exactly one of the update and recovery rows, depending on whether the boot status
     * needs recovery; it is posted to the UI thread because it changes views.
     */
    @Override
    public void onServerFirmwareStatusLoad(BootResult status) {
        runOnUiThread(() -> {
            boolean showRecovery = status.requiresRecovery();
            firmwareUpdateItemView.setVisibility(showRecovery ? View.GONE : View.VISIBLE);
            firmwareRecoveryItemView.setVisibility(showRecovery ? View.VISIBLE : View.GONE);
        });
    }

    /**
     * Wi-Fi indicator state machine: it returns the next state to the caller, which supplies
     * count. on stays on up to count 4 and blinks above it. blink alternates icons, returns to on
     * at count 0 and goes off at 20 or more. off disables and clears everything and moves to stop.
     * stop waits for count 0 to re-enable everything and return to on.
     */
    @Override
    public IndicatorState onWifiLinkChange(IndicatorState status, int count) {

        // do animation depending on status
        switch (status) {

            case on:
                wifiButton.setImageResource(R.drawable.wifi_ok);
                if (count > 4) {
                    return IndicatorState.blink;
                } else {
                    return status;
                }

            // alternate the wifi icons
            case blink:
                // Even counts show the ok icon and odd counts the error icon, so successive calls
                // make it flash.
                if (count % 2 == 0) {
                    wifiButton.setImageResource(R.drawable.wifi_ok);
                } else {
                    wifiButton.setImageResource(R.drawable.wifi_error);
                }
                // Checked before the limit of 20, so a count of 0 always ends the blink: polling
                // is restarted with startPolling(true) and the state goes back to on.
                if (count == 0) {
                    controller.startPolling(true);
                    return IndicatorState.on;
                }
                if (count >= 20) {
                    return IndicatorState.off;
                } else {
                    return status;
                }

            // link is broken: disable all buttons
            case off:
                ErrorNotifier.showError(-1, this);
                wifiButton.setEnabled(false);
                canButton.setEnabled(false);
                wifiButton.setImageResource(R.drawable.wifi_error);
                canButton.setImageResource(R.drawable.can_unlinked);
                trolleyItemView.setEnabled(false);
                pulseItemView.setEnabled(false);
                capacityItemView.setEnabled(false);
                diskHolesItemView.setEnabled(false);
                widthItemView.setEnabled(false);
                gearRatioItemView.setEnabled(false);
                prefillTimeItemView.setEnabled(false);
                prefillSpeedItemView.setEnabled(false);
                wifiNetworkNameItemView.setEnabled(false);
                wifiPasswordItemView.setEnabled(false);
                firmwareUpdateItemView.setEnabled(false);
                trolleyTextView.setText(null);
                pulseTextView.setText(null);
                capacityTextView.setText(null);
                diskHolesTextView.setText(null);
                widthTextView.setText(null);
                gearRatioTextView.setText(null);
                prefillSpeedTextView.setText(null);
                prefillTimeTextView.setText(null);
                // Returning stop makes this branch run once per outage; the rows stay disabled
                // until the stop branch sees count 0.
                return IndicatorState.stop;

            // settingsButton is enabled here although onCreate hides it. The disk holes row is
            // enabled whatever the app mode, since the mode sets only visibility.
            case stop:
                if (count == 0) { // enable buttons and status items
                    wifiButton.setEnabled(true);
                    canButton.setEnabled(true);
                    settingsButton.setEnabled(true);
                    trolleyItemView.setEnabled(true);
                    pulseItemView.setEnabled(true);
                    capacityItemView.setEnabled(true);
                    diskHolesItemView.setEnabled(true);
                    widthItemView.setEnabled(true);
                    gearRatioItemView.setEnabled(true);
                    prefillSpeedItemView.setEnabled(true);
                    prefillTimeItemView.setEnabled(true);
                    wifiNetworkNameItemView.setEnabled(true);
                    wifiPasswordItemView.setEnabled(true);
                    firmwareUpdateItemView.setEnabled(true);
                    ErrorNotifier.removeError(-1);
                    return IndicatorState.on;
                } else {
                    return status;
                }
            default:
                return status;
        }
    }

    /**
     * Scale 1000 from protocol A_2_6 on, 1 before; used only by formatValue.
     */
    private double getUnitScale() {
        ProtocolVersion version = this.controller.getPcsVersion();
        return version.isAtLeast(SupportedVersion.A_2_6.getVersion()) ? 1000 : 1;
    }

    @Override
    public void onCapacityUpdate(boolean can, int capacity_cc, JSONObject configuration) {
        if (can) {
            // Wrapped in the capacity format, which onCapacityItemClicked strips again before
            // editing.
            String formatted = String.format(getString(R.string.settings_capacity_format),
                    FormatUtils.formatFromJson(capacity_cc, configuration));
            capacityTextView.setText(formatted);
        } else {
            capacityTextView.setText(null);
        }
    }

    /**
     * Records the calibration status, or -1 when the can flag is false, which isCalibrating treats
     * as busy. When a confirmed capacity is pending and the machine reports 0, one abort is sent
     * and the pending flag is cleared.
     */
    @Override
    public void onCapacityCalibStatusUpdate(boolean can, int capacity_calib, JSONObject configuration) {
        if (can) {
            this.capacityCalibStatus = capacity_calib;
            if (this.capacityCalibPending && this.capacityCalibStatus == 0) {
                controller.sendParamSet(ParameterId.CapacityCalibStatus, ProcessState.abort);
                capacityCalibPending = false;
            }
        } else {
            this.capacityCalibStatus = -1;
        }
    }

    /**
     * Entry point for every dialog bound to this activity and for the calibration steps that call
     * it directly; it only forwards the text, and the parameter comes from pendingKey.
     */
    @Override
    public void onInput(MaterialDialog dialog, CharSequence input) {
        saveNumericSetting(input.toString());
    }

    /**
     * The two early returns leave pendingKey untouched; every other path clears it at the end.
     */
    private void saveNumericSetting(String input) {

        if (!controller.isActive()) {
            return;
        }

        if (pendingKey == null) {
            return;
        }

        String key = pendingKey;
        int value, min, max, factor, decimals;
        JSONObject configuration;
        try {
            // Empty text writes nothing, but the key is still cleared below.
            if (!input.equals("")) {
                configuration = config.getJSONObject(key);
                BigDecimal decimalValue = new BigDecimal(input);
                min = configuration.getInt("min");
                max = configuration.getInt("max");
                factor = configuration.getInt("factor");
                decimals = configuration.getInt("dec");
                // Scale and truncate: "12.5" with factor 10 gives 125, and "12.57" also gives 125
                // because the cast drops the fraction.
                value = (int) decimalValue.multiply(BigDecimal.valueOf(factor)).doubleValue();

                // also check that the input is valid

                if (FormatUtils.validateRange(this, value, factor, min, max, decimals)) {
                    // Sent only when validateRange accepts the scaled value with the configured
                    // min, max and decimals.
                    controller.setValue(key, value);
                }
            }
        } catch (JSONException | NumberFormatException e) {
        }
        // The key is consumed after one save attempt, whether it succeeded, failed validation or
        // failed on JSON or on an unreadable number.
        pendingKey = null;
    }

    /**
     * First calibration step: it cannot be dismissed from outside, and only the positive button
     * moves on to startCapacityCalib.
     */
    private void showCapacityCalibIntro() {
        new MaterialDialog.Builder(this)
                .iconRes(R.drawable.badge_calibration)
                .title(R.string.calibration_capacity_title)
                .cancelable(false)
                .content(R.string.calibration_capacity_content_1)
                .positiveText(R.string.calibration_capacity_positive_1)
                .negativeText(R.string.calibration_capacity_negative)
                .onPositive((dialog, which) -> {
                    startCapacityCalib();
                })
                .show();
    }

    /**
     * Sends start only when the status is 0. Any other status, including -1 without a link, sends
     * abort and returns, so the user has to start again. After start it shows the step dialog and
     * arms the 60 second timeout that calls dismissCalibrationDialog with that dialog.
     */
    private void startCapacityCalib() {
        if (!controller.isActive()) {
            return;
        }

        if (isCalibrating()) {
            controller.sendParamSet(ParameterId.CapacityCalibStatus, ProcessState.abort);
            return;
        }

        controller.sendParamSet(ParameterId.CapacityCalibStatus, ProcessState.start);
        MaterialDialog dialog = buildCapacityDialog();
        dialog.show();
        postTimeout(() -> dismissCalibrationDialog(dialog));
    }

    /**
     * Any status other than 0 counts, including the -1 set when the can flag is false.
     */
    private boolean isCalibrating() {
        return this.capacityCalibStatus != 0;
    }

    /**
     * Builds the step dialog without showing it; positive goes to finishCapacityCalib and negative
     * to abortCapacityCalib.
     */
    private MaterialDialog buildCapacityDialog() {
        return new MaterialDialog.Builder(this)
                .iconRes(R.drawable.badge_calibration)
                .title(R.string.calibration_capacity_title)
                .cancelable(false)
                .content(R.string.calibration_capacity_content_2)
                .positiveText(R.string.calibration_capacity_positive_2)
                .negativeText(R.string.calibration_capacity_negative)
                .onPositive((dialog, which) -> finishCapacityCalib())
                .onNegative((dialog, which) -> abortCapacityCalib())
                .build();
    }

    /**
     * Proceeds only while the status is 2 and otherwise returns without sending anything. The
     * timeout is cancelled before end is sent, so the timer cannot run this a second time; then
     * the dialog asking for the seed weight opens.
     */
    private void finishCapacityCalib() {
        if (!controller.isActive()) {
            return;
        }

        if (capacityCalibStatus != 2) {
            return;
        }

        cancelTimeout();
        controller.sendParamSet(ParameterId.CapacityCalibStatus, ProcessState.end);
        MaterialDialog capacityDialog = buildCapacityInputDialog();
        capacityDialog.show();
    }

    /**
     * Cancels the timeout in every case, but sends abort only when the status is not 0.
     */
    private void abortCapacityCalib() {
        cancelTimeout();
        if (isCalibrating()) {
            controller.sendParamSet(ParameterId.CapacityCalibStatus, ProcessState.abort);
        }
    }

    /**
     * Asks for the measured weight; the callback given to input() passes the text to
     * onCapacitySeedEntered.
     */
    private MaterialDialog buildCapacityInputDialog() {
        return new MaterialDialog.Builder(this)
                .iconRes(R.drawable.badge_calibration)
                .title(R.string.calibration_capacity_title)
                .cancelable(false)
                .content(R.string.calibration_capacity_content_3)
                .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .input(null, null, false, (dialog, input) -> onCapacitySeedEntered(dialog, input))
                .onNegative((dialog, which) -> abortCapacityCalib())
                .positiveText(R.string.calibration_capacity_positive_3)
                .negativeText(R.string.calibration_capacity_negative)
                .build();
    }


    /**
     * Accepted only while the status is 4. The weight is saved through the numeric path under
     * SeedWeightCapacityCalib, then the progress dialog is shown until onNewCapacityCalibUpdate
     * hides it.
     */
    private void onCapacitySeedEntered(MaterialDialog dialog, CharSequence input) {
        if (!controller.isActive()) {
            return;
        }
        if (!isCapacityCalibMode()) {
            return;
        }
        pendingKey = ParameterId.SeedWeightCapacityCalib.toString();
        // Goes through onInput, so the weight gets the same parse, factor and range check as a
        // manual entry, and the key is cleared afterwards.
        onInput(dialog, input.toString());
        calibrationProgressDialog.show();
    }

    private boolean isCapacityCalibMode() {
        return capacityCalibStatus == 4;
    }

    /**
     * Timeout action after 60 seconds: if the status is 2, it closes the step dialog and continues
     * as if the user had confirmed; in any other status the dialog stays open.
     */
    private void dismissCalibrationDialog(MaterialDialog dialog) {
        if (!controller.isActive()) {
            return;
        }

        if (capacityCalibStatus == 2) {
            dialog.dismiss();
            finishCapacityCalib();
        }
    }

    /**
     * Stores the runnable so that cancelTimeout can remove it; the 60000 ms delay is 60 seconds.
     */
    private void postTimeout(Runnable runnable) {
        timeoutRunnable = runnable;
        handler.postDelayed(timeoutRunnable, 60000);
    }

    /**
     * Removes the stored runnable from the handler and forgets it; calling this when nothing is
     * pending has no effect.
     */
    private void cancelTimeout() {
        if (handler == null) return;
        handler.removeCallbacks(timeoutRunnable);
        timeoutRunnable = null;
    }

    /**
     * Keeps the text before the first space, turns decimal commas into points and trims, so "12,5
     * unit" becomes "12.5". Text without a space is only converted and trimmed, and "7" stays "7".
     */
    private String stripUnits(String input) {
        int spaceIndex = input.indexOf(" ");
        if (spaceIndex != -1) {
            input = input.substring(0, spaceIndex);
        }
        input = input.replace(",", ".");
        return input.trim();
    }

    /**
     * The controller and label arrays are read before the toolbar and views are used, and the
     * configuration table is parsed near the end, before the stored mode is applied.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Must run before any view field is used; the lines below touch settingsButton, and
        // initAppModeStore touches the mode rows.
        ButterKnife.bind(this);

        // initialize controller
        this.controller = RojApplication.getApiClient();
        Resources res = getResources();
        this.trolleyValues = res.getStringArray(R.array.trolley_values);
        this.speedSelectionValues = res.getStringArray(R.array.speed_selection_values);

        // create progress dialog for capacity calibration
        calibrationProgressDialog = new MaterialDialog.Builder(this)
                .progress(true, 0)
                .content(R.string.calibration_capacity_progress)
                .build();

        // get server
        server = ((RojApplication) getApplication()).getServerService();

        // The title comes from resources, and the up arrow is handled in onOptionsItemSelected.
        setupToolbar(R.string.settings_title);

        // hide settings button
        settingsButton.setVisibility(View.GONE);

        // get json configuration
        String rawConfig = FormatUtils.readRawResource(getApplicationContext(),
                R.raw.config_sdo_list);
        if (rawConfig != null) {
            try {
                config = new JSONObject(rawConfig);
            } catch (JSONException e) {
            }
        }
        // Restores the row layout from the stored mode; appModeStore must exist before
        // onModeSelectionUpdate stores a new mode.
        initAppModeStore();
    }

    /**
     * Creates the store once and applies the stored mode.
     */
    private void initAppModeStore() {
        if (appModeStore == null) {
            appModeStore = new AppModeStore(this);
        }
        this.updateModeVisibility(appModeStore.getAppMode());
    }

    /**
     * Last mode reported by the machine. It is null until the first update, so the first non-null
     * mode is always stored and applied.
     */
    private AppMode machineMode;

    /**
     * Enum values are compared by reference. An unknown value makes fromValue return null; if a
     * mode was already set, null is passed to the store and the rows switch to the non-fertilizer
     * layout.
     */
    @Override
    public void onModeSelectionUpdate(boolean can, int mode, JSONObject configuration) {
        AppMode chosenMode = AppMode.fromValue(mode);
        // The mode is stored and the views are switched only when it actually changes.
        if (this.machineMode != chosenMode) {
            this.machineMode = chosenMode;
            appModeStore.setAppMode(machineMode);
            this.updateModeVisibility(machineMode);
        }
    }

    /**
     * Fertilizer shows capacity and the configuration set list and hides disk holes; any other
     * mode, null included, does the reverse.
     */
    private void updateModeVisibility(AppMode mode) {
        if (mode == AppMode.fertilizer) {
            this.capacityItemView.setVisibility(View.VISIBLE);
            diskHolesItemView.setVisibility(View.GONE);
            configurationSetList.setVisibility(View.VISIBLE);
        } else {
            this.capacityItemView.setVisibility(View.GONE);
            diskHolesItemView.setVisibility(View.VISIBLE);
            configurationSetList.setVisibility(View.GONE);
        }
    }

    /**
     * Called from onCreateOptionsMenu and from onServerVersionLoad, and whichever runs last
     * decides; the item is visible from A_2_2 on.
     */
    private void updateDiagnosticMenu() {
        if (this.diagnosticMenuItem == null) {
            return;
        }
        ProtocolVersion version = controller.getPcsVersion();
        boolean diagnosticSupported = version.isAtLeast(SupportedVersion.A_2_2.getVersion());
        this.diagnosticMenuItem.setVisible(diagnosticSupported);
    }

    /**
     * Keeps the diagnostic item so that a later version load can show or hide it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings, menu);
        this.diagnosticMenuItem = menu.findItem(R.id.menu_diagnostic);
        this.updateDiagnosticMenu();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home acts as back, the diagnostic item opens DiagnosticActivity, and other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.menu_diagnostic) {
            openDiagnostic();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openDiagnostic() {
        Intent intent = new Intent(this, DiagnosticActivity.class);
        startActivity(intent);
    }

    /**
     * Maps the raw mode through ControlMode.fromValue and picks its label from prefillModeValues;
     * a false can flag or an unknown value gives null, which clears the row.
     */
    private String getPrefillModeText(boolean can, int can_prefillMode) {
        String returningText;
        if (can) {
            ControlMode prefillMode = ControlMode.fromValue(can_prefillMode);
            if (prefillMode != null) {
                returningText = prefillMode.select(this.prefillModeValues);
            } else {
                returningText = null;
            }
        } else {
            returningText = null;
        }
        return returningText;
    }

    /**
     * Limit callbacks from the controller show a single OK dialog with the reported value
     * formatted into the message.
     */
    @Override
    public void onUpperLimit(String value) {
        showMessageDialog(R.string.dialog_seed_for_meter_exceeded_min_title,
                R.string.dialog_seed_for_meter_exceeded_min_content, value);
    }

    @Override
    public void onLowerLimit(String value) {
        showMessageDialog(R.string.dialog_seed_for_meter_exceeded_max_title,
                R.string.dialog_seed_for_meter_exceeded_max_content, value);
    }

    /**
     * positiveOverflow picks the max title and message, otherwise the min ones; quantity_cmc is
     * formatted into the message either way.
     */
    @Override
    public void onQuantityChanged(boolean positiveOverflow, int quantity_cmc) {

        // change the message on the dialog depending on input
        String title, message;
        if (positiveOverflow) {
            title = getString(R.string.dialog_lcf_saturation_max_title);
            message = String.format(getString(R.string.dialog_lcf_saturation_max_content),
                    quantity_cmc);
        } else {
            title = getString(R.string.dialog_lcf_saturation_min_title);
            message = String.format(getString(R.string.dialog_lcf_saturation_min_content),
                    quantity_cmc);
        }

        new MaterialDialog.Builder(this)
                .title(title)
                .content(message)
                .positiveText(android.R.string.ok)
                .show();
    }

    /**
     * Part of ResultListener; this screen shows no quantity, so the update is ignored.
     */
    @Override
    public void onQuantityGramsUpdate(boolean lcfConnected, int quantity_grams, JSONObject configuration) {
    }

    /**
     * Only disables: an unsupported parameter gets its row disabled and grayed, and a supported
     * one is left as it is.
     */
    public void applyParameterRestriction(ParameterId id, View view, ProtocolVersion version) {
        if (!id.isSupportedBy(version)) {
            disableView(view);
        }
    }

    /**
     * Besides disabling, paints the disabledField color as background so the row looks
     * unavailable.
     */
    private void disableView(View view) {
        view.setEnabled(false);
        view.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this, R.color.disabledField));
    }

    private void showMessageDialog(int titleId, int messageId, String value) {
        String message = String.format(getString(messageId), value);
        new MaterialDialog.Builder(this)
                .title(titleId)
                .content(message)
                .positiveText(android.R.string.ok)
                .show();
    }

    /**
     * Handles the capacity the machine computed, only while the status is 4. A value of 0 hides
     * the progress dialog. A non-zero value is kept and, the first time, replaces the progress
     * dialog with a confirmation. Confirming saves it as Capacity through the numeric path, then
     * two seconds later clears the flags and raises capacityCalibPending. Cancelling aborts and
     * clears the flags at once.
     */
    @Override
    public void onNewCapacityCalibUpdate(boolean can, int calib_new_capacity, JSONObject configuration) {
        if (can && isCapacityCalibMode()) {
            if (calib_new_capacity == 0) {
                calibrationProgressDialog.hide();
            } else {
                // save new capacity value
                this.newCapacityValue = calib_new_capacity;

                // open calibration dialog just once
                if (!calibrationDone) {
                    calibrationDone = true;
                    calibrationProgressDialog.hide();

                    // prompt the user to confirm calibration
                    String formattedCapacity = formatValue(calib_new_capacity, configuration);
                    formattedCapacity = String.format(
                            getString(R.string.settings_capacity_format),
                            formattedCapacity);
                    new MaterialDialog.Builder(this)
                            .title(R.string.calibration_capacity_title_calibrated)
                            .cancelable(false)
                            .content(String.format(
                                    getString(R.string.calibration_capacity_content_4),
                                    formattedCapacity))
                            .positiveText(R.string.calibration_capacity_positive_4)
                            .negativeText(android.R.string.cancel)
                            .onPositive((dialog, which) -> {

                                // do nothing if not connected with CAN
                                if (!controller.isActive()) return;

                                // brew formatted string for input value
                                if (this.newCapacityValue != 0) {
                                    // The confirmed capacity is stored through pendingKey and onInput(),
                                    // so it goes through the same parse, factor and range check as
                                    // a manual entry.
                                    pendingKey = ParameterId.Capacity.toString();
                                    String formatted = formatValue(this.newCapacityValue,
                                            configuration);
                                    // stripUnits reduces the formatted text to a plain number, for
                                    // example "12,5" to "12.5", before onInput parses it again and
                                    // multiplies it by the factor.
                                    formatted = stripUnits(formatted);
                                    onInput(dialog, formatted);
                                    // For the two seconds calibrationDone stays set, so further
                                    // non-zero updates in that window do not reopen the dialog;
                                    // only then is capacityCalibPending raised.
                                    new Handler().postDelayed(() -> {
                                        this.calibrationDone = false;
                                        this.newCapacityValue = 0;
                                        this.capacityCalibPending = true;
                                    }, 2000);
                                }
                            })
                            .onNegative((dialog, which) -> {
                                abortCapacityCalib();
                                this.calibrationDone = false;
                                this.newCapacityValue = 0;
                            })
                            .show();
                }
            }
        }
    }

    /**
     * Pulse calibration in three dialogs. The intro records the start count and opens the
     * live-count dialog; that dialog records the end count and asks for confirmation; the
     * confirmation saves the difference through onInput. For example, start 120 and end 620 save
     * "500". Cancelling the live-count or the confirmation step resets the captured counts.
     */
    private void startPulseCalibration() {
        pulseDialog = new MaterialDialog.Builder(this)
                .cancelable(false)
                .iconRes(R.drawable.badge_calibration)
                .title(R.string.calibration_pulse_title)
                .customView(R.layout.custom_view_calibration_pulse, false)
                .positiveText(R.string.calibration_pulse_positive_2)
                .negativeText(R.string.calibration_pulse_negative)
                .onPositive((dialog, which) -> {
                    // pulseDialog is cleared before the confirmation opens, so onSpeedSensorUpdate
                    // stops writing into its custom view.
                    pulseCount = speedSensorValue;
                    pulseDialog = null;
                    new MaterialDialog.Builder(SettingsActivity.this)
                            .cancelable(false)
                            .title(R.string.calibration_pulse_title_calibrated)
                            .content(String.format(getString(R.string.calibration_pulse_content_3),
                                    String.valueOf(pulseCount - pulseOffset)))
                            .positiveText(R.string.calibration_pulse_positive_3)
                            .negativeText(android.R.string.cancel)
                            .onPositive((confirmationDialog, event) -> {
                                // Saved under whatever pendingKey holds: onPulseItemClicked sets
                                // Pulse100m before this flow starts, and saveNumericSetting drops
                                // the value if the key is null.
                                onInput(confirmationDialog, String.valueOf(pulseCount - pulseOffset));
                                pulseOffset = 0;
                                pulseCount = 0;
                            })
                            .onNegative((confirmationDialog, event) -> {
                                pulseOffset = 0;
                                pulseCount = 0;
                            })
                            .show();
                })
                .onNegative((dialog, which) -> {
                    pulseOffset = 0;
                })
                .build();
        // Built last but shown first; pulseDialog must already exist when this positive button
        // runs, which is why it is built above.
        new MaterialDialog.Builder(this)
                .cancelable(false)
                .iconRes(R.drawable.badge_calibration)
                .title(R.string.calibration_pulse_title)
                .content(R.string.calibration_pulse_content_1)
                .positiveText(R.string.calibration_pulse_positive_1)
                .negativeText(R.string.calibration_pulse_negative)
                .onPositive((dialog, which) -> {
                    // Capturing the offset before showing the dialog makes the live count start at
                    // 0.
                    pulseOffset = speedSensorValue;
                    pulseDialog.show();
                })
                .show();
    }


}
