/*
 * Raw BaseTask that copies its Object arguments into a String array, requests order info with them
 * and the book's id, and parses Content into a PayResult list. onPostExecute passes the list to
 * deliverResult, which sends it to the handler as message 1003. The list is null when the request
 * or parse fails.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import android.content.Context;
import android.os.Handler;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 订购书籍章节的信息(价格、应付充值谷粒与赠送谷粒、余额是否足够、可用书券数)
 * 参数: 类型("down_info" 批量下载的各个选项, "menu_info" 单个章节), ggid, 书id, 章节id, 是否使用赠送谷粒("1");
 * 书籍为构造时传入的书
 */
public class OrderTask extends BaseTask {

    private Context context;

    private Handler handler;

    private BookInfo bookInfo;

    private Gson gson = new GsonBuilder().create();

    public OrderTask(Context context, Handler handler, BookInfo bookInfo) {
        this.context = context;
        this.handler = handler;
        this.bookInfo = bookInfo;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Arrays.copyOf into String[] throws ArrayStoreException if any argument isn't a String,
        // so execute must be given strings only.
        return loadOrderInfo(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((List<PayResult>) result);
    }

    protected List<PayResult> loadOrderInfo(String... params) {
        Map<String, Object> map = RequestHelper.buildCommonParams();
        map.put("action", params[0]);
        map.put(ApiPaths.paramGgid, params[1]);
        // The book id comes from the constructor's bookInfo; index 3 is the chapter id and index 4
        // the doudou flag, so at least five arguments are needed.
        map.put("bookid", bookInfo.BookId);
        map.put("menuid", params[3]);
        map.put("doudou", params[4]);

        ApiResponse response = RequestHelper.requestCached(ApiPaths.orderInfoUrl, map, false, null);
        if (response == null || !response.Success) {
            return null;
        }
        try {
            Type type = new TypeToken<List<PayResult>>() {
            }.getType();
            return gson.fromJson(response.Content, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs the base onPostExecute before posting the message.
     */
    protected void deliverResult(List<PayResult> result) {
        super.onPostExecute(result);
        handler.obtainMessage(1003, result).sendToTarget();
    }
}
