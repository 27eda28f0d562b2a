/*
 * Keeps one process-wide APIManager whose APIService is built on the first getApi call. reset
 * drops the whole instance, so the next get().getApi() builds a new Retrofit from the current
 * preference. A service that a caller already holds keeps its old base URL.
 */
package com.zalrabex.read.model.api;

import android.os.Handler;
import android.os.Looper;

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory;
import com.zalrabex.common.util.Abase;
import com.zalrabex.common.util.PreferencesUtil;
import com.zalrabex.read.R;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit service on the base URL setting: R.string.api_base_url, overridden by the
 * preference "api_base_url". Call reset() after changing the preference.
 */
public class APIManager {
    public static final String BASE_URL_KEY = "api_base_url";

    private static APIManager instance;
    private APIService api;

    private APIManager() {
    }

    public static synchronized APIManager get() {
        if (instance == null) {
            instance = new APIManager();
        }
        return instance;
    }

    /**
     * Drops the cached service, so the next get() reads the base URL again.
     */
    public static synchronized void reset() {
        instance = null;
    }

    public synchronized APIService getApi() {
        if (api == null) {
            // Retrofit needs the base URL's path to end in a slash, so one is added. For example,
            // ".../v1" becomes ".../v1/".
            String baseUrl = PreferencesUtil.get(BASE_URL_KEY, Abase.getContext().getString(R.string.api_base_url));
            if (!baseUrl.endsWith("/")) {
                baseUrl = baseUrl + "/";
            }
            // Retrofit tries the call adapter factories in the order they are added: coroutine
            // return types are served by the first and RxJava 2 types by the second.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    // Answers reach the screens on the main thread, as on a device.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(CoroutineCallAdapterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            api = retrofit.create(APIService.class);
        }
        return api;
    }
}
