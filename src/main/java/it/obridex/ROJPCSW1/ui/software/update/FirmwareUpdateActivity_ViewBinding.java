/*
 * Connects the update screen's layout to the activity's fields and click handlers. The constructor
 * looks up each view by id, casts it to its expected type and stores it in the activity's
 * package-private fields. It gives the four buttons debouncing listeners that forward clicks to
 * onCheckUpdatesClick, onCheckCustomUpdatesClick or onUpdateButtonClick. Every lookup is a
 * required one, so a layout lacking one of these ids fails at bind time with a message naming the
 * field. unbind undoes all of this, clearing the fields and listeners, and may run only once.
 */
package it.obridex.ROJPCSW1.ui.software.update;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import it.obridex.FertiSystem.R;

public class FirmwareUpdateActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind, which uses null to detect a repeated call.
     */
    private FirmwareUpdateActivity target;
    /**
     * Kept so that unbind can remove the listeners set on these button views.
     */
    private View checkView;
    private View customCheckView;
    private View pcsw1View;
    private View dmdView;

    public FirmwareUpdateActivity_ViewBinding(final FirmwareUpdateActivity target, View source) {
        this.target = target;
        target.messageView = Utils.findRequiredViewAsType(source, R.id.firmware_update_message, "field 'messageView'", TextView.class);
        target.progressMessageView = Utils.findRequiredViewAsType(source, R.id.firmware_update_progress_message, "field 'progressMessageView'", TextView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.firmware_update_check, "field 'checkUpdatesButton' and method 'onCheckUpdatesClick'");
        target.checkUpdatesButton = Utils.castView(view, R.id.firmware_update_check, "field 'checkUpdatesButton'", Button.class);
        checkView = view;
        view.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View v) {
                target.onCheckUpdatesClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.firmware_update_custom_check, "field 'checkCustomUpdatesButton' and method 'onCheckCustomUpdatesClick'");
        target.checkCustomUpdatesButton = Utils.castView(view, R.id.firmware_update_custom_check, "field 'checkCustomUpdatesButton'", Button.class);
        customCheckView = view;
        view.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View v) {
                target.onCheckCustomUpdatesClick();
            }
        });


        view = Utils.findRequiredView(source, R.id.firmware_update_pcsw1, "field 'updatePCSW1Button' and method 'onUpdateButtonClick'");
        target.updatePCSW1Button = Utils.castView(view, R.id.firmware_update_pcsw1, "field 'updatePCSW1Button'", Button.class);
        pcsw1View = view;
        // Both update buttons share onUpdateButtonClick, which tells them apart by the view passed
        // in.
        view.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View v) {
                target.onUpdateButtonClick(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.firmware_update_dmd, "field 'updateDMDButton' and method 'onUpdateButtonClick'");
        target.updateDMDButton = Utils.castView(view, R.id.firmware_update_dmd, "field 'updateDMDButton'", Button.class);
        dmdView = view;
        view.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View v) {
                target.onUpdateButtonClick(v);
            }
        });

        target.progressBar = Utils.findRequiredViewAsType(source, R.id.firmware_update_progress, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        FirmwareUpdateActivity target = this.target;
        // A second unbind throws, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.messageView = null;
        target.progressMessageView = null;
        target.checkUpdatesButton = null;
        target.checkCustomUpdatesButton = null;
        target.updatePCSW1Button = null;
        target.updateDMDButton = null;
        target.progressBar = null;

        // Removing the listeners drops the anonymous listeners, which each hold a reference to the
        // activity.
        checkView.setOnClickListener(null);
        checkView = null;
        customCheckView.setOnClickListener(null);
        customCheckView = null;
        pcsw1View.setOnClickListener(null);
        pcsw1View = null;
        dmdView.setOnClickListener(null);
        dmdView = null;
    }
}
