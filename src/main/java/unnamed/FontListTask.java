/*
 * Builds the font list shown for selection: cached JSON under "font_list" is parsed first, then
 * replaced by a fresh network copy when the cache entry is expired. Each entry gets a Title from
 * the tail of its DownUrl and a type telling whether the font is on disk, a default entry is put
 * at index 0, and the entry at the saved "font" setting is marked selected. The finished list, or
 * null when neither cache nor network gave one, is posted as message 81.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 字体列表请求
 * 
 */
public class FontListTask extends BaseTask<Void, Void, List<FontItem>> {

    private Context context;
    private Handler handler;
    private static CacheManager cache = CacheManager.getInstance();;
    private Gson gson = new GsonBuilder().create();

    public FontListTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected List<FontItem> doInBackground(Void... params) {
        return loadFonts(params);
    }

    @Override
    protected void onPostExecute(List<FontItem> result) {
        showFonts(result);
    }

    protected List<FontItem> loadFonts(Void... params) {
        List<FontItem> foneList = null;
        String fonteListStr = cache.get("font_list");
        if (!StringUtils.isEmpty(fonteListStr)) {
            try {
                Type type = new TypeToken<List<FontItem>>() {}.getType();
                foneList = gson.fromJson(fonteListStr, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Refreshes only when isExpired reports the entry stale for a window of 24 * 60 = 1440;
        // the cache is overwritten only after the new content parsed, and a failed request keeps
        // the cached list.
        if (cache.isExpired("font_list", 24 * 60)) {
            Map<String, Object> paramterMap = RequestHelper.buildCommonParams();
            paramterMap.put(ApiPaths.paramGgid, PrefUtil.getString(context, "ggid"));
            ApiResponse response = RequestHelper.requestCached(ApiPaths.typefaceUrl, paramterMap, false, null);
            if (response != null) {
                try {
                    Type type = new TypeToken<List<FontItem>>() {}.getType();
                    foneList = gson.fromJson(response.Content, type);
                    cache.put("font_list", response.Content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // 无缓存且请求失败时没有列表可处理
        if (foneList != null) {
            for (int i = 0; i < foneList.size(); i++) {
                String downUrl = foneList.get(i).DownUrl;
                foneList.get(i).Title = downUrl.substring(downUrl.lastIndexOf("/") + 1, downUrl.length());
                // A known local path sets type 1 and swaps DownUrl for that path, while type 0
                // marks a font that is not downloaded.
                String path = cache.getFontPath(foneList.get(i).Title);
                if (path != null) {
                    foneList.get(i).type = 1;
                    foneList.get(i).DownUrl = path;
                } else {
                    foneList.get(i).type = 0;
                }
            }
            // The default entry takes index 0 and shifts the server entries up by one, so the
            // saved "font" index counts the default as 0; it gets type 1 because it needs no
            // download.
            FontItem fontItem0 = new FontItem();
            fontItem0.hasOccur = false;
            fontItem0.type = 1;
            foneList.add(0, fontItem0);
            int font = PrefUtil.getInt(context, "setting", "font", 0);
            // With two server fonts the list has size 3: a saved index of 3 is out of range and
            // falls back to 0, while index 2 is kept only if that font is on disk. The chosen
            // entry gets type 2 and hasOccur true.
            if (font >= foneList.size() || foneList.get(font).type == 0) {
                // 所选字体未下载时回退到默认字体
                PrefUtil.putInt(context, "setting", "font", 0);
                foneList.get(0).hasOccur = true;
                foneList.get(0).type = 2;
            } else {
                foneList.get(font).hasOccur = true;
                foneList.get(font).type = 2;
            }
        }
        return foneList;
    }

    protected void showFonts(List<FontItem> result) {
        super.onPostExecute(result);
        handler.obtainMessage(81, result).sendToTarget();
    }
}
