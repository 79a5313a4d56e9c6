// Stand-in for RxHttpUtils (com.allen.library.RxHttpUtils, by lygttpod), not on Maven Central:
// holds the base URL and OkHttpClient set once by ReaderApplication, builds the Retrofit services
// (RxJava 2 call adapter, Gson converter) and downloads files for DownloadSubscriber.
package unnamed;

import android.content.Context;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public class DownloadClient {

    private static DownloadClient instance;

    private String baseUrl;
    private OkHttpClient okHttpClient;
    private Retrofit retrofit;

    public static synchronized DownloadClient getInstance() {
        if (instance == null) {
            instance = new DownloadClient();
        }
        return instance;
    }

    // RxHttpUtils keeps the context for its cookie and cache options, which this app does not set.
    public DownloadClient init(Context context) {
        return this;
    }

    public DownloadClient config() {
        return this;
    }

    public synchronized DownloadClient setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        retrofit = null;
        return this;
    }

    public synchronized DownloadClient setOkHttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
        retrofit = null;
        return this;
    }

    private synchronized Retrofit retrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public static <T> T create(Class<T> service) {
        return getInstance().retrofit().create(service);
    }

    /** Fetches url (absolute) on the io scheduler; the body is streamed, for a DownloadSubscriber to write. */
    public static Single<ResponseBody> download(String url) {
        return create(FileApi.class).download(url).subscribeOn(Schedulers.io());
    }

    interface FileApi {
        @Streaming
        @GET
        Single<ResponseBody> download(@Url String url);
    }
}
