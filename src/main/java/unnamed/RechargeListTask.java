/*
 * Fetches one page of records from the server in the background, parses the JSON content into
 * RechargeItem objects and stores the raw content in the shared cache. doInBackground goes through
 * fetchRecharges to loadRecharges, and onPostExecute goes through showRecharges, which posts
 * message 5001 with the list to the Handler. A non-empty server error is posted first as message
 * 5002.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 消耗记录列表
 *
 *
 */
public class RechargeListTask extends BaseTask<String, Void, List<RechargeItem>> {

    private Context context;
    private int pageNum;
    private int pageSize;
    private Handler handler;
    /**
     * Shared singleton cache, so other code reading the "recharge_list" key sees the latest page
     * written here.
     */
    private CacheManager cache = CacheManager.getInstance();

    public RechargeListTask(Context context, Handler handler, int pageNum, int pageSize) {
        this.context = context;
        this.handler = handler;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }

    @Override
    protected List<RechargeItem> doInBackground(String... params) {
        return fetchRecharges(params);
    }

    @Override
    protected void onPostExecute(List<RechargeItem> result) {
        showRecharges(result);
    }

    private List<RechargeItem> loadRecharges() {
        Map<String, Object> paramterMap = RequestHelper.buildCommonParams();
        paramterMap.put("pn", pageNum);
        paramterMap.put("ps", pageSize);
        paramterMap.put("ggid", PrefUtil.getString(context, "ggid"));
        ApiResponse response = RequestHelper.requestCached(ApiPaths.myGiftUrl,
                paramterMap, false, "recharge_list");
        // With no response nothing is cached and the caller still gets message 5001, carrying
        // null.
        if (response == null) {
            return null;
        }
        if (response.ErrorMsg!=null && !response.ErrorMsg.equals("")) {
            // ErrorMsg must parse as an integer, e.g. "12" posts 5002 with 12; parsing then
            // continues.
            handler.obtainMessage(5002,Integer.parseInt(response.ErrorMsg)).sendToTarget();
        }
        List<RechargeItem> rechargeList = null;
        Gson gson = new GsonBuilder().create();
        Type type = new TypeToken<List<RechargeItem>>() {
        }.getType();
        // A parse failure leaves the list null, yet the raw content is still cached below.
        try {
            rechargeList = gson.fromJson(response.Content, type);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("解析消费记录json错误-->" + e.getMessage());
        }
        try {
            cache.put("recharge_list",response.Content);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rechargeList;
    }

    /**
     * Protected, so subclasses can replace fetching or delivery without touching the AsyncTask
     * callbacks.
     */
    protected List<RechargeItem> fetchRecharges(String... params) {
        return loadRecharges();
    }

    protected void showRecharges(List<RechargeItem> result) {
        super.onPostExecute(result);
        handler.obtainMessage(5001, result)
                .sendToTarget();
    }
}
