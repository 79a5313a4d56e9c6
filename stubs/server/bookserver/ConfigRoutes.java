// Server replacement (stands in for the app's book server): domain list and images.
package bookserver;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The API domain list (this server is the only domain) and the images of data/images.
 */
public class ConfigRoutes implements Routes {
    private final Store store;

    public ConfigRoutes(Store store) {
        this.store = store;
    }

    @Override
    public void register(Router router) {
        router.add("apkadv/Config/apkDomainList", this::domainList);
        router.add("images/", this::image);
    }

    private Reply domainList(Request req) {
        Map<String, Object> domain = new LinkedHashMap<>();
        domain.put("id", "2");
        domain.put("domain_name", store.baseUrl);
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(domain);
        return Reply.ok(list);
    }

    private Reply image(Request req) throws Exception {
        File file = new File(store.dataDir, req.path);
        if (!file.isFile()) {
            return Reply.status(404, "no image " + req.path);
        }
        return Reply.file(Files.readAllBytes(file.toPath()), "image/png");
    }
}
