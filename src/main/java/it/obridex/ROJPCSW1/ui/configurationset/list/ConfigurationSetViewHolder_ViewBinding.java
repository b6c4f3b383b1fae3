/*
 * Looks up the date, product, capacity, density and header views of one row by id and assigns them
 * to the holder's fields. It then attaches a click handler to the row's root layout that calls the
 * holder's onClick. Each required lookup throws if its view is missing or has the wrong type, and
 * the message names the field or method that needed it.
 */
package it.obridex.ROJPCSW1.ui.configurationset.list;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import it.obridex.FertiSystem.R;

public class ConfigurationSetViewHolder_ViewBinding implements Unbinder {
  public ConfigurationSetViewHolder_ViewBinding(final ConfigurationSetViewHolder target, View source) {
    target.dateTextView = Utils.findRequiredViewAsType(source, R.id.configuration_set_item_date, "field 'dateTextView'", TextView.class);
    target.productTextView = Utils.findRequiredViewAsType(source, R.id.configuration_set_item_product, "field 'productTextView'", TextView.class);
    target.capacityTextView = Utils.findRequiredViewAsType(source, R.id.configuration_set_item_capacity, "field 'capacityTextView'", TextView.class);
    target.densityTextView = Utils.findRequiredViewAsType(source, R.id.configuration_set_item_density, "field 'densityTextView'", TextView.class);
    target.headerLayout = Utils.findRequiredViewAsType(source, R.id.configuration_set_item_header, "field 'headerLayout'", RelativeLayout.class);

    View view;
    view = Utils.findRequiredView(source, R.id.configuration_set_item_layout, "method 'onClick'");
    // DebouncingOnClickListener drops a click that comes right after another, so a quick double
    // tap opens the detail dialog only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    throw new IllegalStateException("Bindings already cleared.");
  }
}
