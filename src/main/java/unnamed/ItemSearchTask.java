/*
 * Searches items by a conditions string sent along with the common parameters and the stored
 * "ggid", parses the reply into Coupon objects, and splits each name into a title and a content
 * part. The list, or null when the request or the parse failed, is posted to the handler as
 * message 289.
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
 * 搜索物品列表
 *
 *
 */
public class ItemSearchTask extends BaseTask<Void, Void, List<Coupon>> {

    private Context context;
    private Handler handler;
    /**
     * Sent unchanged as the "conditions" request parameter.
     */
    private String conditions;
    private Gson gson = new GsonBuilder().create();

    public ItemSearchTask(Context context, Handler handler, String conditions) {
        this.context = context;
        this.handler = handler;
        this.conditions = conditions;
    }

    @Override
    protected List<Coupon> doInBackground(Void... params) {
        return searchItems(params);
    }

    @Override
    protected void onPostExecute(List<Coupon> result) {
        showItems(result);
    }

    protected List<Coupon> searchItems(Void... params) {
        List<Coupon> moneyList = null;
        Map<String, Object> paramterMap = RequestHelper.buildCommonParams();
        paramterMap.put(ApiPaths.paramGgid, PrefUtil.getString(context, "ggid"));
        paramterMap.put("conditions", conditions);
        ApiResponse response = RequestHelper.requestCached(ApiPaths.orderTicketUrl, paramterMap, false, null);
        if (response != null) {
            try {
                Type type = new TypeToken<List<Coupon>>(){}.getType();
                moneyList = gson.fromJson(response.Content, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (moneyList != null) {
            for (Coupon coupon : moneyList) {
                // Names are cut on single spaces: "A B C" gives title "A", content "B" and name
                // "ABC", and a name with no space keeps content unset and title equal to the name.
                String[] names = coupon.name.split(" ");
                coupon.name = coupon.name.replace(" ", "");
                coupon.title = names[0];
                if (names.length > 1) {
                    coupon.content = names[1];
                }
            }
        }
        return moneyList;
    }

    protected void showItems(List<Coupon> result) {
        super.onPostExecute(result);
        handler.obtainMessage(289, result).sendToTarget();
    }
}
