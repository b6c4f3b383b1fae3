/*
 * Runs the machine's home screen: it loads a JSON table of SDO parameter limits from a raw
 * resource, hands it to the shared ServerWebservice client and registers itself as that client's
 * ResultListener, so polled values come back through the on...Update callbacks. Most callbacks
 * format or filter a value and pass it to the WebserviceView given to setDisplayListener, so that
 * view must be set before polling delivers results. Callbacks share the current AppMode, which
 * picks the fertilizer or sowing fragment, a four-slot speed buffer, and the toolbar buttons'
 * icons and enabled flags. Polling runs only between onResume and onPause, and writes reach the
 * machine through setValue, from the mode menu or after applySdoValue's range check.
 */
package it.obridex.ROJPCSW1.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageButton;

import com.afollestad.materialdialogs.MaterialDialog;

import butterknife.ButterKnife;

import app.firmware.FirmwareType;

import it.obridex.FertiSystem.R;
import it.obridex.ROJPCSW1.RojApplication;
import it.obridex.ROJPCSW1.core.webservices.IndicatorState;
import it.obridex.ROJPCSW1.core.webservices.ServerWebservice;
import it.obridex.ROJPCSW1.core.webservices.WebserviceActivity;
import it.obridex.ROJPCSW1.core.webservices.WebserviceView;
import it.obridex.ROJPCSW1.machine.AppVersion;
import it.obridex.ROJPCSW1.machine.FormatUtils;
import it.obridex.ROJPCSW1.alarm.AlarmLevel;
import it.obridex.ROJPCSW1.calc.ResultListener;
import it.obridex.ROJPCSW1.errors.ErrorNotifier;
import it.obridex.ROJPCSW1.machine.mode.AppModeStore;
import it.obridex.ROJPCSW1.model2.AppMode;
import it.obridex.ROJPCSW1.model2.BootResult;
import it.obridex.ROJPCSW1.model2.ParameterId;
import it.obridex.ROJPCSW1.model2.ProtocolVersion;
import it.obridex.ROJPCSW1.model2.SupportedVersion;
import it.obridex.ROJPCSW1.ui.settings.SettingsActivity;
import it.obridex.ROJPCSW1.ui.software.update.FirmwareUpdateActivity;

