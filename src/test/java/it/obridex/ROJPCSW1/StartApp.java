/*
 * The device is started in @BeforeClass, so its addresses are set as system properties before the
 * application is created, and it is stopped in @AfterClass. The test launches whatever activity
 * the launch intent names and runs the looper for a fixed time. It then prints the device's
 * received requests and walks the visible view tree. Finally it renders the decor view into a
 * bitmap and writes it as PNG.
 */
package it.obridex.ROJPCSW1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.DeviceServer;

/**
 * The README's start command (mvn test -Dtest=StartApp): starts the stand-in device, then the app
 * as Android does (RojApplication, then the manifest's launcher activity), lets it sync and poll,
 * prints what the screen shows and writes it to target/home.png. Not part of the test suite.
 * Device state: stubs/device.properties, with key=value overrides in -Ddevice.args="fw=A.4.0 can=on".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp")
public class StartApp {

    private static DeviceServer device;

    @BeforeClass
    public static void startDevice() throws Exception {
        // The empty default gives no overrides; otherwise the trimmed text is split on runs of
        // whitespace, so "fw=A.4.0 can=on" becomes two settings passed after the port settings.
        String args = System.getProperty("device.args", "").trim();
        device = Host.startDevice(args.isEmpty() ? new String[0] : args.split("\\s+"));
        System.out.println("Stand-in device at " + device.getBaseUrl() + " and " + device.getWsUri());
    }

    @AfterClass
    public static void stopDevice() throws Exception {
        device.stop();
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + context.getClass().getName());
        Host.setUp();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the intent rather than being named here, so the launcher the
        // manifest declares is the one started; asSubclass throws ClassCastException if it is not
        // an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Launcher: " + launcher.getName());
        // The condition never holds, so the looper runs the whole start.millis time (4000 ms by
        // default) and the result is ignored.
        Host.runUntil(() -> false, Long.getLong("start.millis", 4000));

        System.out.println("The device was sent " + device.getReceived());
        View root = activity.getWindow().getDecorView();
        System.out.println("The screen shows:");
        print(root, activity);
        // Sized by the decor view's laid-out size, which the qualifiers fix at 400 by 700 dp; a
        // zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("screenshot", "target/home.png"));
        // getAbsoluteFile gives a bare name such as "home.png" a parent folder to create.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view, Activity activity) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id have no resource entry name to look up, so only positive ids are
        // named.
        String name = view.getId() > 0 ? activity.getResources().getResourceEntryName(view.getId()) : null;
        // Text views print only with non-empty text, unnamed ones as "text"; image views print
        // only when they have an id; a disabled view gets a suffix.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + (name != null ? name : "text") + ": " + ((TextView) view).getText()
                    + (view.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof ImageView && name != null) {
            System.out.println("  " + name + (view.isEnabled() ? "" : " (disabled)"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), activity);
            }
        }
    }
}
