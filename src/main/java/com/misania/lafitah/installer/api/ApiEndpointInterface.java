/*
 * Declares the server's HTTP contract for Retrofit. Each method maps either to api.php with an
 * action query or to an absolute URL. It also fixes whether arguments travel as form fields,
 * multipart parts or query parameters. ApiClient builds a proxy from it and enqueues the calls it
 * returns.
 */
package com.misania.lafitah.installer.api;

import com.google.gson.JsonObject;
import com.misania.lafitah.installer.model.CountryModel;
import com.misania.lafitah.installer.model.Orders;
import com.misania.lafitah.installer.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiEndpointInterface {

    @FormUrlEncoded
    @POST("api.php?action=addonorder")
    public Call<JsonObject> addOnRemovalRequest(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api.php?action=version_update")
    public Call<JsonObject> checkVersionUpdate(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api.php?action=login")
    public Call<User> loginUser(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api.php?action=register")
    public Call<JsonObject> registerUser(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api.php?action=getcountries")
    public Call<CountryModel> getCountries(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api.php?action=profile")
    public Call<User.Header> getProfile(@Field("user_id") String user_id);

    @FormUrlEncoded
    @POST("api.php?action=updateprofile")
    public Call<JsonObject> profileUpdate(@FieldMap Map<String, String> params);

    /**
     * Uses the same updateprofile action as profileUpdate but as multipart, so text fields arrive
     * as RequestBody parts next to the file part.
     */
    @Multipart
    @POST("api.php?action=updateprofile")
    public Call<JsonObject> profileUpdateWithFile(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);

    /**
     * A GET that carries the address as the email query parameter, after the action already in the
     * path.
     */
    @GET("api.php?action=forgotpassword")
    public Call<JsonObject> forgotPassword(@Query("email") String email);

    /**
     * The path has no action, so the caller's map supplies all query parameters.
     */
    @GET("api.php")
    public Call<Orders> getOrders(@QueryMap Map<String, String> params);

    @GET
    public Call<JsonObject> getMapDirection(@Url String url, @QueryMap Map<String, String> params);

    /**
     * Multipart POST whose parts, apart from the file, come entirely from params.
     */
    @Multipart
    @POST("api.php")
    public Call<JsonObject> uploadImage(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);

    @Multipart
    @POST("api.php?action=imageupload")
    public Call<JsonObject> mediaUpload(@Part MultipartBody.Part file);

    @FormUrlEncoded
    @POST("api.php")
    public Call<JsonObject> completeOrder(@FieldMap HashMap<String, String> params, @Field("media_file[]") ArrayList<String> filesList);

    @FormUrlEncoded
    @POST("api.php?action=setusertoken")
    public Call<JsonObject> sendUserToken(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api.php?action=orderdetails")
    public Call<JsonObject> getOrderDetails(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api.php?action=notifications")
    public Call<JsonObject> getNotifications(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api.php?action=count_notification")
    public Call<JsonObject> getNotificationCount(@FieldMap Map<String, String> params);
}