import java.util.Collection;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends WebserviceActivity implements ResultListener
{

    protected ImageButton wifiButton;
    protected ImageButton canButton;
    protected ImageButton settingsButton;
    /**
     * Shared client taken from RojApplication; it does the polling and receives every value this
     * screen writes.
     */
    private ServerWebservice machine;
    /**
     * Parsed SDO table keyed by parameter name; each entry carries at least "min", "max", "factor"
     * and "dec", as read by applySdoValue.
     */
    private JSONObject sdoList;
    /**
     * Receives nearly every displayed value; it is dereferenced without a null check, so it must
     * be set before results arrive.
     */
    private WebserviceView displayListener;
    /**
     * Circular buffer for the tractor speed average, starting at zero; sampleIndex is the next
     * slot to overwrite, always 0 to 3.
     */
    private int[] speedSamples = {0, 0, 0, 0};
    private int sampleIndex = 0;
    private AppMode currentMode;
    private HomeFertilizerFragment fertilizerFragment;
    private HomeSowingFragment sowingFragment;
    private AppModeStore modeStore;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);
        // The client must be set before initFragments, which calls machine.setWorkMode.
        machine = RojApplication.getApiClient();
        setupToolbar();
        initFragments();
        String rawList = FormatUtils.readRawResource(getApplicationContext(), R.raw.sdo_list);
        try
        {
            sdoList = new JSONObject(rawList);
        }
        catch (JSONException e)
        {
            // A malformed bundled table stops the activity here, because every SDO write and range
            // check depends on it.
            throw new IllegalStateException("SDO List is not a json");
        }
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // The table and listener are set again on each resume, before polling restarts, so the
        // first results already reach this activity.
        machine.setParams(sdoList);
        machine.setResultListener(this);
        machine.restartPolling();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Stopping here means no callbacks touch views while the activity is in the background.
        machine.stopPolling();
    }

    private void showMaxSpeed(double maxSpeedKmh)
    {
        if (machine.isActive())
        {
            // One decimal in the default locale, so 12.34 becomes "12.3", or "12,3" where a comma
            // is the decimal separator.
            String maxSpeedString = String.format(Locale.getDefault(), "%.1f", maxSpeedKmh);
            displayListener.showMaxSpeed(maxSpeedString);
        }
        else
        {
            // Null is shown whenever the machine is not active, whatever the maximum speed.
            displayListener.showMaxSpeed(null);
        }
    }

    private void setupToolbar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null)
        {
            return;
        }
        actionBar.setTitle(R.string.software_name);
    }

    private void initFragments()
    {
        if (modeStore == null)
        {
            // Created once and reused; the stored mode decides which fragment appears at start.
            modeStore = new AppModeStore(this);
        }
        currentMode = modeStore.getAppMode();
        // Both fragments are built up front so that showFragment only swaps between existing
        // instances.
        fertilizerFragment = new HomeFertilizerFragment();
        sowingFragment = new HomeSowingFragment();
        machine.setWorkMode(modeStore);
        showFragment(currentMode);
    }

    private void showFragment(AppMode mode)
    {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Only fertilizer selects the fertilizer fragment; any other mode shows the sowing
        // fragment.
        fragmentTransaction.replace(R.id.home_fragment_container, mode == AppMode.fertilizer ? fertilizerFragment : sowingFragment);
        fragmentTransaction.commit();
    }

    private Collection<String> getModeLabels()
    {
        // The menu offers only the mode that is not active, as a one-item list.
        String label = getString(currentMode.opposite().getLabelRes());
        return Collections.singletonList(label);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The home button becomes the mode menu only after checkMachineState gives it the
            // burger indicator.
            case android.R.id.home:
                showModeMenu();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showModeMenu()
    {
        Collection<String> modes = getModeLabels();
        MaterialDialog.Builder modesDialog = new MaterialDialog.Builder(this);
        modesDialog.items(modes);
        // Any tapped item asks the machine for the opposite mode; currentMode changes only later,
        // when onModeSelectionUpdate reports the new value.
        modesDialog.itemsCallback((dialog, view, position, text) ->
                {
                    AppMode target = currentMode.opposite();
                    machine.setValue("ModeSelection", target.getServerValue());
                }
        );
        modesDialog.show();
    }

    @Override
    public void onQuantityChanged(boolean isMax, int kg)
    {
        String title;
        String msg;
        if (isMax)
        {
            title = getString(R.string.dialog_lcf_saturation_max_title);
            // The kg value is put into the string resource's format placeholder.
            msg = String.format(getString(R.string.dialog_lcf_saturation_max_content), kg);
        }
        else
        {
            title = getString(R.string.dialog_lcf_saturation_min_title);
            msg = String.format(getString(R.string.dialog_lcf_saturation_min_content), kg);
        }
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(this);
        dialog.title(title);
        dialog.content(msg);
        dialog.positiveText(android.R.string.ok);
        dialog.show();
    }

    private void checkMachineState()
    {
        // Runs after the server version is loaded; each check depends on that protocol version.
        ProtocolVersion version = machine.getPcsVersion();
        if (!ParameterId.MotorSpeed.isSupportedBy(version))
        {
            displayListener.hideMotorRotation();
        }

        // Versions at or above AppVersion.version get the blocking update dialog.
        if (version.isAtLeast(AppVersion.version))
        {
            showUpdateRequiredDialog();
        }

        if (ParameterId.ModeSelection.isSupportedBy(version))
        {
            ActionBar actionBar = getSupportActionBar();
            // Enables the home button that onOptionsItemSelected turns into the mode menu.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.burger_menu);
        }
    }

    private void showUpdateRequiredDialog()
    {
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(this);
        dialog.title(R.string.dialog_update_required_new_app_title);
        dialog.content(R.string.dialog_update_required_new_app_content);
        dialog.positiveText(R.string.dialog_update_required_new_app_reset_action);
        dialog.positiveColor(getResources().getColor(R.color.colorPrimary));
        dialog.onPositive((materialDialog, which) ->
        {
            Intent intent = new Intent(HomeActivity.this, FirmwareUpdateActivity.class);
            startActivity(intent);
        });
        // The dialog cannot be dismissed by back or an outside tap, and with autoDismiss off it
        // stays open after the button starts the firmware update screen.
        dialog.cancelable(false);
        dialog.autoDismiss(false);
        dialog.show();
    }

    public void setDisplayListener(WebserviceView displayListener)
    {
        this.displayListener = displayListener;
    }

    public void applySdoValue(String name, int value)
    {
        try
        {
            // A name missing from the table, or a missing field, throws JSONException, which is
            // ignored, so nothing is sent.
            JSONObject sdoParameters = sdoList.getJSONObject(name);

            int min = sdoParameters.getInt("min");
            int max = sdoParameters.getInt("max");
            int factor = sdoParameters.getInt("factor");
            int dec = sdoParameters.getInt("dec");
            // Only values that FormatUtils.validateRange accepts for the entry's limits are
            // written to the machine.
            boolean validity = FormatUtils.validateRange(HomeActivity.this, value, factor, min, max, dec);
            if (validity)
            {
                machine.setValue(name, value);
            }
        }
        catch (JSONException ignored) {}
    }

    /**
     * Package-private, so the home fragments in this package can read the same table.
     */
    JSONObject getSdoList()
    {
        return sdoList;
    }

    public void onCanButtonClicked()
    {
        // Toggles power on the machine from its current active state.
        if (!machine.isActive())
        {
            machine.turnOn();
        }
        else
        {
            machine.turnOff();
        }
    }

    @Override
    public void onCanParameterUpdate(boolean machineOn, int canErrorCode, int alarmCount, int warningCount)
    {
        if (machineOn)
        {
            // Codes of 10 or less count as a CAN error: code 1 raises error -3 and any other such
            // code, negatives included, raises -2.
            if (canErrorCode <= 10)
            {

                canButton.setImageResource(R.drawable.can_error);
                if (canErrorCode == 1)
                {
                    ErrorNotifier.showError(-3, HomeActivity.this);
                }
                else
                {
                    ErrorNotifier.showError(-2, HomeActivity.this);

                }
                // The early return keeps the error just raised, since the removals below would
                // clear it.
                return;
            }
            else
            {
                // A nonzero alarm or warning count still shows the error icon, but the -2 and -3
                // errors are cleared.
                if (alarmCount != 0 || warningCount != 0)
                {
                    canButton.setImageResource(R.drawable.can_error);
                }
                else
                {
                    canButton.setImageResource(R.drawable.can_linked);
                }
            }
        }
        else
        {
            // Every path that reaches the end clears both CAN errors, for example code 11 with
            // zero alarms and warnings shows the linked icon.
            canButton.setImageResource(R.drawable.can_unlinked);
        }
        ErrorNotifier.removeError(-2);
        ErrorNotifier.removeError(-3);
    }

    @Override
    public void onDensityUpdate(boolean machineOn, int rawValue, JSONObject sdo)
    {
        displayListener.onDensityUpdate(machineOn, rawValue, sdo);
    }

    @Override
    public void onDiskHolesUpdate(boolean machineOn, int rawValue, JSONObject sdo)
    {
        displayListener.onDiskHolesUpdate(machineOn, rawValue, sdo);
    }

    @Override
    public void onDriveErrorUpdate(boolean machineOn, int errorValue, JSONObject sdo)
    {
        displayListener.onDriveErrorUpdate(machineOn, errorValue, sdo);
    }

    @Override
    public void onGearRatioUpdate(boolean machineOn, int rawValue, JSONObject sdo)
    {
        // Updates while the machine is off leave the gear ratio unchanged.
        if (machineOn)
        {
            // Values above 32768 become their distance from 65536, so 65535 gives 1 and 40000
            // gives 25536; 32768 itself stays unchanged.
            if (rawValue > 32768)
            {
                rawValue = 65536 - rawValue;
            }
            machine.getSpeedStatus().setGearRatio(rawValue);
        }
    }

    @Override
    public void onMachineWidthUpdate(boolean machineOn, int rawValue, JSONObject sdo)
    {
        displayListener.onMachineWidthUpdate(machineOn, rawValue, sdo);
    }

    @Override
    public void onModeSelectionUpdate(boolean machineOn, int rawValue, JSONObject sdo)
    {
        AppMode appMode = AppMode.fromValue(rawValue);
        // Reports while the machine is off are ignored. The mode is stored and the fragment is
        // swapped only on an actual change, so repeated reports cause no extra transactions.
        if (machineOn && currentMode != appMode)
        {
            currentMode = appMode;
            modeStore.setAppMode(currentMode);
            showFragment(currentMode);
        }
    }

    @Override
    public void onMotorSpeedUpdate(boolean machineOn, int rawValue, JSONObject sdo)
    {
        displayListener.onMotorSpeedUpdate(machineOn, rawValue, sdo);
    }

    @Override
    public void onQuantityUpdate(boolean machineOn, int rawValue, JSONObject sdo)
    {
        // Below protocol A_4_0 the display takes this quantity; from A_4_0 on,
        // onQuantityGramsUpdate feeds the same display call, so only one source reaches it.
        if (!machine.getPcsVersion().isAtLeast(SupportedVersion.A_4_0.getVersion()))
        {
            displayListener.onQuantityUpdate(machineOn, rawValue, sdo);
        }
    }

    @Override
    public void onQuantityGramsUpdate(boolean machineOn, int rawValue, JSONObject sdo)
    {
        if (machine.getPcsVersion().isAtLeast(SupportedVersion.A_4_0.getVersion()))
        {
            displayListener.onQuantityUpdate(machineOn, rawValue, sdo);
        }
    }

    @Override
    public void onSeedFor100mtUpdate(boolean machineOn, int rawValue, JSONObject sdo)
    {
        displayListener.onSeedFor100mtUpdate(machineOn, rawValue, sdo);
    }

    @Override
    public void onServerConnectionLost()
    {
        // Disables every toolbar button until the link indicator reaches stop and re-enables them.
        wifiButton.setEnabled(false);
        canButton.setEnabled(false);
        settingsButton.setEnabled(false);
        wifiButton.setImageResource(R.drawable.wifi_error);
        canButton.setImageResource(R.drawable.can_unlinked);
        displayListener.onDisconnected();
    }

    @Override
    public void onServerFirmwareStatusLoad(BootResult bootResult)
    {
        // Posted to the UI thread so the dialog is built there whatever thread delivers the
        // callback.
        runOnUiThread(() ->
        {
            FirmwareType recoveryType = bootResult.getRecoveryType();
            // No recovery type, or any type other than normal and recovery, shows no dialog.
            if (recoveryType == null)
            {
                return;
            }
            MaterialDialog.Builder dialog;
            switch (recoveryType)
            {
                case normal:
                    dialog = new MaterialDialog.Builder(this);
                    dialog.title(R.string.dialog_recovery_is_running_title);
                    dialog.content(R.string.dialog_recovery_is_running_content);
                    dialog.positiveText(R.string.close);
                    break;
                case recovery:
                    dialog = new MaterialDialog.Builder(this);
                    dialog.title(R.string.dialog_recovery_is_ko_title);
                    dialog.content(R.string.dialog_recovery_is_ko_content);
                    dialog.positiveText(R.string.close);
                    break;
                default:
                    return;
            }

            dialog.show();
        });
    }

    @Override
    public void onServerVersionLoad()
    {

        // The version checks touch the action bar and dialogs, so they run on the UI thread.
        runOnUiThread(() -> HomeActivity.this.checkMachineState());

    }

    @Override
    public void onSmPrefillStatusUpdate(boolean machineOn, int prefillStatus, JSONObject sdo)
    {
        displayListener.onSmPrefillStatusUpdate(machineOn, prefillStatus, sdo);
    }


    @Override
    public void onSpeedStatusUpdate(AlarmLevel alarmLevel, double maxSpeedKmh)
    {
        int color;
        switch (alarmLevel)
        {
            case warning:
                color = R.color.speedWarning;
                // Every level except error clears error -4; an error reports the max speed through
                // showValueError.
                ErrorNotifier.removeError(-4);
                break;
            case error:
                color = R.color.speedError;
                ErrorNotifier.showValueError(maxSpeedKmh, HomeActivity.this);
                break;
            default:
                color = R.color.speedNormal;
                ErrorNotifier.removeError(-4);
                break;
        }
        // Only the color is sent with an empty text; onTractorSpeedUpdate supplies the speed text
        // itself.
        displayListener.showSpeed("", color);
        showMaxSpeed(maxSpeedKmh);
    }

    @Override
    public void onTotalFertilizerUpdate(boolean machineOn, int value, JSONObject sdo)
    {
        String fertilizerString;
        if (machineOn)
        {
            fertilizerString = FormatUtils.formatFromJson(value, sdo);
            displayListener.showTotalFertilizer(fertilizerString);
        }
        else
        {
            displayListener.showTotalFertilizer(null);
        }
    }

    @Override
    public void onTotalHaUpdate(boolean machineOn, int totalHa, JSONObject sdo)
    {
        // If "dec" is missing, an empty string is shown rather than null. Null is sent only while
        // the machine is off.
        String haString = "";
        if (machineOn)
        {
            try
            {
                // A "dec" that is present turns the raw total into text with the version-dependent
                // factor from getTotalHaFactor.
                int decimals = Integer.valueOf(sdo.getString("dec"));
                haString = FormatUtils.formatRatio(totalHa, getTotalHaFactor(), decimals);
            }
            catch (JSONException ignored) {}
            displayListener.showTotalHa(haString);
        }
        else
        {
            displayListener.showTotalHa(null);
        }
    }

    private double getTotalHaFactor() throws IllegalArgumentException
    {
        double haFactor = 10;
        // Protocols before A_2_6 use a factor of 10 and later ones use 100.
        if (machine.getPcsVersion().isAtLeast(SupportedVersion.A_2_6.getVersion()))
        {
            haFactor = 100;
        }
        return haFactor;
    }


    @Override
    public void onTractorSpeedUpdate(boolean machineOn, int speedValue, JSONObject sdo)
    {
        String speedString;
        if (machineOn)
        {
            // moving average over the last four samples
            speedSamples[sampleIndex] = speedValue;
            // Integer division truncates: samples 10, 11, 11, 11 sum to 43 and average to 10.
            // Samples that arrive while the machine is off never enter the buffer.
            int sum = 0;
            for (int i = 0; i < 4; i++)
            {
                sum += speedSamples[i];
            }
            // Untouched slots start at zero, so a first sample of 20 averages to 20 / 4 = 5 until
            // the buffer fills.
            sum /= 4;
            // Advances the write slot and wraps it from 3 back to 0.
            sampleIndex = sampleIndex + 1;
            if (sampleIndex >= 4)
            {
                sampleIndex = 0;
            }
            speedString = FormatUtils.formatFromJson(sum, sdo);
            // Color 0 is passed with the speed text; onSpeedStatusUpdate supplies the color.
            displayListener.showSpeed(speedString, 0);
            Double speedFactor = null;
            try
            {
                speedFactor = Double.valueOf(sdo.getString("factor"));
            }
            catch (JSONException ignored)
            {

            }
            // The averaged value, not the raw sample, goes to the speed status.
            machine.getSpeedStatus().setTractorSpeed(sum);
            // Without a "factor" entry the speed status keeps its previous factor.
            if (speedFactor != null)
            {
                machine.getSpeedStatus().setSpeedFactor(speedFactor);
            }
        }
        else
        {
            displayListener.showSpeed(null, 0);
        }
    }

    @Override
    public void onTrolleyStatusUpdate(boolean machineOn, int value, JSONObject sdo)
    {
        int imageRes;
        if (machineOn)
        {
            // Zero selects the work image and any other value selects the transport image. While
            // the machine is off, standby is shown.
            if (value == 0)
            {
                imageRes = R.drawable.macchina_lavoro;
            }
            else
            {
                imageRes = R.drawable.macchina_trasporto;
            }
        }
        else
        {
            imageRes = R.drawable.macchina_stand_by;
        }
        displayListener.showStatusImage(imageRes);
    }

    @Override
    public IndicatorState onWifiLinkChange(IndicatorState status, int counter)
    {
        // Returns the next indicator state for the caller; each case reads the caller's counter
        // differently, and a state that does not change is returned as it came in.
        IndicatorState result = status;
        switch (status)
        {
            case on:
                wifiButton.setImageResource(R.drawable.wifi_ok);
                // Once the counter goes past 4 while on, the indicator starts blinking.
                if (counter > 4)
                {
                    result = IndicatorState.blink;
                }
                break;
            case blink:
                // The icon alternates with the counter's parity, so it flashes between ok and
                // error.
                if (counter % 2 == 0)
                {
                    wifiButton.setImageResource(R.drawable.wifi_ok);
                }
                else
                {
                    wifiButton.setImageResource(R.drawable.wifi_error);
                }
                // A counter back at 0 restarts polling and returns to on; reaching 20 or more
                // gives up and moves to off.
                if (counter == 0)
                {
                    machine.startPolling(true);
                    result = IndicatorState.on;
                }
                if (counter >= 20)
                {
                    result = IndicatorState.off;
                }
                break;
            case off:
                // The off state raises error -1, disables the buttons and tells the view the link
                // is lost, then moves straight to stop.
                ErrorNotifier.showError(-1, HomeActivity.this);
                wifiButton.setEnabled(false);
                canButton.setEnabled(false);
                settingsButton.setEnabled(false);
                wifiButton.setImageResource(R.drawable.wifi_error);
                canButton.setImageResource(R.drawable.can_unlinked);
                displayListener.onLinkLost();
                result = IndicatorState.stop;
                break;
            case stop:
                // In stop, a counter of 0 re-enables the buttons, restores the view and returns to
                // on.
                if (counter == 0)
                {
                    wifiButton.setEnabled(true);
                    canButton.setEnabled(true);
                    settingsButton.setEnabled(true);
                    displayListener.onLinkRestored();
                    result = IndicatorState.on;
                }
                break;
        }
        return result;
    }

    /**
     * Bound to the settings button through HomeActivity_ViewBinding.
     */
    public void startSettingsActivity()
    {
        Intent settings = new Intent(this, SettingsActivity.class);
        startActivity(settings);
    }
}
