/*
 * Finds the RecyclerView with id configuration_set_list in the source view and assigns it to the
 * activity's list field. The lookup throws if that view is missing or is not a RecyclerView, and
 * the message names the field.
 */
package it.obridex.ROJPCSW1.ui.configurationset.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.obridex.FertiSystem.R;

public class ConfigurationSetListActivity_ViewBinding implements Unbinder {
  public ConfigurationSetListActivity_ViewBinding(ConfigurationSetListActivity target, View source) {
    target.list = Utils.findRequiredViewAsType(source, R.id.configuration_set_list, "field 'list'", RecyclerView.class);
  }

  @Override public void unbind() {
    throw new IllegalStateException("Bindings already cleared.");
  }
}
