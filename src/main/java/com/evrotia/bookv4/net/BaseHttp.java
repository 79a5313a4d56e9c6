/*
 * Builds a Retrofit that parses responses with Gson and uses an adapter that runs each call at
 * once on the calling thread. Service methods can therefore declare the data type itself as their
 * return type. The caller blocks for the whole request and gets an unchecked exception on failure.
 */
package com.evrotia.bookv4.net;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import unnamed.ApiPaths;

/**
 * 同步请求的 Retrofit: 接口方法直接返回解析后的数据(在调用线程上执行请求)
 */
public class BaseHttp {

    /**
     * Builds a new Retrofit on every call.
     */
    public Retrofit sync() {
        return new Retrofit.Builder()
                .baseUrl(ApiPaths.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new SyncCallAdapterFactory())
                .build();
    }

    private static class SyncCallAdapterFactory extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(final Type returnType, Annotation[] annotations, Retrofit retrofit) {
            // Accepts every return type; responseType hands back the declared type unchanged, so
            // Gson parses the body straight into it.
            return new CallAdapter<Object, Object>() {
                @Override
                public Type responseType() {
                    return returnType;
                }

                @Override
                public Object adapt(Call<Object> call) {
                    try {
                        Response<Object> response = call.execute();
                        if (!response.isSuccessful()) {
                            // Any non-2xx status becomes an IllegalStateException with the code
                            // and URL; a successful response can still return a null body, e.g.
                            // for 204.
                            throw new IllegalStateException("HTTP " + response.code() + " " + call.request().url());
                        }
                        return response.body();
                    } catch (IOException e) {
                        // adapt cannot throw checked exceptions, so network I/O errors are wrapped
                        // with the URL prepended.
                        throw new IllegalStateException(call.request().url() + ": " + e.getMessage(), e);
                    }
                }
            };
        }
    }
}
