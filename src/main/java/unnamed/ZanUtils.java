/*
 * Keeps a persistent set of liked ids as a JSON ZanRecord in user_zan_top.data under userDir. Each
 * call reads the whole file and parses it with Gson. isZanned reports whether an id is marked
 * true. addZan marks an id and writes the whole record back, or creates a new record when the file
 * is missing or empty.
 */
package unnamed;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class ZanUtils {
    public static final String userDir = AppPaths.basePath + "user/";
    private static Gson gson = new Gson();

    /**
     * 检查是否已赞
     */
    public static boolean isZanned(String id) {
        String knownData = FileUtil.readFile(userDir + "user_zan_top.data");
        if (null != knownData && !knownData.equals("")) {
            ZanRecord zan = gson.fromJson(knownData, ZanRecord.class);
            // The null check on get(id) comes first because unboxing a missing Boolean would throw
            // a NullPointerException.
            if (null != zan && null != zan.zanHistory && !zan.zanHistory.isEmpty() && null != zan.zanHistory.get(id) && zan.zanHistory.get(id)) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    public static boolean addZan(String id) {
        String knownData = FileUtil.readFile(userDir + "user_zan_top.data");
        if (null != knownData && !knownData.equals("")) {
            ZanRecord zan = gson.fromJson(knownData, ZanRecord.class);
            // Data on file but no entries, or an id already true, returns false and writes
            // nothing.
            if (null != zan && null != zan.zanHistory && !zan.zanHistory.isEmpty() && (null == zan.zanHistory.get(id) || !zan.zanHistory.get(id))) {
                zan.zanHistory.put(id, true);
                FileUtil.writeFile(userDir, "user_zan_top.data", gson.toJson(zan), false);
                return true;
            }else{
                return false;
            }

        } else {
            // With no stored data, a new record holding just this id is written and true is
            // returned.
            ZanRecord zan = new ZanRecord();
            Map<String, Boolean> zanList = new HashMap<String, Boolean>();
            zanList.put(id, true);
            zan.zanHistory = zanList;
            FileUtil.writeFile(userDir, "user_zan_top.data", gson.toJson(zan), false);
            return true;
        }
    }
}
