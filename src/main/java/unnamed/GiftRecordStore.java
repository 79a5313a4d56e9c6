/*
 * Stores a gift as Gson JSON through PrefUtil in the gift_record file, keyed ggid_id. Saving the
 * same gift again for a user overwrites that entry, and a null gift is skipped.
 */
package unnamed;

import com.evrotia.bookv4.common.ReaderApplication;
import com.google.gson.GsonBuilder;

/**
 * 记下用户已处理过(已领取或已失效)的活动礼包
 */
public class GiftRecordStore {

    private static final String FILE = "gift_record";

    public static void saveRecord(RewardInfo gift, String ggid) {
        if (gift == null) {
            return;
        }
        PrefUtil.putString(ReaderApplication.getInstance(), FILE, ggid + "_" + gift.id,
                new GsonBuilder().create().toJson(gift));
    }
}
