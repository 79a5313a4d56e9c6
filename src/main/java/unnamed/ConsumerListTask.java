/*
 * Loads one page of consumption records for the stored "ggid" and reports any server error code to
 * the Handler. It parses the body into ConsumerRecord objects and keeps the raw body in the cache.
 * The background hook reaches fetchConsumerList through fetchInBackground, and the post-execute
 * hook posts the list.
 */
package unnamed;

import java.util.Arrays;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 
 * 消费记录加载线程
 *
 */
public class ConsumerListTask extends BaseTask {
    private int pageNumber;
    private int pageSize;
    private Context context;
    private Handler handler;
    private CacheManager cache = CacheManager.getInstance();

    public ConsumerListTask(Context context, Handler handler, int pageNumber, int pageSize) {
        this.context = context;
        this.handler = handler;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Arrays.copyOf with String[].class throws ArrayStoreException if any parameter is not a
        // String.
        return fetchInBackground(Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverList((List<ConsumerRecord>) result);
    }

    private List<ConsumerRecord> fetchConsumerList(){
        Map<String, Object> options = RequestHelper.buildCommonParams();
        options.put("pn", pageNumber);
        options.put("ps", pageSize);
        options.put("ggid", PrefUtil.getString(context, "ggid"));

        ApiResponse response = RequestHelper.requestCached(ApiPaths.userOrderListUrl,
                                                           options, false,
                                                           "consumer_list");
        if (response == null) {
            return null;
        }

        List<ConsumerRecord> infoList = null;
        if(response.ErrorMsg!=null && !response.ErrorMsg.equals("")) {
            // ErrorMsg must be numeric text, because parseInt throws NumberFormatException
            // otherwise and no try surrounds it. This what 1002 message goes out before the list
            // message, and parsing still goes ahead.
            handler.obtainMessage(1002, Integer.parseInt(response.ErrorMsg)).sendToTarget();
        }

        try {
            Gson gson = new GsonBuilder().create();
            infoList = gson.fromJson(response.Content,new TypeToken<List<ConsumerRecord>>(){}.getType());
        }
        catch (Exception e) {
            e.printStackTrace();
            System.out.println("解析消费记录json错误-->"+e.getMessage());
        }
        try {
            // The key is fixed, so each page replaces the previous entry. The body is stored even
            // when parsing failed above.
            cache.put("consumer_list",response.Content);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return infoList;
    }

    protected List<ConsumerRecord> fetchInBackground(String... param) {
        return fetchConsumerList();
    }

    protected void deliverList(List<ConsumerRecord> list) {
        super.onPostExecute(list);
        // Posts what 1001 with the list, which is null when there was no response or the body
        // failed to parse.
        handler.obtainMessage(1001,list).sendToTarget();
    }
}
