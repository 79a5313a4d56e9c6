/*
 * Fetches the book list for one area and delivers it to a UI Handler. doInBackground calls
 * fetchAreaBooks. That method sends the common request parameters, the stored "ggid" preference
 * and the constructor's areaId to ApiPaths.vipAreaUrl, then parses the response Content into an
 * AreaBooks with Gson. onPostExecute casts that result back and hands it to sendResult. sendResult
 * runs the base onPostExecute before posting message code 291 with the AreaBooks, or null, as obj.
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

public class AreaBookListTask extends BaseTask {

    private static CacheManager config = CacheManager.getInstance();
    private Handler handler;
    private Context context;
    private String areaId;
    private Gson gson = new GsonBuilder().create();

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchAreaBooks();
    }

    @Override
    protected void onPostExecute(Object result) {
        sendResult((AreaBooks) result);
    }

    public AreaBookListTask(Context context, Handler handler, String areaId) {
        this.context = context;
        this.handler = handler;
        this.areaId = areaId;
    }

    protected AreaBooks fetchAreaBooks(Void... params) {
        Map<String, Object> args = RequestHelper.buildCommonParams();
        args.put(ApiPaths.paramGgid, PrefUtil.getString(this.context, "ggid"));
        args.put("area_id", areaId);

        // Stays null when no response arrives or parsing throws, so the handler receives null in
        // those cases.
        AreaBooks area = null;
        ApiResponse response = RequestHelper.requestCached(ApiPaths.vipAreaUrl, args, false, null);
        if (response != null) {
            try {
                // The anonymous TypeToken subclass captures AreaBooks as a reflective Type that
                // Gson can target.
                Type listType = new TypeToken<AreaBooks>() {
                }.getType();
                String json = response.Content;
                area = gson.fromJson(json, listType);
                List<BookItem> list = area.booklist;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return area;
    }

    protected void sendResult(AreaBooks areaBooks) {
        super.onPostExecute(areaBooks);
        handler.obtainMessage(291, areaBooks).sendToTarget();
    }

}
