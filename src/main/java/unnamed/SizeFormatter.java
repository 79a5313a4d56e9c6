/*
 * Formats byte counts as finished/total; for example, 1310720 and 3670016 give 1.25M/3.50M.
 */
package unnamed;

import java.text.DecimalFormat;

/**
 * 下载进度的大小显示，例如 "1.25M/3.50M"
 */
public class SizeFormatter {

    private static final DecimalFormat FORMAT = new DecimalFormat("0.00");

    public static String format(long finished, long total) {
        return toSize(finished) + "/" + toSize(total);
    }

    private static String toSize(long bytes) {
        if (bytes < 0) {
            return "--";
        }
        // Values below 1 MiB are shown in K, so 1000 bytes give 0.98K; negative values show as --.
        if (bytes < 1024 * 1024) {
            return FORMAT.format(bytes / 1024.0) + "K";
        }
        return FORMAT.format(bytes / (1024.0 * 1024.0)) + "M";
    }
}
