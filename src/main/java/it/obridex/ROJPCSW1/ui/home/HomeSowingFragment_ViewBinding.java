/*
 * Connects the fragment to its layout. The constructor finds each view by id, stores it in the
 * fragment's matching field, and routes clicks, editor actions and focus changes to the fragment's
 * handler methods; unbind undoes all of this. The constructor has to run on the inflated view
 * before any fragment code reads those fields. Views that carry listeners are also kept here so
 * unbind can detach them.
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

public class HomeSowingFragment_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind, and a null value marks the bindings as already released.
   */
  private HomeSowingFragment target;
  /**
   * These five views are kept only so unbind can detach their listeners; bound views without
   * handlers need no such reference.
   */
  private View errorsView;
  private View playView;
  private View driveView;
  private View seedsView;
  private View listView;

  public HomeSowingFragment_ViewBinding(final HomeSowingFragment target, View source) {
    this.target = target;
    target.speedView = Utils.findRequiredViewAsType(source, R.id.home_speed, "field 'speedView'", TextView.class);
    target.maxSpeedView = Utils.findRequiredViewAsType(source, R.id.home_max_speed, "field 'maxSpeedView'", TextView.class);
    target.totalHaView = Utils.findRequiredViewAsType(source, R.id.home_area, "field 'totalHaView'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.home_errors, "field 'errorButton' and method 'onErrorButtonClicked'");
    errorsView = view;
    target.errorButton = Utils.castView(view, R.id.home_errors, "field 'errorButton'", ImageButton.class);
    // Clicks on the error, play, drive and list views go through DebouncingOnClickListener, which
    // ignores repeated clicks arriving in quick succession, so a fast double tap on play does not
    // start and then stop a job.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onErrorButtonClicked();
      }
    });
    target.errorBadgeView = Utils.findRequiredViewAsType(source, R.id.home_errors_badge, "field 'errorBadgeView'", TextView.class);
    target.statusButton = Utils.findRequiredViewAsType(source, R.id.home_status, "field 'statusButton'", ImageButton.class);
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
    target.investmentTextField = Utils.findRequiredViewAsType(source, R.id.home_investment, "field 'investmentTextField'", EditText.class);
    // This view gets both an editor listener and a focus listener: Done clears focus, which then
    // fires the focus handler that sends the value.
    view = Utils.findRequiredView(source, R.id.home_seeds_for_meter, "field 'seedsForMeterTextField', method 'onEditorAction', and method 'onSeedsForMeterFocusChange'");
    seedsView = view;
    target.seedsForMeterTextField = Utils.castView(view, R.id.home_seeds_for_meter, "field 'seedsForMeterTextField'", EditText.class);
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        return target.onEditorAction(textView, actionId, event);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View focused, boolean hasFocus) {
        target.onSeedsForMeterFocusChange(hasFocus);
      }
    });
    // The list view has a click handler but no fragment field, so only this local reference is
    // kept.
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
    HomeSowingFragment target = this.target;
    // A second unbind throws instead of clearing everything twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so the binding no longer holds the fragment.
    this.target = null;
    target.speedView = null;
    target.maxSpeedView = null;
    target.totalHaView = null;
    target.errorButton = null;
    target.errorBadgeView = null;
    target.statusButton = null;
    target.jobsPlayTextView = null;
    target.jobsPlayButton = null;
    target.motorRotationView = null;
    target.driveButton = null;
    target.investmentTextField = null;
    target.seedsForMeterTextField = null;
    // Removing the listeners stops the released views from calling back into the fragment once its
    // fields are null.
    errorsView.setOnClickListener(null);
    errorsView = null;
    playView.setOnClickListener(null);
    playView = null;
    driveView.setOnClickListener(null);
    driveView = null;
    ((TextView) seedsView).setOnEditorActionListener(null);
    seedsView.setOnFocusChangeListener(null);
    seedsView = null;
    listView.setOnClickListener(null);
    listView = null;
  }
}
