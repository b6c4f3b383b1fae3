package it.obridex.ROJPCSW1;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import it.obridex.FertiSystem.R;
import it.obridex.ROJPCSW1.errors.ErrorNotifier;

import butterknife.internal.DebouncingOnClickListener;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.DeviceServer;
import standin.UpdateServer;

/**
 * The host's part that Android and the world around the phone do on a device: the stand-in device
 * and update server on this machine, with the app's address settings pointed at them, media info for
 * the error sound, the network monitor's callbacks and the main looper.
 */
public final class Host {

    private Host() {
    }

    /**
     * Starts a stand-in device with the data file's state and points the app at it. Call it before
     * the application is created (in a @BeforeClass), since RojApplication reads device.url then.
     */
    public static DeviceServer startDevice(String... settings) throws Exception {
        String[] args = new String[settings.length + 2];
        args[0] = "httpPort=0";
        args[1] = "wsPort=0";
        System.arraycopy(settings, 0, args, 2, settings.length);
        DeviceServer device = DeviceServer.fromSettings(args);
        device.start();
        System.setProperty("device.url", device.getBaseUrl());
        System.setProperty("device.websocket", device.getWsUri());
        // This machine stands for the phone that is on the device's Wi-Fi.
        System.setProperty("device.hotspot.host", "127.0.0.1");
        return device;
    }

    /** Starts a stand-in update server on the given folder (stubs/firmware for the sample). */
    public static UpdateServer startUpdateServer(File folder) throws Exception {
        UpdateServer server = new UpdateServer(0, folder);
        server.start();
        System.setProperty("update.url", server.getFirmwareUrl());
        // This machine stands for the internet.
        System.setProperty("internet.host", "127.0.0.1");
        return server;
    }

    /** Tells the app's network monitors that the default network is up, as Android does. */
    public static void networkUp() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(manager.getActiveNetwork());
        }
    }

    /**
     * The host's part at each test's start, as a newly started app process has it: MediaPlayer can
     * play raw/error_sound, as a device's media framework would; no error is active; ButterKnife's
     * click debounce is open (its re-enabling post dies with the last test's looper).
     */
    public static void setUp() throws ReflectiveOperationException {
        ErrorNotifier.getActiveCodes().clear();
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.setBoolean(null, true);
        Context context = RuntimeEnvironment.getApplication();
        String source = "android.resource://" + context.getPackageName() + "/" + R.raw.error_sound;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /**
     * Runs the main looper, as the app's own thread would, until the condition holds or time runs
     * out; its clock keeps pace with the real one, so delayed posts (the 250 ms poll) come due.
     */
    public static boolean runUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
