// Stand-in for RxHttpUtils' OkHttpConfig (com.allen.library.config), not on Maven Central:
// its Builder makes the app's OkHttpClient (timeouts in seconds, retry, interceptors).
package unnamed;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class OkHttpClientBuilder {

    public static class Builder {

        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // OkHttpConfig keeps the context for its cookie and cache options, which this app does not set.
        public Builder(Context context) {
        }

        public Builder connectTimeout(long seconds) {
            builder.connectTimeout(seconds, TimeUnit.SECONDS);
            return this;
        }

        public Builder readTimeout(long seconds) {
            builder.readTimeout(seconds, TimeUnit.SECONDS);
            return this;
        }

        public Builder writeTimeout(long seconds) {
            builder.writeTimeout(seconds, TimeUnit.SECONDS);
            return this;
        }

        public Builder retryOnConnectionFailure(boolean retry) {
            builder.retryOnConnectionFailure(retry);
            return this;
        }

        public Builder addInterceptors(Interceptor[] interceptors) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
            return this;
        }

        public OkHttpClient build() {
            return builder.build();
        }
    }
}
