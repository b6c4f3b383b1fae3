package it.obridex.ROJPCSW1;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import it.obridex.FertiSystem.R;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The host's part that Android does on a device: media info for the error sound, the main looper. */
public final class Host {

    private Host() {
    }

    /** Lets MediaPlayer.create play raw/error_sound, as a device's media framework would. */
    public static void registerMedia() {
        Context context = RuntimeEnvironment.getApplication();
        String source = "android.resource://" + context.getPackageName() + "/" + R.raw.error_sound;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** Runs the main looper, as the app's own thread would, until the condition holds or time runs out. */
    public static boolean runUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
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
