/*
 * Fetches a ranked list of BookInfo through ApiClient.request and posts it to a Handler as message
 * code 1001, the same code QqLoginTask uses. fetchRank expects four arguments, in the order time,
 * sort, pn and ps. It returns null when there is no network connection, when the request throws
 * ApiException or returns nothing, when the response is unsuccessful, or when Content is null or
 * empty. Otherwise Gson parses Content into List<BookInfo>.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.common.ReaderApplication;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class RankTask extends BaseTask {

    private Handler handler;
    private CacheManager config = CacheManager.getInstance();
    private Gson gson = new GsonBuilder().create();

    @Override
    protected Object doInBackground(Object[] params) {
        // Passes the raw Object[], so arguments of any type are accepted and put into the map as
        // given.
        return fetchRank(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        sendResult((List<BookInfo>) result);
    }

    public RankTask(Context context, Handler handler) {
        this.handler = handler;
    }

    protected List<BookInfo> fetchRank(Object... params) {
        // Reading params[3] requires at least four arguments; with fewer, this line throws
        // ArrayIndexOutOfBoundsException.
        String key = "rank_" + params[0] + "_" + params[1] + "_" + params[2] + "_" + params[3];
        // Network state is checked through the application instance, since the constructor does
        // not keep its context.
        if (!AppConfig.isNetworkConnected(ReaderApplication.getInstance())) return null;

        Map<String, Object> args = RequestHelper.buildCommonParams();
        args.put("time", params[0]);
        args.put("sort", params[1]);
        args.put("pn", params[2]);
        args.put("ps", params[3]);

        ApiResponse response = null;
        try {
            // This goes straight to ApiClient.request with the flags true and false rather than
            // RequestHelper.requestCached; an ApiException is logged and treated as no response.
            response = ApiClient.request(ApiPaths.newRankUrl, args, true, false);
        } catch (ApiException e) {
            e.printStackTrace();
        }
        if (response == null) return null;

        // Success is tested first, so the error message with ErrorMsg is printed only for
        // unsuccessful responses, not for empty content.
        if (!response.Success || response.Content == null || response.Content.equals("")) {
            if (!response.Success) System.out.println("排行榜数据错误-->" + response.ErrorMsg);
            return null;
        }

        List<BookInfo> list = null;
        try {
            Type listType = new TypeToken<List<BookInfo>>() {
            }.getType();
            list = gson.fromJson(response.Content, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    protected void sendResult(List<BookInfo> list) {
        super.onPostExecute(list);
        handler.obtainMessage(1001, list).sendToTarget();
    }

}
