/*
 * Static IO helpers; the one method here closes a Closeable.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;

/**
 * IO工具
 */
public class IoUtils {

    /** 关闭流，忽略null和关闭时的异常 */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // The error is only printed; the caller never sees it.
            e.printStackTrace();
        }
    }
}
