/*
 * Builds the parameter map that API calls share and sends requests through ApiClient, turning an
 * ApiException into an optional cached reply. GET and form POST requests go through
 * requestCachedWithFlag. Multipart uploads build an OkHttp request here. Both paths call
 * loadCached on failure. A cached reply is a synthetic ApiResponse marked successful with an empty
 * ErrorMsg, so callers cannot tell it from a live one. Callers store content under cacheKey
 * themselves, as RelatedBookLoadTask does.
 */
package unnamed;

import com.evrotia.bookv4.common.ReaderApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 公共参数与接口请求(请求失败时可用缓存的内容应答)
 */
public class RequestHelper {

    private static final MediaType FILE_TYPE = MediaType.parse("application/octet-stream");

    /**
     * 公共参数: 签名、来源、渠道、设备号、版本号、用户ggid
     */
    public static Map<String, Object> buildCommonParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        String channel = String.valueOf(AppConfig.channelId);
        // A null device id becomes "" so that neither the signature nor the imei parameter
        // contains the text "null".
        String deviceId = AppConfig.deviceId == null ? "" : AppConfig.deviceId;
        // pass is the MD5 of channel, source type, device id, device model and salt joined in that
        // order; changing any part or the order changes the signature.
        String pass = new Md5Util().md5(channel + AppConfig.sourceType + deviceId
                + AppConfig.getInstance().getDeviceModel() + ApiPaths.saltKey);
        params.put(ApiPaths.paramPass, pass);
        params.put(ApiPaths.paramPid, AppConfig.sourceType);
        params.put(ApiPaths.paramMid, channel);
        params.put(ApiPaths.paramImei, deviceId);
        params.put(ApiPaths.paramVersionCode, AppConfig.versionCode);
        // ggid is added only when a non-empty one is stored; it is read through ReaderApplication,
        // so no Context is needed. Tasks that put paramGgid themselves replace this entry, with
        // null when nothing is stored.
        String ggid = PrefUtil.getString(ReaderApplication.getInstance(), "ggid");
        if (!StringUtils.isEmpty(ggid)) {
            params.put(ApiPaths.paramGgid, ggid);
        }
        return params;
    }

    /**
     * 快看产品接口的参数: 公共参数加 producttype
     */
    public static Map<String, Object> buildKuaikanParams() {
        Map<String, Object> params = buildCommonParams();
        params.put("producttype", "kuaikan");
        return params;
    }

    /**
     * GET 请求接口
     *
     * @param useCache 请求失败时是否用缓存中 cacheKey 的内容应答
     * @param cacheKey 缓存键(调用方把返回内容存在此键下)
     * @return 返回的数据包, 失败且无缓存时为 null
     */
    public static ApiResponse requestCached(String url, Map<String, Object> params,
                                            boolean useCache, String cacheKey) {
        // GET without the POST flag; otherwise identical to requestCachedWithFlag.
        return requestCachedWithFlag(url, params, useCache, cacheKey, false);
    }

    /**
     * 请求接口, post 为 true 时以表单 POST 发送(提交文字内容等), 否则 GET
     */
    public static ApiResponse requestCachedWithFlag(String url, Map<String, Object> params,
                                                    boolean useCache, String cacheKey, boolean post) {
        try {
            // Only ApiException triggers the cache fallback; any other exception propagates to the
            // caller.
            return ApiClient.request(url, params, post, true);
        } catch (ApiException e) {
            e.printStackTrace();
            return loadCached(useCache, cacheKey);
        }
    }

    /**
     * 以 multipart 表单 POST 上传参数和文件(files 可为 null)
     */
    public static ApiResponse uploadFiles(String url, Map<String, Object> params,
                                          Map<String, File> files, boolean useCache, String cacheKey) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Null values are skipped; other values are sent as String.valueOf text, e.g. Integer
            // 20 becomes "20".
            if (entry.getValue() != null) {
                body.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        if (files != null) {
            for (Map.Entry<String, File> entry : files.entrySet()) {
                File file = entry.getValue();
                // Each file part uses the map key as its field name and the file's own name as its
                // filename, typed application/octet-stream.
                body.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(FILE_TYPE, file));
            }
        }
        // The URL is baseUrl plus the relative path given by the caller.
        Request request = new Request.Builder()
                .url(ApiPaths.baseUrl + url)
                .post(body.build())
                .build();
        try {
            return ApiClient.call(request);
        } catch (ApiException e) {
            e.printStackTrace();
            return loadCached(useCache, cacheKey);
        }
    }

    private static ApiResponse loadCached(boolean useCache, String cacheKey) {
        // Falls back only when the caller asked for it and gave a non-empty key; a missing or
        // empty cached string also yields null.
        if (!useCache || StringUtils.isEmpty(cacheKey)) {
            return null;
        }
        String content = CacheManager.getInstance().get(cacheKey);
        if (StringUtils.isEmpty(content)) {
            return null;
        }
        ApiResponse response = new ApiResponse();
        response.Success = true;
        response.Content = content;
        response.ErrorMsg = "";
        return response;
    }
}
