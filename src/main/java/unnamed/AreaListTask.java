/*
 * Loads a list of MonthArea entries for one areaId from ApiPaths.areaOtherListUrl and delivers it
 * to a Handler as message code 295. fetchAreaList adds the stored "ggid" and "area_id" to the
 * common parameters, then Gson parses Content as a JSON array into List<MonthArea>. onPostExecute
 * casts the result unchecked to List<MonthArea>. sendResult runs the base onPostExecute before
 * posting.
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

public class AreaListTask extends BaseTask {

    private Handler handler;
    private Context context;
    private String areaId;
    private Gson gson = new GsonBuilder().create();

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchAreaList();
    }

    @Override
    protected void onPostExecute(Object result) {
        sendResult((List<MonthArea>) result);
    }

    public AreaListTask(Context context, Handler handler, String areaId) {
        this.context = context;
        this.handler = handler;
        this.areaId = areaId;
    }

    protected List<MonthArea> fetchAreaList(Void... params) {
        Map<String, Object> args = RequestHelper.buildCommonParams();
        args.put(ApiPaths.paramGgid, PrefUtil.getString(context, "ggid"));
        args.put("area_id", areaId);
        ApiResponse response = RequestHelper.requestCached(ApiPaths.areaOtherListUrl, args, false, null);
        // Stays null when no response arrives or parsing throws; Gson also yields null when
        // Content itself is null.
        List<MonthArea> list = null;
        if (response != null) {
            try {
                // The anonymous TypeToken keeps the generic element type MonthArea, which a plain
                // List.class would lose to erasure.
                Type listType = new TypeToken<List<MonthArea>>() {
                }.getType();
                list = gson.fromJson(response.Content, listType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    protected void sendResult(List<MonthArea> list) {
        super.onPostExecute(list);
        handler.obtainMessage(295, list).sendToTarget();
    }

}
