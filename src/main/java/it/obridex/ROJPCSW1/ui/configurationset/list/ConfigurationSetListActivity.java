/*
 * Lists saved configuration sets and lets the user apply, delete or add one while the machine is
 * polled for live values. onCreate parses the SDO list from a raw resource, then builds the
 * adapter, whose formats come from that list. onResume passes the list to the webservice and
 * restarts polling, and onPause stops it. The update callbacks keep the latest values, which the
 * add action copies into the save screen. Tapping a row opens a dialog. Apply uploads an unmanaged
 * copy on a worker thread and confirms on the UI thread; delete removes the record and refreshes.
 * Losing the server or the Wi-Fi link leaves the screen.
 */
package it.obridex.ROJPCSW1.ui.configurationset.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;

import io.realm.Realm;

import it.obridex.FertiSystem.R;
import it.obridex.ROJPCSW1.RojApplication;
import it.obridex.ROJPCSW1.machine.FormatUtils;
import it.obridex.ROJPCSW1.model2.ParameterId;
import it.obridex.ROJPCSW1.model2.SupportedVersion;
import it.obridex.ROJPCSW1.core.webservices.IndicatorState;
import it.obridex.ROJPCSW1.core.webservices.ServerWebservice;
import it.obridex.ROJPCSW1.core.webservices.WebserviceActivity;
import it.obridex.ROJPCSW1.ui.configurationset.save.SaveConfigurationSetActivity;
import it.obridex.ROJPCSW1.ui.profile.DoseSettings;
import it.obridex.ROJPCSW1.ui.profile.upload.SettingsUploadTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationSetListActivity extends WebserviceActivity {

    /**
     * Assigned by ButterKnife.bind in onCreate; it is null before that.
     */
    RecyclerView list;

    /**
     * Used for three things: formatting in the detail dialog, building the adapter's formats, and
     * webService.setParams. It stays null if the raw resource cannot be read.
     */
    private JSONObject sdoList;

    /**
     * Latest polled machine values, which are copied into the save screen. Each is 0 when the
     * machine was off at its last read or before any read has arrived.
     */
    private int capacity;
    private int density;
    private int quantity;
    private int speedPrefill;

    /**
     * Opened in onCreate and closed in onDestroy. The adapter's live results depend on it staying
     * open.
     */
    private Realm realm;

    private ServerWebservice webService;

    /**
     * In the dialog, positive applies the set, neutral deletes it, and negative only closes it.
     */
    private ConfigurationSetAdapter.OnSelectListener selectListener = settings -> {

        String title = settings.getName();
        CharSequence content = buildDescription(settings);

        new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .positiveText(R.string.configuration_set_apply_positive)
                .negativeText(R.string.configuration_set_apply_negative)
                .neutralText(R.string.configuration_set_apply_neutral)
                .onPositive((materialDialog, dialogAction) -> applyConfigurationSet(settings))
                .onNeutral((materialDialog, dialogAction) -> deleteAndRefresh(settings))
                .show();
    };

    /**
     * copyFromRealm detaches the record, because a managed Realm object cannot be read from a
     * thread other than the one that opened its Realm. onUploaded runs on the worker thread, so
     * the dialog is posted to the UI thread.
     */
    private void applyConfigurationSet(DoseSettings settings) {

        DoseSettings settingsToUpload = realm.copyFromRealm(settings);
        new Thread(new SettingsUploadTask(webService, settingsToUpload) {

            @Override public void onUploaded() {
                ConfigurationSetListActivity.this.runOnUiThread(() -> showCalibratedDialog());
            }
        }).start();
    }

    /**
     * Deletes first, then notifies, so the live results already lack the record when the list
     * rebinds.
     */
    private void deleteAndRefresh(DoseSettings settings) {
        deleteConfigurationSet(settings);
        refreshList();
    }

    /**
     * A reading taken while the machine is off is stored as 0.
     */
    @Override public void onDensityUpdate(boolean machineOn, int value, JSONObject params) {
        density = machineOn ? value : 0;
    }

    /**
     * PCS versions below 4.0 report quantity here, and from 4.0 on it comes from
     * onQuantityGramsUpdate. Only one of the two callbacks ever writes the shared quantity field.
     */
    @Override public void onQuantityUpdate(boolean machineOn, int value, JSONObject params) {
        if (!webService.getPcsVersion().isAtLeast(SupportedVersion.A_4_0.getVersion())) {
            quantity = machineOn ? value : 0;
        }
    }

    @Override
    public void onQuantityGramsUpdate(boolean machineOn, int value, JSONObject params) {
        if (webService.getPcsVersion().isAtLeast(SupportedVersion.A_4_0.getVersion())) {
            quantity = machineOn ? value : 0;
        }
    }

    @Override public void onCapacityUpdate(boolean machineOn, int value, JSONObject params) {
        capacity = machineOn ? value : 0;
    }

    @Override public void onSpeedPrefillUpdate(boolean machineOn, int value, JSONObject params) {
        speedPrefill = machineOn ? value : 0;
    }

    /**
     * Extras carry the last polled values, so a value read while the machine was off is passed on
     * as 0.
     */
    private void openSaveScreen() {
        Intent intent = new Intent(this, SaveConfigurationSetActivity.class);
        intent.putExtra("capacity", capacity);
        intent.putExtra("density", density);
        intent.putExtra("quantity", quantity);
        intent.putExtra("speed_prefill", speedPrefill);
        startActivity(intent);
    }

    /**
     * Rebinds every row without animation, after a change made in the shared Realm.
     */
    private void refreshList() {
        list.getAdapter().notifyDataSetChanged();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration_set_list);
        ButterKnife.bind(this);

        realm = Realm.getDefaultInstance();

        webService = RojApplication.getApiClient();
        webService.getPcsVersion();
        SupportedVersion.A_4_0.getVersion();
        setActionBarTitle(R.string.configuration_set_list_title);

        // Order matters: the adapter built in setupList reads its capacity and density formats from
        // sdoList.
        loadSdoList();
        setupList();
    }

    @Override protected void onResume() {
        super.onResume();
        // The list is set again on each resume before polling restarts, so polling uses these
        // parameters.
        webService.setParams(sdoList);
        webService.restartPolling();

        list.getAdapter().notifyDataSetChanged();
    }

    @Override public void onServerConnectionLost() {
        goBack();
    }

    /**
     * Example: a previous state of on with 5 ticks goes back and returns blink. On with 4 ticks or
     * fewer does nothing and returns on. Any other state goes back and returns that state
     * unchanged.
     */
    @Override public IndicatorState onWifiLinkChange(IndicatorState previousState, int ticks) {
        switch (previousState) {
            case on:
                if (ticks > 4) {
                    goBack();
                    previousState = IndicatorState.blink;
                }
                break;
            default:
                goBack();
        }
        return previousState;
    }

    /**
     * Polling stops before super.onPause, so no updates arrive while the screen is hidden.
     */
    @Override protected void onPause() {
        webService.stopPolling();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // After this, the adapter's results and any managed DoseSettings can no longer be used.
        realm.close();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.configuration_set_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                goBack();
                return true;
            case R.id.menu_add:
                openSaveScreen();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void goBack() {
        onBackPressed();
    }

    private void setActionBarTitle(@StringRes int title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Realm requires a write transaction for deletion. The object is invalid once this commits.
     */
    private void deleteConfigurationSet(DoseSettings settings) {
        realm.beginTransaction();
        settings.deleteFromRealm();
        realm.commitTransaction();
    }

    /**
     * Builds the dialog body from an HTML format string whose placeholders take date, capacity,
     * density, quantity and speed prefill in that order. Html.fromHtml turns it into styled text.
     */
    private CharSequence buildDescription(@NonNull DoseSettings doseSettings) {
        String date = FormatUtils.formatDateTime(this, doseSettings.getDate());
        int capacity = doseSettings.getCapacity();
        String fCapacity = FormatUtils.formatFieldValue(ParameterId.Capacity, capacity, sdoList);
        String fDensity = FormatUtils.formatFieldValue(ParameterId.Density, doseSettings.getDensity(), sdoList);

        int quantity = doseSettings.getQuantity();
        String fQuantity = FormatUtils.formatFieldValue(ParameterId.Quantity, quantity, sdoList);
        // Quantities of 1000 or more use the QuantityGrams format. For example, 999 is formatted
        // as Quantity and 1000 as QuantityGrams.
        if (quantity >= 1000) {
            fQuantity = FormatUtils.formatFieldValue(ParameterId.QuantityGrams, quantity, sdoList);
        }
        String speedPrefill =
            FormatUtils.formatFieldValue(ParameterId.SpeedPrefill, doseSettings.getSpeedPrefill(), sdoList);

        String content = String.format(getString(R.string.configuration_set_dialog_format_html),
            date, fCapacity, fDensity, fQuantity, speedPrefill);

        return Html.fromHtml(content);
    }

    /**
     * The formats are looked up once here, so sdoList must already be loaded.
     */
    private RecyclerView.Adapter createAdapter() {
        JSONObject capacityFormat = FormatUtils.findSubObject(ParameterId.Capacity, sdoList);
        JSONObject densityFormat = FormatUtils.findSubObject(ParameterId.Density, sdoList);
        ConfigurationSetAdapter adapter =
            new ConfigurationSetAdapter(realm, capacityFormat, densityFormat);
        adapter.setOnSelectListener(selectListener);
        return adapter;
    }

    private LinearLayoutManager createLayoutManager() {
        return new LinearLayoutManager(this);
    }

    private void setupList() {
        RecyclerView.Adapter adapter = createAdapter();
        LinearLayoutManager layoutManager = createLayoutManager();
        list.setAdapter(adapter);
        list.setLayoutManager(layoutManager);
    }

    /**
     * If the resource read returns null, sdoList stays null. If the JSON is malformed, a
     * RuntimeException stops onCreate.
     */
    private void loadSdoList() {
        String rawSdoList =
            FormatUtils.readRawResource(getApplicationContext(), R.raw.saved_settings_sdo_list);
        if (rawSdoList != null) {
            try {
                sdoList = new JSONObject(rawSdoList);
            } catch (JSONException e) {
                throw new RuntimeException("Sdo list configuration not found");
            }
        }
    }

    /**
     * Shown only after SettingsUploadTask reports the upload through onUploaded.
     */
    private void showCalibratedDialog() {
        new MaterialDialog.Builder(this).title(
            R.string.configuration_set_calibrated_title)
            .content(R.string.configuration_set_calibrated_content)
            .positiveText(R.string.configuration_set_calibrated_positive)
            .show();
    }
}
