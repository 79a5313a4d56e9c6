// Stand-in for okhttputils' OkHttpUtils (com.zhy.http.okhttp, by hongyang), not on Maven Central:
// getInstance().url(u).build() makes an okhttp GET call, enqueued with an HttpCallback.
package unnamed;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpManager {

    private static HttpManager instance;

    private final OkHttpClient client = new OkHttpClient();

    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    public GetBuilder url(String url) {
        return new GetBuilder(url);
    }

    public class GetBuilder {

        private final String url;

        GetBuilder(String url) {
            this.url = url;
        }

        public Call build() {
            return client.newCall(new Request.Builder().url(url).build());
        }
    }
}
