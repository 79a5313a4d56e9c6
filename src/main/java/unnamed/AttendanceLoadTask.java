/*
 * Loads this month's sign-in calendar for the ggid passed as the first parameter. It parses the
 * reply with Gson into a SignCalendar and posts it as message 1000. The cache key includes the
 * ggid, so each account has its own cached copy, and refresh decides whether requestCached may use
 * it.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

/**
 * 加载本月签到日历(每天是否已签、补签次数、今日签到奖励)
 */
public class AttendanceLoadTask extends BaseTask<String, Void, SignCalendar> {

    private Context context;
    private Handler handler;
    /** true 时只用网络数据，不用缓存 */
    private boolean refresh;
    private Gson gson = new GsonBuilder().create();
    private CacheManager cache = CacheManager.getInstance();

    public AttendanceLoadTask(Context context, Handler handler, boolean refresh) {
        this.context = context;
        this.handler = handler;
        this.refresh = refresh;
    }

    @Override
    protected SignCalendar doInBackground(String... params) {
        String ggid = params[0];
        String cacheKey = "attend_calendar_" + ggid;
        Map<String, Object> args = RequestHelper.buildCommonParams();
        args.put(ApiPaths.paramGgid, ggid);
        ApiResponse response = RequestHelper.requestCached(ApiPaths.monthSignInfoUrl, args, !refresh, cacheKey);
        // Null, failed or empty replies give null, and message 1000 is still sent, with a null
        // object.
        if (response == null || !response.Success || StringUtils.isEmpty(response.Content)) {
            return null;
        }
        try {
            SignCalendar calendar = gson.fromJson(response.Content, SignCalendar.class);
            // Content is cached only after it parses, so a reply Gson rejects is not stored and
            // the task returns null.
            cache.put(cacheKey, response.Content);
            return calendar;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(SignCalendar result) {
        super.onPostExecute(result);
        handler.obtainMessage(1000, result).sendToTarget();
    }
}
