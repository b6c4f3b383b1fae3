/*
 * Connects HomeActivity's three toolbar buttons to their views by id, following ButterKnife's
 * naming convention so ButterKnife.bind(this) in onCreate builds it. The CAN and settings buttons
 * get debouncing click listeners that call onCanButtonClicked and startSettingsActivity; the Wi-Fi
 * button gets no listener. unbind clears the fields and listeners, and calling it a second time
 * throws.
 */
package it.obridex.ROJPCSW1.ui.home;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import it.obridex.FertiSystem.R;

public class HomeActivity_ViewBinding implements Unbinder
{
    private HomeActivity target;
    /**
     * Both clickable views are kept so that unbind can remove their listeners.
     */
    private View canView;
    private View settingsView;

    public HomeActivity_ViewBinding(final HomeActivity target, final View source)
    {
        this.target = target;
        target.wifiButton = Utils.findRequiredViewAsType(source, R.id.toolbar_wifi, "field \'wifiButton\'", ImageButton.class);
        // A view missing from the layout makes findRequiredView fail, with this field and method
        // description used in the message.
        canView = Utils.findRequiredView(source, R.id.toolbar_can, "field \'canButton\' and method \'onCanButtonClicked\'");
        target.canButton = Utils.castView(canView, R.id.toolbar_can, "field \'canButton\'", ImageButton.class);
        canView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(final View view)
            {
                target.onCanButtonClicked();
            }
        });
        settingsView = Utils.findRequiredView(source, R.id.toolbar_settings, "field \'settingsButton\' and method \'startSettingsActivity\'");
        target.settingsButton = Utils.castView(settingsView, R.id.toolbar_settings, "field \'settingsButton\'", ImageButton.class);
        settingsView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(final View view)
            {
                target.startSettingsActivity();
            }
        });
    }

    @Override
    public void unbind()
    {
        HomeActivity target = this.target;
        // target is set to null on the first unbind, so a second call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.wifiButton = null;
        target.canButton = null;
        target.settingsButton = null;
        canView.setOnClickListener(null);
        canView = null;
        settingsView.setOnClickListener(null);
        settingsView = null;
    }
}
