package com.sydato.rest.rest;

import android.os.Handler;
import android.os.Looper;

import com.sydato.common.BaseGuidebookApplication;
import com.sydato.rest.Settings;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitProvider {

    public static <T> T newBuilderApi(Class<T> api) {
        String host = Settings.getAPIHost(BaseGuidebookApplication.INSTANCE);
        return new Retrofit.Builder()
                .baseUrl(host.endsWith("/") ? host : host + "/")
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks run on the main thread, where they update views.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(api);
    }
}
