/*
 * Starts the app as Android would, with device.url pointing at a closed local port. It checks that
 * the manifest's launcher is HomeActivity and that the toolbar shows the software name. It also
 * checks that, within five seconds, the Wi-Fi button turns disabled and shows the wifi_error
 * image. Host.setUp resets the host's state before the test, and Host.runUntil drives the main
 * looper while it waits.
 */
package it.obridex.ROJPCSW1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;

import it.obridex.FertiSystem.R;
import it.obridex.ROJPCSW1.ui.home.HomeActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void noDevice() {
        // Nothing listens on port 1 of this machine: the device is out of reach.
        System.setProperty("device.url", "http://127.0.0.1:1/");
    }

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @Test
    public void homeScreenShowsLostConnectionWithoutDevice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof RojApplication);
        // The manifest's launcher, as Android starts it
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        assertEquals(home.getString(R.string.software_name), toolbar.getTitle().toString());

        ImageButton wifi = home.findViewById(R.id.toolbar_wifi);
        // Runs the main looper for up to 5000 ms of real time until the app gives up on the
        // device.
        assertTrue(Host.runUntil(() -> !wifi.isEnabled(), 5000));
        // getCreatedFromResId tells which drawable resource the button's current image was built
        // from.
        assertEquals(R.drawable.wifi_error, shadowOf(wifi.getDrawable()).getCreatedFromResId());
    }
}
