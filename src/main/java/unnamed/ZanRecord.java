/*
 * A plain data holder with one public map from string keys to Boolean flags, and no behaviour of
 * its own.
 */
package unnamed;

import java.util.Map;

public class ZanRecord {
    public Map<String, Boolean> zanHistory;
}
