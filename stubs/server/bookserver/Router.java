// Server replacement (stands in for the app's book server): path -> handler table.
package bookserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Routing by path (without the leading "/"). A path ending with "/" serves every path below it.
 */
public class Router {
    private final Map<String, Route> exact = new LinkedHashMap<>();
    private final Map<String, Route> prefixes = new LinkedHashMap<>();

    public void add(String path, Route route) {
        Map<String, Route> table = path.endsWith("/") ? prefixes : exact;
        if (table.put(path, route) != null) {
            throw new IllegalStateException("path registered twice: " + path);
        }
    }

    Route find(String path) {
        Route route = exact.get(path);
        if (route != null) {
            return route;
        }
        for (Map.Entry<String, Route> e : prefixes.entrySet()) {
            if (path.startsWith(e.getKey())) {
                return e.getValue();
            }
        }
        return null;
    }
}
