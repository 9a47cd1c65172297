/*
 * Builds a new Retrofit api on each call. It uses the host read from Settings at that moment, Gson
 * for bodies, RxJava2 call types, and an OkHttp interceptor that adds the session token.
 */
package com.sydato.rest.rest;

import android.os.Handler;
import android.os.Looper;

import com.sydato.common.BaseGuidebookApplication;
import com.sydato.persistence.BaseSessionState;
import com.sydato.rest.Settings;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitProvider {

    public static <T> T newBuilderApi(Class<T> api) {
        String host = Settings.getAPIHost(BaseGuidebookApplication.INSTANCE);
        // Retrofit needs a base address ending in a slash, so one is appended when missing; the
        // apis' relative paths then resolve under it.
        return new Retrofit.Builder()
                .baseUrl(host.endsWith("/") ? host : host + "/")
                .client(new OkHttpClient.Builder().addInterceptor(chain -> {
                    // Signed-in calls carry the session's token unless the call names one itself.
                    Request request = chain.request();
                    // Read for each request, so a sign-in or sign-out after the api was built
                    // still takes effect.
                    String token = BaseSessionState.getInstance().getData();
                    if (token != null && request.header("Authorization") == null) {
                        request = request.newBuilder().header("Authorization", token).build();
                    }
                    return chain.proceed(request);
                }).build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                // Callbacks run on the main thread, where they update views.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(api);
    }
}
