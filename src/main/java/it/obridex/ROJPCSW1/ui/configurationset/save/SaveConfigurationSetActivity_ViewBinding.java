/*
 * Connects the save screen's layout to its activity: the constructor looks up each widget by id
 * and stores it in the matching activity field, and unbind clears those fields again.
 * Utils.findRequiredViewAsType throws when a view is missing or has another type, quoting the
 * field text in its message, so a layout lacking one of these ids stops binding at once.
 */
package it.obridex.ROJPCSW1.ui.configurationset.save;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.obridex.FertiSystem.R;

public class SaveConfigurationSetActivity_ViewBinding implements Unbinder {
  private SaveConfigurationSetActivity target;

  public SaveConfigurationSetActivity_ViewBinding(SaveConfigurationSetActivity target,
      View source) {
    this.target = target;

    target.dateTextView = Utils.findRequiredViewAsType(source, R.id.configuration_set_date, "field 'dateTextView'", TextView.class);
    target.densityTextView = Utils.findRequiredViewAsType(source, R.id.configuration_set_density, "field 'densityTextView'", TextView.class);
    target.capacityTextView = Utils.findRequiredViewAsType(source, R.id.configuration_set_capacity, "field 'capacityTextView'", TextView.class);
    target.quantityTextView = Utils.findRequiredViewAsType(source, R.id.configuration_set_quantity, "field 'quantityTextView'", TextView.class);
    target.prefillSpeedTextView = Utils.findRequiredViewAsType(source, R.id.configuration_set_prefill_speed, "field 'prefillSpeedTextView'", TextView.class);
    target.productEditText = Utils.findRequiredViewAsType(source, R.id.configuration_set_product, "field 'productEditText'", EditText.class);
  }

  @Override
  public void unbind() {
    SaveConfigurationSetActivity target = this.target;
    // A second unbind call finds target null and throws, so each binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dateTextView = null;
    target.densityTextView = null;
    target.capacityTextView = null;
    target.quantityTextView = null;
    target.prefillSpeedTextView = null;
    target.productEditText = null;
  }
}
