/*
 * Fetches details of one audiobook by id and posts them to a Handler as message 1052. It captures
 * app and device details from AppConfig. It signs the request with an MD5 of channel, source id,
 * device id, model and a fixed suffix, then parses a successful response into a ListenDetail.
 * Every failure path delivers null: no network, a null response, an unsuccessful or empty
 * response, or a parse error.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 听书
 */
public class ListenDetailLoader {

    private CacheManager cache = CacheManager.getInstance();

    private Gson gson = new GsonBuilder().create();

    private Handler handler;

    private AppConfig appConfig;
    private int versionCode;
    private String channel;
    private int sourceId;
    private String deviceId;
    private String deviceModel;
    private String deviceBrand;
    private boolean useNetwork;
    private int bookId;

    /**
     * 构造时即同步请求详情，并把结果发给 handler
     */
    public ListenDetailLoader(Context context, Handler handler, int bookId) {
        this.handler = handler;
        appConfig = AppConfig.getInstance();
        versionCode = appConfig.getPackageInfo2().versionCode;
        channel = appConfig.getChannel();
        deviceId = AppConfig.deviceId;
        deviceModel = appConfig.getDeviceModel();
        sourceId = AppConfig.sourceType;
        deviceBrand = appConfig.getDeviceBrand();
        useNetwork = appConfig.isNetworkAvailable();
        this.bookId = bookId;
        // Loading must come after every field is set, because loadListenDetail reads them; called
        // earlier, it would send zeros and nulls.
        ListenDetail result = loadListenDetail();
        deliverListenDetail(result);
    }

    private ListenDetail loadListenDetail() {
        ListenDetail result = null;
        String cacheKey = "listen_detail";
        cache.get(cacheKey);

        if (!useNetwork) {
            return result;
        }

        Md5Util md5Transform = new Md5Util();
        // This is the same signature input as HotGuessLikeTask uses; the hash goes out as the pass
        // parameter.
        String toMd5 = channel + sourceId + deviceId + deviceModel + "3gbook";
        String passwd = md5Transform.md5(toMd5);

        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put(ApiPaths.paramPass, passwd);
        maps.put(ApiPaths.paramPid, sourceId);
        maps.put(ApiPaths.paramMid, channel);
        maps.put(ApiPaths.paramImei, deviceId);
        maps.put(ApiPaths.paramVersionCode, versionCode);
        // The id is sent under "book_id", with an underscore.
        maps.put("book_id", bookId);

        try {
            maps.put(ApiPaths.paramMVer,
                    URLEncoder.encode(deviceModel, "utf-8"));
            maps.put(ApiPaths.paramSVer,
                    URLEncoder.encode(deviceBrand, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        ApiResponse response = null;
        try {
            response = ApiClient.request(ApiPaths.audioBookDetailUrl,
                    maps, true, false);
        } catch (ApiException e) {
            e.printStackTrace();
        }
        // A null response means the request threw ApiException or returned nothing; the handler
        // then gets null.
        if (response == null) {
            return null;
        } else if (response.Success && response.Content != null
                && !response.Content.equals("")) {

            try {
                java.lang.reflect.Type type = new TypeToken<ListenDetail>() {
                }.getType();
                result = gson.fromJson(response.Content, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result == null) {
                return null;
            }

            return result;
        }

        // Unsuccessful responses print ErrorMsg to standard output; a successful response with an
        // empty body returns null without logging.
        if (!response.Success) {
            System.out.println("首页限时-->" + response.ErrorMsg);
        }

        return null;
    }

    private void deliverListenDetail(ListenDetail result) {
        // Receivers must read msg.obj as a ListenDetail that may be null.
        handler.obtainMessage(1052, result)
                .sendToTarget();
    }

}
