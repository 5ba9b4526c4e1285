/*
 * Builds one Retrofit instance, backed by OkHttp with long timeouts and Gson conversion, and
 * returns that same instance on every later call.
 */
package com.elrivia.chatadoc.retrofit;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkClient {

    private static final String BASE_URL="https://staging.example/";

    private static  Retrofit retrofit;

    public static Retrofit getRetrofitClient(Context context, String URL)
    {

        // Only the first call's URL takes effect; later calls get the cached instance whatever URL
        // they pass, and context is never read.
        if (retrofit==null)
        {
            OkHttpClient okHttpClient=new OkHttpClient.Builder()
                    .connectTimeout(1000, TimeUnit.SECONDS)
                    .readTimeout(1000, TimeUnit.SECONDS).build();

            // Retrofit rejects a base URL that does not end with a slash, so URL must be empty or
            // end in one.
            retrofit=new Retrofit.Builder()
                    .baseUrl("https://clinic.example/"+URL)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;

    }




}
