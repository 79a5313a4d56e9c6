/*
 * Loads one page of books for a subtype and posts the parsed list to the handler. A non-empty
 * cached response is used when one exists; otherwise the server is asked. loadBoutiqueLabels runs
 * the whole path on the calling thread and waits for the request. It first stores its arguments in
 * the stypeId, pageSize and pageNumber fields. It then builds a cache key from subtype and page. A
 * missing network, a failed request or empty content ends in a null result. Each normal return
 * path calls sendResult once, so the handler gets one message per call.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.common.ReaderApplication;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoutiqueLabelTask {
    private Handler handler;
    private String stypeId;
    private String pageNumber;
    private String pageSize;
    private CacheManager cache = CacheManager.getInstance();
    private Gson gson = new GsonBuilder().create();
    private boolean refresh = false;

    public BoutiqueLabelTask(Context context,Handler handler,boolean refresh) {
        super();
        this.handler = handler;
        this.refresh = refresh;
    }

    /**
     * Expects params in the order subtype id, page size, page number.
     */
    public void loadBoutiqueLabels(String... params) {
        if (params != null && params.length > 0) {
            stypeId = params[0];
            pageSize = params[1];
            pageNumber = params[2];
        }
        // For example, subtype "12" and page "2" give "boutique_label_like_3.2_12_2". Page size is
        // not part of the key, so two sizes for the same page share one entry.
        String cacheKey = "boutique_label_like_3.2_" + stypeId + "_" + pageNumber;
        String cache_content =  cache.get(cacheKey);
        // A cached entry is used without any age check and no request is made.
        if(!StringUtils.isEmpty(cache_content)){
            sendResult(parseLabels(cache_content));
            return ;
        }
        if (!AppConfig.isNetworkConnected(ReaderApplication.getInstance())) {
            sendResult((List<BookInfo>)null);
            return;
        }
        Map<String, Object> reqParams = new HashMap<String, Object>();
        if (params != null && params.length > 0) {
            reqParams.put("stype_id", params[0]);
        }

        reqParams.put("ps", params[1]);
        reqParams.put("pn", params[2]);
        ApiResponse rs = null;
        try {
            // A thrown ApiException is logged and leaves rs null, which the next check turns into
            // a null result.
            rs = ApiClient.request(ApiPaths.boutiqueLabelUrl, reqParams, true, false);
        } catch (ApiException e) {
            e.printStackTrace();
        }

        if (rs == null) {
            sendResult((List<BookInfo>) null);
            return;
        } else if (rs.Success && rs.Content != null && !rs.Content.equals("")) {
            try {
                List<BookInfo> bookInfos = parseLabels(rs.Content);
                //缓存数据
                if (bookInfos == null || bookInfos.isEmpty()) {
                    bookInfos = parseLabels(cache.get(cacheKey));
                    sendResult(bookInfos);
                    return;
                } else {
                    // Only a response that yields at least one book is stored, so this path never
                    // caches an empty list.
                    cache.put(cacheKey, rs.Content);
                }
                sendResult(bookInfos);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        sendResult((List<BookInfo>) null);
    }

    /**
     * Turns a JSON array into BookInfo objects with Gson; malformed input is logged and gives null
     * instead of throwing.
     */
    private List<BookInfo> parseLabels(String result) {
        List<BookInfo> aList = null;
        try {
            Type type = new TypeToken<List<BookInfo>>() {
            }.getType();
            aList = gson.fromJson(result, type);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return aList;
    }

    /**
     * Posts the list, possibly null, with what 19 and the list as obj.
     */
    protected void sendResult(List<BookInfo> result) {
        handler.obtainMessage(19, result).sendToTarget();
    }
}
