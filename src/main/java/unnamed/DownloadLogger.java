/*
 * Writes download messages to Logcat at info level under the caller's tag.
 */
package unnamed;

import android.util.Log;

/**
 * 下载过程的日志
 */
public class DownloadLogger {

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
