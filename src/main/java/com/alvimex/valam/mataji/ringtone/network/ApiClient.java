package com.alvimex.valam.mataji.ringtone.network;

import com.alvimex.valam.mataji.ringtone.Constants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for BASE_URL. Changing BASE_URL makes the next getClient build a new
 * client, and Constants.Path always holds the base URL of the client last built.
 */
public class ApiClient {

    public static String BASE_URL = Constants.URL;
    private static Retrofit retrofit;

    public static Retrofit getClient() {
        if (retrofit == null || !retrofit.baseUrl().toString().equals(BASE_URL)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        Constants.Path = BASE_URL;
        return retrofit;
    }
}
