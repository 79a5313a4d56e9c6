package com.evrotia.bookv4.support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Lets the app run for the given time: its main looper, and in real time its background work (network, disk). */
public final class Screens {
    private Screens() {
    }

    /** Gives Robolectric's device the id every device has (Settings.Secure.ANDROID_ID), before the launcher reads it. */
    public static void device(String androidId) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    public static void run(long millis) throws InterruptedException {
        // Time moves in 50 ms steps, so millis is rounded up: 120 runs three steps (150 ms), and 0
        // or less runs nothing.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // A real sleep as well, because background threads aren't driven by the looper and
            // need wall-clock time to finish.
            Thread.sleep(50);
        }
    }
}
