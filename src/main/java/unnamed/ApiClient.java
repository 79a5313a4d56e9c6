/*
 * Sends requests to the server at ApiPaths.baseUrl through one shared OkHttpClient and decodes
 * each reply body into an ApiResponse with Gson. request builds either a form POST body or a GET
 * URL from the params map, and call then runs it synchronously on the calling thread, so callers
 * must be off the main thread. Non-2xx codes, I/O errors, bad JSON and an empty body all end as
 * ApiException.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 接口请求: GET 查询串或表单 POST, 返回解析后的 ApiResponse
 */
public class ApiClient {

    /**
     * One client serves every request, so connections and threads are pooled across calls.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new GsonBuilder().create();

    /**
     * 请求接口
     *
     * @param url    接口地址(ApiPaths 中相对于 baseUrl 的路径)
     * @param params 请求参数, 值为 null 的参数不发送
     * @param post   true 以表单 POST 发送, false 以 GET 查询串发送
     * @param encode true 由本方法对参数值做 URL 编码; false 参数值按原样(已编码)发送
     */
    public static ApiResponse request(String url, Map<String, Object> params, boolean post,
                                      boolean encode) throws ApiException {
        Request.Builder builder = new Request.Builder();
        if (post) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Null values are skipped in both modes, so null is how to leave a parameter out;
                // other values go through String.valueOf, e.g. Integer 3 becomes "3".
                if (entry.getValue() == null) {
                    continue;
                }
                // add encodes the value for form use; addEncoded sends it as given, so with encode
                // false values must already be encoded.
                if (encode) {
                    form.add(entry.getKey(), String.valueOf(entry.getValue()));
                } else {
                    form.addEncoded(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            // The path is appended directly to baseUrl, so baseUrl must end with a slash and the
            // path must not start with one.
            builder.url(ApiPaths.baseUrl + url).post(form.build());
        } else {
            builder.url(buildUrl(ApiPaths.baseUrl + url, params, encode));
        }
        return call(builder.build());
    }

    /**
     * 拼出带查询参数的完整地址
     */
    public static String buildUrl(String url, Map<String, Object> params) {
        return buildUrl(url, params, true);
    }

    private static String buildUrl(String url, Map<String, Object> params, boolean encode) {
        // HttpUrl.get throws IllegalArgumentException on a malformed address, which is not turned
        // into an ApiException.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (encode) {
                builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            } else {
                builder.addEncodedQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return builder.build().toString();
    }

    /**
     * 执行请求并解析返回的数据包
     */
    static ApiResponse call(Request request) throws ApiException {
        String body;
        // try-with-resources closes the Response and its body on every path, including the thrown
        // ones.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new ApiException("HTTP " + response.code() + " " + request.url());
            }
            body = response.body().string();
        } catch (IOException e) {
            throw new ApiException(request.url() + ": " + e.getMessage(), e);
        }
        ApiResponse result;
        try {
            // Gson returns null rather than throwing for an empty body, which the check below
            // turns into an ApiException.
            result = gson.fromJson(body, ApiResponse.class);
        } catch (JsonParseException e) {
            throw new ApiException(request.url() + ": " + e.getMessage(), e);
        }
        if (result == null) {
            throw new ApiException(request.url() + ": empty response");
        }
        return result;
    }
}
