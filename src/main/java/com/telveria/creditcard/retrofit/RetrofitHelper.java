package com.telveria.creditcard.retrofit;

import android.content.SharedPreferences;

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.experimental.CoroutineCallAdapterFactory;
import com.telveria.creditcard.util.PreferenceUtils;
import com.telveria.creditcard.util.SignService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The API client of every screen. The base URL is the JVM property creditcard.api.url. Every call
 * goes out as a form POST carrying the values the app stores for it, signed with SignService.
 */
public class RetrofitHelper {
    /** Preference keys sent with every request (LoginActivity, SplashActivity and its location). */
    static final String[] STORED = {"uid", "token", "channel", "latitude", "longitude", "address"};

    public static RetrofitService retrofitService = new Retrofit.Builder()
            .baseUrl(System.getProperty("creditcard.api.url", "http://127.0.0.1:8080/"))
            .client(new OkHttpClient.Builder().addInterceptor(RetrofitHelper::sign).build())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory.create())
            .build()
            .create(RetrofitService.class);

    public static RetrofitService getRetrofitService() {
        return retrofitService;
    }

    /** Rebuilds the form body as the call's fields plus the stored values and their "sign". */
    static Response sign(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Map<String, String> params = new HashMap<>();
        if (request.body() instanceof FormBody) {
            FormBody form = (FormBody) request.body();
            for (int i = 0; i < form.size(); i++) params.put(form.name(i), form.value(i));
        }
        SharedPreferences preferences = PreferenceUtils.getPreferences();
        for (String key : STORED) params.put(key, preferences.getString(key, ""));
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) body.add(entry.getKey(), entry.getValue());
        // sign() removes keys from the map it gets, so it gets a copy
        body.add("sign", SignService.sign(new HashMap<>(params)));
        return chain.proceed(request.newBuilder().post(body.build()).build());
    }
}
