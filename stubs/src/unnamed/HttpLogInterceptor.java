// Stand-in for LoggingInterceptor (com.ihsanbal.logging, probable), not on Maven Central:
// its Builder makes okhttp's HttpLoggingInterceptor, writing through android.util.Log at the given priority.
package unnamed;

import android.util.Log;

import okhttp3.Interceptor;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpLogInterceptor {

    private static final String TAG = "HttpLog";

    public static class Builder {

        private HttpLogLevel level;
        private int priority;

        public Builder setLevel(HttpLogLevel level) {
            this.level = level;
            return this;
        }

        public Builder setLogPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Interceptor build() {
            final int logPriority = priority;
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    Log.println(logPriority, TAG, message);
                }
            });
            interceptor.setLevel(level.level);
            return interceptor;
        }
    }
}
