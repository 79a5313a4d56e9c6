// Stand-in for okhttputils' Callback (com.zhy.http.okhttp.callback, by hongyang), not on Maven Central:
// an okhttp Callback handing the outcome of an HttpManager request to onError / onResponse on the
// main thread; the response is the body text (T is String, as okhttputils' StringCallback).
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class HttpCallback<T> implements Callback {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    @Override
    public void onFailure(final Call call, final IOException e) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                onError(call, e, 0);
            }
        });
    }

    @Override
    public void onResponse(final Call call, Response response) {
        final String body;
        try {
            if (!response.isSuccessful()) {
                throw new IOException("request failed, response's code is: " + response.code());
            }
            body = response.body().string();
        } catch (IOException e) {
            onFailure(call, e);
            return;
        } finally {
            response.close();
        }
        MAIN.post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                onResponse((T) body, 0);
            }
        });
    }
}
