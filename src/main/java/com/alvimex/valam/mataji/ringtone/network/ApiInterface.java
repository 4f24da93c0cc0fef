package com.alvimex.valam.mataji.ringtone.network;

import com.alvimex.valam.mataji.ringtone.model.Download_Response;
import com.alvimex.valam.mataji.ringtone.model.Ringtone_Response;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The ringtone service. Every request posts its parameters ("category", "thread", and "q" or
 * "id") as a form to the same script.
 */
public interface ApiInterface {

    @FormUrlEncoded
    @POST("ringtone.php")
    Call<Ringtone_Response> getringtones(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("ringtone.php")
    Call<Download_Response> updateDownload(@FieldMap Map<String, String> params);
}
