/*
 * Connects the diagnostic layout to DiagnosticActivity: each widget is looked up by id and stored
 * in the activity's field. The CAN, test and errors buttons get click listeners, and the speed set
 * point field gets an editor-action listener and a focus listener; each forwards to the activity
 * method named in its description text. The views carrying listeners are also kept in this
 * object's fields so unbind can detach those listeners after clearing the activity fields.
 */
package it.obridex.ROJPCSW1.ui.diagnostic;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import it.obridex.FertiSystem.R;

public class DiagnosticActivity_ViewBinding implements Unbinder {
  private DiagnosticActivity target;
  /**
   * Held only so unbind can remove the listeners set in the constructor.
   */
  private View canView;
  private View speedSetPointView;
  private View testView;
  private View errorsView;

  public DiagnosticActivity_ViewBinding(final DiagnosticActivity target, View source) {
    this.target = target;

    target.wifiButton = Utils.findRequiredViewAsType(source, R.id.toolbar_wifi, "field 'wifiButton'", ImageButton.class);
    View view;
    // The view is fetched once and serves both the field and the click listener; the description
    // names the field and the method, so a missing id reports both.
    view = Utils.findRequiredView(source, R.id.toolbar_can, "field 'canButton' and method 'onCanButtonClicked'");
    target.canButton = Utils.castView(view, R.id.toolbar_can, "field 'canButton'", ImageButton.class);
    canView = view;
    // DebouncingOnClickListener filters out rapid repeat clicks, so a quick double tap calls the
    // handler once.
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onCanButtonClicked();
          }
        });
    // wifiButton and settingsButton are bound as fields only; the activity changes their icons and
    // enabled state, but no listener is attached.
    target.settingsButton = Utils.findRequiredViewAsType(source, R.id.toolbar_settings, "field 'settingsButton'", ImageButton.class);
    view = Utils.findRequiredView(source, R.id.diagnostic_speed_set_point, "field 'speedSetPointEditText', method 'onEditorAction', and method 'onSpeedSetPointFocusChange'");
    target.speedSetPointEditText = Utils.castView(view, R.id.diagnostic_speed_set_point, "field 'speedSetPointEditText'", EditText.class);
    speedSetPointView = view;
    ((TextView) view).setOnEditorActionListener(
        new TextView.OnEditorActionListener() {
          @Override
          public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
            return target.onEditorAction(p0,p1,p2);
          }
        });
    view.setOnFocusChangeListener(
        new View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(View p0, boolean p1) {
            target.onSpeedSetPointFocusChange(p1);
          }
        });
    target.torqueView = Utils.findRequiredViewAsType(source, R.id.diagnostic_torque, "field 'torqueView'", TextView.class);
    target.motorSpeedView = Utils.findRequiredViewAsType(source, R.id.diagnostic_motor_speed, "field 'motorSpeedView'", TextView.class);
    target.lcfView = Utils.findRequiredViewAsType(source, R.id.diagnostic_lcf, "field 'lcfView'", TextView.class);
    target.batteryVoltageView = Utils.findRequiredViewAsType(source, R.id.diagnostic_battery_voltage, "field 'batteryVoltageView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.diagnostic_test, "field 'testStateButton' and method 'onTestButtonClicked'");
    target.testStateButton = Utils.castView(view, R.id.diagnostic_test, "field 'testStateButton'", ImageButton.class);
    testView = view;
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            // The clicked view is passed on because onTestButtonClicked takes a View parameter.
            target.onTestButtonClicked(p0);
          }
        });
    target.errorBadgeView = Utils.findRequiredViewAsType(source, R.id.diagnostic_errors_badge, "field 'errorBadgeView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.diagnostic_errors, "field 'errorButton' and method 'onErrorButtonClicked'");
    target.errorButton = Utils.castView(view, R.id.diagnostic_errors, "field 'errorButton'", ImageButton.class);
    errorsView = view;
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onErrorButtonClicked();
          }
        });
  }

  @Override
  public void unbind() {
    DiagnosticActivity target = this.target;
    // A second unbind call finds target null and throws, so the bindings can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wifiButton = null;
    target.canButton = null;
    target.settingsButton = null;
    target.speedSetPointEditText = null;
    target.torqueView = null;
    target.motorSpeedView = null;
    target.lcfView = null;
    target.batteryVoltageView = null;
    target.testStateButton = null;
    target.errorBadgeView = null;
    target.errorButton = null;

    // Listeners are removed so these views no longer call into the activity after unbind.
    canView.setOnClickListener(null);
    canView = null;
    ((TextView) speedSetPointView).setOnEditorActionListener(null);
    speedSetPointView.setOnFocusChangeListener(null);
    speedSetPointView = null;
    testView.setOnClickListener(null);
    testView = null;
    errorsView.setOnClickListener(null);
    errorsView = null;
  }
}
