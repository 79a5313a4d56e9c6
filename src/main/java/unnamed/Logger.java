/*
 * Thin static wrapper that sends debug messages to Android's Log.d under the caller's tag.
 */
package unnamed;

import android.util.Log;

/**
 * 带tag的调试日志
 */
public class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
