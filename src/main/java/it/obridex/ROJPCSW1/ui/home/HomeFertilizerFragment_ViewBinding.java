/*
 * Connects the fragment's protected view fields to views in the inflated layout and routes user
 * events to its public handlers; unbind undoes this. The constructor looks up each id, failing
 * with the description given if a view is missing or of the wrong type. Views that get listeners
 * are also kept in this object's own fields, so unbind can still detach their listeners after it
 * has nulled the fragment's fields.
 */
package it.obridex.ROJPCSW1.ui.home;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import it.obridex.FertiSystem.R;

public class HomeFertilizerFragment_ViewBinding implements Unbinder {
    private HomeFertilizerFragment target;
    /**
     * Views holding listeners; unbind detaches them and then clears these fields.
     */
    private View errorsView;
    private View densityView;
    private View quantityView;
    private View playView;
    private View driveView;
    private View listView;

    public HomeFertilizerFragment_ViewBinding(final HomeFertilizerFragment target, View source) {
        this.target = target;
        target.speedView = Utils.findRequiredViewAsType(source, R.id.home_speed, "field 'speedView'", TextView.class);
        target.maxSpeedView = Utils.findRequiredViewAsType(source, R.id.home_max_speed, "field 'maxSpeedView'", TextView.class);
        target.totalHaView = Utils.findRequiredViewAsType(source, R.id.home_area, "field 'totalHaView'", TextView.class);
        target.totalFertilizerView = Utils.findRequiredViewAsType(source, R.id.home_weight, "field 'totalFertilizerView'", TextView.class);
        target.errorBadgeView = Utils.findRequiredViewAsType(source, R.id.home_errors_badge, "field 'errorBadgeView'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.home_errors, "field 'errorButton' and method 'onErrorButtonClicked'");
        errorsView = view;
        target.errorButton = Utils.castView(view, R.id.home_errors, "field 'errorButton'", ImageButton.class);
        // The debouncing listener ignores rapid repeated clicks, so a double tap on play cannot
        // start and stop a job in one go.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onErrorButtonClicked();
            }
        });
        target.statusButton = Utils.findRequiredViewAsType(source, R.id.home_status, "field 'statusButton'", ImageButton.class);
        // The density field gets two listeners. Done in the editor listener clears focus, and that
        // focus loss triggers onDensityFocusChange, which sends the value.
        view = Utils.findRequiredView(source, R.id.home_density, "field 'densityView', method 'onEditorAction', and method 'onDensityFocusChange'");
        densityView = view;
        target.densityView = Utils.castView(view, R.id.home_density, "field 'densityView'", EditText.class);
        ((TextView)view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                return target.onEditorAction(textView, actionId, event);
            }
        });
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View focused, boolean hasFocus) {
                target.onDensityFocusChange(hasFocus);
            }
        });
        // Same pair of listeners as density, sharing onEditorAction and sending through
        // onQuantityFocusChange.
        view = Utils.findRequiredView(source, R.id.home_quantity, "field 'quantityView', method 'onEditorAction', and method 'onQuantityFocusChange'");
        quantityView = view;
        target.quantityView = Utils.castView(view, R.id.home_quantity, "field 'quantityView'", EditText.class);
        ((TextView)view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                return target.onEditorAction(textView, actionId, event);
            }
        });
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View focused, boolean hasFocus) {
                target.onQuantityFocusChange(hasFocus);
            }
        });
        target.jobsPlayTextView = Utils.findRequiredViewAsType(source, R.id.home_play_label, "field 'jobsPlayTextView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.home_play, "field 'jobsPlayButton' and method 'onJobsPlayButtonClicked'");
        playView = view;
        target.jobsPlayButton = Utils.castView(view, R.id.home_play, "field 'jobsPlayButton'", ImageButton.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onJobsPlayButtonClicked();
            }
        });
        target.motorRotationView = Utils.findRequiredViewAsType(source, R.id.home_motor_rotation, "field 'motorRotationView'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.home_drive, "field 'driveButton' and method 'onDriveButtonClicked'");
        driveView = view;
        target.driveButton = Utils.castView(view, R.id.home_drive, "field 'driveButton'", ImageButton.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onDriveButtonClicked();
            }
        });
        // The list button has only a click handler and no fragment field.
        view = Utils.findRequiredView(source, R.id.home_list, "method 'startJobListActivity'");
        listView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.startJobListActivity();
            }
        });
    }

    @Override
    public void unbind() {
        HomeFertilizerFragment target = this.target;
        // Clearing target first means a second unbind call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        // Nulling these drops the fragment's references to views from the old layout.
        target.speedView = null;
        target.maxSpeedView = null;
        target.totalHaView = null;
        target.totalFertilizerView = null;
        target.errorBadgeView = null;
        target.errorButton = null;
        target.statusButton = null;
        target.densityView = null;
        target.quantityView = null;
        target.jobsPlayTextView = null;
        target.jobsPlayButton = null;
        target.motorRotationView = null;
        target.driveButton = null;
        // Listeners are removed through the saved views, because the fragment's fields are already
        // null at this point.
        errorsView.setOnClickListener(null);
        errorsView = null;
        ((TextView) densityView).setOnEditorActionListener(null);
        densityView.setOnFocusChangeListener(null);
        densityView = null;
        ((TextView) quantityView).setOnEditorActionListener(null);
        quantityView.setOnFocusChangeListener(null);
        quantityView = null;
        playView.setOnClickListener(null);
        playView = null;
        driveView.setOnClickListener(null);
        driveView = null;
        listView.setOnClickListener(null);
        listView = null;
    }
}
