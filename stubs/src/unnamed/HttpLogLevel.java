// Stand-in for LoggingInterceptor's Level (com.ihsanbal.logging, probable), not on Maven Central:
// the detail HttpLogInterceptor logs at, as okhttp's HttpLoggingInterceptor level.
package unnamed;

import okhttp3.logging.HttpLoggingInterceptor;

public enum HttpLogLevel {
    BASIC(HttpLoggingInterceptor.Level.BASIC);

    final HttpLoggingInterceptor.Level level;

    HttpLogLevel(HttpLoggingInterceptor.Level level) {
        this.level = level;
    }
}
