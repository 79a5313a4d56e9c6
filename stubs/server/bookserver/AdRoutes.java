// Server replacement (stands in for the app's ad configuration service): every ad slot answers "no ad".
package bookserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ad configuration: the ad slots answer status "-1" (no ad), which the app maps to type "failure";
 * the ad-type list and the activity banners come from data/config.json.
 */
public class AdRoutes implements Routes {
    private final Store store;

    public AdRoutes(Store store) {
        this.store = store;
    }

    @Override
    public void register(Router router) {
        for (String slot : new String[]{"screen", "bookBanner", "classBanner", "searchBanner", "readNative", "readReward"}) {
            router.add("apkadv/Adv/" + slot, this::noAd);
        }
        router.add("apkadv/Adv/apkadvType", req -> Reply.ok(store.config.adTypes));
        router.add("apkadv/ActivityInf/activity", req -> Reply.ok(store.config.activities));
    }

    private Reply noAd(Request req) {
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("status", "-1");
        return Reply.raw(content);
    }
}
