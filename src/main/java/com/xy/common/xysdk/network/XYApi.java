/*
 * Supplies one shared AccountApi built with Retrofit over Soul's OkHttpClient, with Gson
 * conversion and RxJava call adapters. It also has a helper that encrypts a parameter string into
 * the t and o pair.
 */
package com.xy.common.xysdk.network;

import android.content.Context;
import android.net.Uri;

import com.xy.common.xysdk.AccountApi;
import com.xy.common.xysdk.util.StringUtils;
import com.ys.soul.Soul;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * AccountApi 的 Retrofit 客户端，建在 Soul 的 OkHttpClient 上（同一个域名映射）。
 */
public class XYApi {
    public static final String BASE_URL = "https://sdk-api.example/";
    private static AccountApi api;

    /**
     * synchronized ensures the client is built only once, even when the first calls arrive
     * together.
     */
    public static synchronized AccountApi get() {
        if (api == null) {
            api = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(Soul.getOkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(AccountApi.class);
        }
        return api;
    }

    /**
     * 参数串加上公共参数后加密，返回 {t, o}，用于 AccountApi 的 t/o 参数。
     */
    public static String[] to(Context context, StringBuilder params) {
        // AESencryption returns a URL whose query holds t and o, and parsing reads them back; the
        // array is {t, o}, and a missing one is null.
        Uri uri = Uri.parse(StringUtils.AESencryption(context, params, BASE_URL));
        return new String[]{uri.getQueryParameter("t"), uri.getQueryParameter("o")};
    }
}
