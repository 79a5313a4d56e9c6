package com.evrotia.bookv4.support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

import unnamed.AppPaths;

/** Lets the app run for the given time: its main looper, and in real time its background work (network, disk). */
public final class Screens {
    private Screens() {
    }

    /** Gives Robolectric's device the id every device has (Settings.Secure.ANDROID_ID), before the launcher reads it. */
    public static void device(String androidId) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    /**
     * Robolectric gives each test new external storage, but the app's folder (AppPaths.basePath) is fixed at first use:
     * puts the storage back under it, so that the FileProvider which shares its files finds them.
     */
    public static void appStorage() {
        ShadowEnvironment.setExternalStorageDirectory(new File(AppPaths.basePath).getParentFile().toPath());
    }

    public static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
