/*
 * Makes two requests in turn with one parameter map, the common parameters plus the ggid read from
 * PrefUtil, and posts each result to the handler as soon as it arrives. The picture-size response
 * is sent as 1006 whenever it is non-null, even if it did not succeed. The launch-image Content is
 * sent as 3000 only when that call succeeded with non-empty text. A null first response does not
 * stop the second call.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * 后台预读取: 封面图尺寸(1006, ApiResponse)和启动页图片信息(3000, JSON 文本)
 */
public class HandlerTask extends BaseTask<Void, Void, Void> {

    private Context context;
    private Handler handler;

    public HandlerTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Map<String, Object> args = RequestHelper.buildCommonParams();
        args.put(ApiPaths.paramGgid, PrefUtil.getString(context, "ggid"));
        ApiResponse picSize = RequestHelper.requestCached(ApiPaths.picSizeUrl, args, false, null);
        if (picSize != null) {
            handler.obtainMessage(1006, picSize).sendToTarget();
        }
        ApiResponse launchImage = RequestHelper.requestCached(ApiPaths.launchImageUrl, args, false, null);
        if (launchImage != null && launchImage.Success && !StringUtils.isEmpty(launchImage.Content)) {
            handler.obtainMessage(3000, launchImage.Content).sendToTarget();
        }
        return null;
    }
}
