package com.sydato.rest.rest;

import android.os.Handler;
import android.os.Looper;

import com.sydato.common.BaseGuidebookApplication;
import com.sydato.persistence.BaseSessionState;
import com.sydato.rest.Settings;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Invocation;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitProvider {

    /** Gives the calls marked {@link BuilderAuthAPI} the session token of the signed-in user. */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .addInterceptor(chain -> {
                Request request = chain.request();
                Invocation invocation = request.tag(Invocation.class);
                String token = BaseSessionState.getInstance().getData();
                if (invocation != null && invocation.method().isAnnotationPresent(BuilderAuthAPI.class) && token != null) {
                    request = request.newBuilder().header("Authorization", "JWT " + token).build();
                }
                return chain.proceed(request);
            })
            .build();

    public static <T> T newBuilderApi(Class<T> api) {
        String host = Settings.getAPIHost(BaseGuidebookApplication.INSTANCE);
        return new Retrofit.Builder()
                .baseUrl(host.endsWith("/") ? host : host + "/")
                .client(CLIENT)
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks run on the main thread, where they update views.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(api);
    }
}
