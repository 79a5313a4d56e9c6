/*
 * Vibrates the device once for a given duration.
 */
package unnamed;

import android.content.Context;
import android.os.Vibrator;

public class VibrationHelper {
    public static void vibrate2(Context context, Long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A null duration throws when unboxed.
        vibrator.vibrate(milliseconds);
    }
}
