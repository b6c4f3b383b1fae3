/*
 * Connects the settings screen's views to fields of a SettingsActivity and routes their clicks to
 * its handler methods. The constructor does all the work in one pass over the source view. Each
 * required lookup throws if the id is missing or the view has the wrong type, and the quoted text
 * names the field or method in that error. A layout change must therefore keep every id used here.
 * Sixteen views get a debounced click handler; the wifi and settings toolbar buttons and the ten
 * value text views get only a field. Last, the prefill mode string array is loaded from resources.
 */
package it.obridex.ROJPCSW1.ui.settings;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import it.obridex.FertiSystem.R;

/**
 * Fields and handlers on the target are reached directly from this class, so none of them can be
 * private in SettingsActivity.
 */
public class SettingsActivity_ViewBinding implements Unbinder {

    /**
     * source is the view searched for every id, and target receives each found view and each
     * click.
     */
    public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
        // Only the field is set; no click handler is attached to the wifi button here.
        target.wifiButton = Utils.findRequiredViewAsType(source, R.id.toolbar_wifi, "field 'wifiButton'", ImageButton.class);
        // canButton is looked up once as the view that gets the listener, then cast to ImageButton
        // for the field. The id passed to castView only names the view in the error message.
        View canButtonView = Utils.findRequiredView(source, R.id.toolbar_can, "field 'canButton' and method 'onCanButtonClicked'");
        target.canButton = Utils.castView(canButtonView, R.id.toolbar_can, "field 'canButton'", ImageButton.class);
        // DebouncingOnClickListener drops clicks that come in quick succession, so a double tap
        // calls onCanButtonClicked once.
        canButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onCanButtonClicked();
            }
        });
        // Like wifiButton, this is only assigned; its clicks are not routed anywhere in this
        // binding.
        target.settingsButton = Utils.findRequiredViewAsType(source, R.id.toolbar_settings, "field 'settingsButton'", ImageButton.class);
        // Each setting row follows the same three steps: look up the row view by id, store it in
        // the target field, and attach a debounced listener. The listener calls the matching
        // no-argument handler on target.
        View trolleyItemView = Utils.findRequiredView(source, R.id.settings_trolley_item, "field 'trolleyItemView' and method 'onTrolleyItemClicked'");
        target.trolleyItemView = trolleyItemView;
        trolleyItemView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onTrolleyItemClicked();
            }
        });
        // The field is speedSelectionView while the local is speedSelectionItemView; the quoted
        // text names the field as it is assigned.
        View speedSelectionItemView = Utils.findRequiredView(source, R.id.settings_speed_selection_item, "field 'speedSelectionView' and method 'onSpeedSelectionItemClicked'");
        target.speedSelectionView = speedSelectionItemView;
        speedSelectionItemView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onSpeedSelectionItemClicked();
            }
        });
        // The id and local say pulse100m, while the field is pulseItemView and the handler is
        // onPulseItemClicked.
        View pulse100mItemView = Utils.findRequiredView(source, R.id.settings_pulse100m_item, "field 'pulseItemView' and method 'onPulseItemClicked'");
        target.pulseItemView = pulse100mItemView;
        pulse100mItemView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onPulseItemClicked();
            }
        });
        View capacityItemView = Utils.findRequiredView(source, R.id.settings_capacity_item, "field 'capacityItemView' and method 'onCapacityItemClicked'");
        target.capacityItemView = capacityItemView;
        capacityItemView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onCapacityItemClicked();
            }
        });
        View diskHolesItemView = Utils.findRequiredView(source, R.id.settings_disk_holes_item, "field 'diskHolesItemView' and method 'onDiskHolesItemClicked'");
        target.diskHolesItemView = diskHolesItemView;
        diskHolesItemView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onDiskHolesItemClicked();
            }
        });
        View widthItemView = Utils.findRequiredView(source, R.id.settings_width_item, "field 'widthItemView' and method 'onWidthItemClicked'");
        target.widthItemView = widthItemView;
        widthItemView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onWidthItemClicked();
            }
        });
        // The gear ratio row is bound like the rows before it: field gearRatioItemView, handler
        // onGearRatioItemClicked.
        View gearRatioItemView = Utils.findRequiredView(source, R.id.settings_gear_ratio_item, "field 'gearRatioItemView' and method 'onGearRatioItemClicked'");
        target.gearRatioItemView = gearRatioItemView;
        gearRatioItemView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onGearRatioItemClicked();
            }
        });
        // Three prefill rows follow, for speed, time and mode. Their handlers are named with
        // Clicked but without Item.
        View prefillSpeedItemView = Utils.findRequiredView(source, R.id.settings_prefill_speed_item, "field 'prefillSpeedItemView' and method 'onPrefillSpeedClicked'");
        target.prefillSpeedItemView = prefillSpeedItemView;
        prefillSpeedItemView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onPrefillSpeedClicked();
            }
        });
        View prefillTimeItemView = Utils.findRequiredView(source, R.id.settings_prefill_time_item, "field 'prefillTimeItemView' and method 'onPrefillTimeClicked'");
        target.prefillTimeItemView = prefillTimeItemView;
        prefillTimeItemView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onPrefillTimeClicked();
            }
        });
        View prefillModeItemView = Utils.findRequiredView(source, R.id.settings_prefill_mode_item, "field 'prefillModeItemView' and method 'onPrefillModeClicked'");
        target.prefillModeItemView = prefillModeItemView;
        prefillModeItemView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onPrefillModeClicked();
            }
        });
        // The Wi-Fi name and password rows keep the wifi prefix on their fields, but their
        // handlers are onNetworkNameClicked and onPasswordClicked.
        View wifiNetworkNameItemView = Utils.findRequiredView(source, R.id.settings_wifi_name, "field 'wifiNetworkNameItemView' and method 'onNetworkNameClicked'");
        target.wifiNetworkNameItemView = wifiNetworkNameItemView;
        wifiNetworkNameItemView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onNetworkNameClicked();
            }
        });
        View wifiPasswordItemView = Utils.findRequiredView(source, R.id.settings_wifi_password, "field 'wifiPasswordItemView' and method 'onPasswordClicked'");
        target.wifiPasswordItemView = wifiPasswordItemView;
        wifiPasswordItemView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onPasswordClicked();
            }
        });
        // The firmware update and recovery rows each call their own handler.
        View firmwareUpdateItemView = Utils.findRequiredView(source, R.id.settings_firmware_update_item, "field 'firmwareUpdateItemView' and method 'onFirmwareUpdateItemClicked'");
        target.firmwareUpdateItemView = firmwareUpdateItemView;
        firmwareUpdateItemView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onFirmwareUpdateItemClicked();
            }
        });
        View firmwareRecoveryItemView = Utils.findRequiredView(source, R.id.settings_firmware_recovery_item, "field 'firmwareRecoveryItemView' and method 'onFirmwareRecoveryItemClicked'");
        target.firmwareRecoveryItemView = firmwareRecoveryItemView;
        firmwareRecoveryItemView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onFirmwareRecoveryItemClicked();
            }
        });
        // The field configurationSetList holds a plain View, not a list widget type, and its click
        // goes to onConfigurationSetListClicked.
        View configurationSetListView = Utils.findRequiredView(source, R.id.settings_configuration_set_list, "field 'configurationSetList' and method 'onConfigurationSetListClicked'");
        target.configurationSetList = configurationSetListView;
        configurationSetListView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onConfigurationSetListClicked();
            }
        });
        // The ten value text views get fields but no listeners, and a missing or mistyped id here
        // throws just as it does for the rows above.
        target.trolleyTextView = Utils.findRequiredViewAsType(source, R.id.settings_trolley, "field 'trolleyTextView'", TextView.class);
        target.speedSelectionTextView = Utils.findRequiredViewAsType(source, R.id.settings_speed_selection, "field 'speedSelectionTextView'", TextView.class);
        target.pulseTextView = Utils.findRequiredViewAsType(source, R.id.settings_pulse100m, "field 'pulseTextView'", TextView.class);
        target.capacityTextView = Utils.findRequiredViewAsType(source, R.id.settings_capacity, "field 'capacityTextView'", TextView.class);
        target.diskHolesTextView = Utils.findRequiredViewAsType(source, R.id.settings_disk_holes, "field 'diskHolesTextView'", TextView.class);
        target.widthTextView = Utils.findRequiredViewAsType(source, R.id.settings_width, "field 'widthTextView'", TextView.class);
        target.gearRatioTextView = Utils.findRequiredViewAsType(source, R.id.settings_gear_ratio, "field 'gearRatioTextView'", TextView.class);
        target.prefillSpeedTextView = Utils.findRequiredViewAsType(source, R.id.settings_prefill_speed, "field 'prefillSpeedTextView'", TextView.class);
        target.prefillTimeTextView = Utils.findRequiredViewAsType(source, R.id.settings_prefill_time, "field 'prefillTimeTextView'", TextView.class);
        target.prefillModeTextView = Utils.findRequiredViewAsType(source, R.id.settings_prefill_mode, "field 'prefillModeTextView'", TextView.class);
        // Resources are reached through the source view's context, so no separate Context argument
        // is needed.
        Context context = source.getContext();
        Resources resources = context.getResources();
        // Loaded into target once, at bind time.
        target.prefillModeValues = resources.getStringArray(R.array.prefill_mode_values);
    }

    @Override
    public void unbind() {

    }
}
