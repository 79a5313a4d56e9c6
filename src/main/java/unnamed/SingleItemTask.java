/*
 * Requests a single coupon from moneyTicketUrl with the common parameters and the stored "ggid",
 * parses the reply as one Coupon object, and posts it to the handler as message 289. loadItem
 * returns null for a missing response or content that will not parse, and showItem forwards that
 * null too.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class SingleItemTask extends BaseTask<Void, Void, Coupon> {

    private Context context;
    private Handler handler;
    private Gson gson = new GsonBuilder().create();

    public SingleItemTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected Coupon doInBackground(Void... params) {
        return loadItem(params);
    }

    @Override
    protected void onPostExecute(Coupon result) {
        showItem(result);
    }

    protected Coupon loadItem(Void... params) {
        Map<String, Object> paramterMap = RequestHelper.buildCommonParams();
        paramterMap.put(ApiPaths.paramGgid, PrefUtil.getString(context, "ggid"));
        ApiResponse response = RequestHelper.requestCached(ApiPaths.moneyTicketUrl, paramterMap, false, null);
        if (response != null) {
            try {
                Type type = new TypeToken<Coupon>() {}.getType();
                return gson.fromJson(response.Content, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Uses the same message code 289 as ItemSearchTask, but the payload here is one Coupon rather
     * than a list.
     */
    protected void showItem(Coupon result) {
        super.onPostExecute(result);
        handler.obtainMessage(289, result).sendToTarget();
    }
}
