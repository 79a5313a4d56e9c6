/*
 * Fetches recent reward records for one book and posts them to a Handler. doInBackground takes the
 * book id as params[0] and calls loadRewardInfo. onPostExecute hands the result to deliverResult,
 * which sends message 1002 with the parsed RewardInfo2, or with null when nothing usable came
 * back.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.util.Map;

/**
 * 加载书籍最近的打赏记录(书籍详情页、听书互动页的打赏滚动条)
 */
public class RewardInfoTask extends BaseTask {

    private Context context;

    private Handler handler;

    private Gson gson = new GsonBuilder().create();

    public RewardInfoTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // params[0] must be an Integer. It is unboxed, so a missing or non-Integer argument throws
        // here.
        return loadRewardInfo((Integer) params[0]);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((RewardInfo2) result);
    }

    protected RewardInfo2 loadRewardInfo(int bookId) {
        // For book 42 the key is reward_info_42, used both by the request helper's cache and by
        // the cache write below.
        String cacheKey = "reward_info_" + bookId;
        Map<String, Object> params = RequestHelper.buildCommonParams();
        params.put(ApiPaths.paramGgid, PrefUtil.getString(context, "ggid"));
        params.put("bookid", bookId);

        ApiResponse response = RequestHelper.requestCached(ApiPaths.rewardInfoUrl, params, true, cacheKey);
        if (response == null || !response.Success || StringUtils.isEmpty(response.Content)) {
            return null;
        }
        RewardInfo2 rewardInfo = null;
        try {
            rewardInfo = gson.fromJson(response.Content, RewardInfo2.class);
            // The raw body is cached only after it has parsed; a parse failure skips the write and
            // returns null.
            CacheManager.getInstance().put(cacheKey, response.Content);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rewardInfo;
    }

    protected void deliverResult(RewardInfo2 rewardInfo) {
        super.onPostExecute(rewardInfo);
        handler.obtainMessage(1002, rewardInfo).sendToTarget();
    }
}
