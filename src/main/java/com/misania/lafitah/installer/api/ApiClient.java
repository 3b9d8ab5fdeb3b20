/*
 * Builds one shared OkHttp client and a Retrofit instance over it, then offers one method per
 * server action. Each method creates the endpoint proxy and enqueues the call asynchronously with
 * the caller's callback. Callers reach the object through getClient, which constructs it on first
 * use; the constructor chooses TLS settings by Android version and takes the base URL from shared
 * preferences or a fixed default. setBaseUrl can later replace the Retrofit instance. Because
 * every request method reads mRetrofit at call time, calls made after that go to the new host,
 * with the same OkHttp client, timeouts and logging.
 */
package com.misania.lafitah.installer.api;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.misania.lafitah.installer.SPAPP;
import com.misania.lafitah.installer.model.CountryModel;
import com.misania.lafitah.installer.model.Orders;
import com.misania.lafitah.installer.model.User;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private static final String DIRECTION_URL = "https://maps.googleapis.com/maps/api/directions/json";
    private static final String BASE_URL ="http://legacy-api.example/installer/";
    /**
     * Lazily created single instance; it stays null until getClient is first called.
     */
    private static ApiClient mApiClient;
    public static final boolean IS_TEST_BUILD = false;
    /**
     * Replaced by setBaseUrl and read afresh by every request method.
     */
    private static Retrofit mRetrofit;
    /**
     * Built once in the constructor and reused by every Retrofit instance, including those made in
     * setBaseUrl.
     */
    private static OkHttpClient client;

    /**
     * Creates the instance on the first call and returns that same one afterwards, so the
     * constructor's setup runs only once.
     */
    public static ApiClient getClient() {
        if (mApiClient == null) {
            mApiClient = new ApiClient();
        }

        return mApiClient;
    }


    private ApiClient() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // BASIC logs each request and response line with status and timing, but not headers or
        // bodies.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Older Android versions use the bundled certificate, falling back to the platform's checks
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            // The one-minute read, write and connect timeouts are identical in all three branches;
            // only the socket factory differs.
            try {
                client =  new OkHttpClient.Builder()
                        .sslSocketFactory(TLSSocketFactory.getSSLSocketFactory())
                        .addInterceptor(httpLoggingInterceptor)
                        .readTimeout(1l, TimeUnit.MINUTES)
                        .writeTimeout(1l, TimeUnit.MINUTES)
                        .connectTimeout(1l, TimeUnit.MINUTES)
                        .build();

            } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException | KeyManagementException e) {
                // Reached when reading the bundled certificate or building the SSL context throws.
                // The stack trace is printed and the client is built exactly as in the
                // newer-version branch, so the constructor does not pass these exceptions on.
                e.printStackTrace();
                client = new OkHttpClient.Builder()
                        .addInterceptor(httpLoggingInterceptor)
                        .readTimeout(1l, TimeUnit.MINUTES)
                        .writeTimeout(1l, TimeUnit.MINUTES)
                        .connectTimeout(1l, TimeUnit.MINUTES)
                        .build();
            }
        }else {
            // Newer versions use OkHttp's default socket factory and the platform trust store.
            client = new OkHttpClient.Builder()
                    .addInterceptor(httpLoggingInterceptor)
                    .readTimeout(1l, TimeUnit.MINUTES)
                    .writeTimeout(1l, TimeUnit.MINUTES)
                    .connectTimeout(1l, TimeUnit.MINUTES)
                    .build();
        }

        String defaultUrl = "https://api-host.example/installer/";

        String baseUrl;
        // A stored URL wins only when it is non-empty; otherwise the default host applies. The
        // chosen value must be a valid URL whose path ends with a slash, because Retrofit.Builder
        // throws otherwise.
        if (SPAPP.get().getBaseUrlFromSharedPref()!=null && !TextUtils.isEmpty(SPAPP.get().getBaseUrlFromSharedPref())) {
            baseUrl = SPAPP.get().getBaseUrlFromSharedPref();
        } else {
            baseUrl = defaultUrl;
        }

        // Gson turns JSON bodies into JsonObject, User, Orders and the other declared response
        // types.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
    }

    public void setBaseUrl(String baseUrl) {
        try {
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        } catch (Exception e) {
            // A rejected baseUrl (null, malformed, or a path without a trailing slash) lands here.
            // The instance is then rebuilt from the stored preference or the default, the same
            // choice the constructor makes, rather than keeping the previous host.
            String defaultUrl = "https://api-host.example/installer/";

            String updatedUrl;
            if (SPAPP.get().getBaseUrlFromSharedPref()!=null && !TextUtils.isEmpty(SPAPP.get().getBaseUrlFromSharedPref())) {
                updatedUrl = SPAPP.get().getBaseUrlFromSharedPref();
            } else {
                updatedUrl = defaultUrl;
            }

            mRetrofit = new Retrofit.Builder()
                    .baseUrl(updatedUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
    }


    public static OkHttpClient.Builder getUnsafeOkHttpClient() {
        try {
            final TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException{}

                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException{}

                public X509Certificate[] getAcceptedIssuers(){
                    return new X509Certificate[0];
                }
            }};

            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllCerts, new SecureRandom());

            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager)trustAllCerts[0]);
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });

            return builder;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Every request method follows this pattern: create the proxy from the current mRetrofit,
     * build the call, and enqueue it. Nothing is returned, and results and errors reach only the
     * callback.
     */
    public void checkVersionUpdate(Map<String, String> params, Callback<JsonObject> callback) {
        ApiEndpointInterface apiService =
                mRetrofit.create(ApiEndpointInterface.class);

        Call<JsonObject> call = apiService.checkVersionUpdate(params);
        call.enqueue(callback);
    }
    public void loginUser(Map<String, String> params, Callback<User> callback) {
        ApiEndpointInterface apiService =
                mRetrofit.create(ApiEndpointInterface.class);

        Call<User> call = apiService.loginUser(params);
        call.enqueue(callback);
    }

    /**
     * params is the email address itself, sent as the email query parameter of a GET.
     */
    public void forgotPassword(String params, Callback<JsonObject> callback) {
        ApiEndpointInterface apiService =
                mRetrofit.create(ApiEndpointInterface.class);

        Call<JsonObject> call = apiService.forgotPassword(params);
        call.enqueue(callback);
    }

    /**
     * This endpoint's path carries no action query, unlike most others, so every query parameter
     * comes from params.
     */
    public void getOrders(Map<String, String> params, Callback<Orders> callback) {
        ApiEndpointInterface apiService =
                mRetrofit.create(ApiEndpointInterface.class);

        Call<Orders> call = apiService.getOrders(params);
        call.enqueue(callback);
    }

    public void getMapDirections(Map<String, String> params, Callback<JsonObject> callback) {
        ApiEndpointInterface apiService =
                mRetrofit.create(ApiEndpointInterface.class);

        Call<JsonObject> call = apiService.getMapDirection(DIRECTION_URL,params);
        call.enqueue(callback);
    }

    /**
     * Wraps the file at media_path as a multipart part named install_image, under the file's own
     * name, and sends it with the other parts in params. OkHttp reads the file only when it writes
     * the body, so a missing path shows up later through the callback's failure path rather than
     * here.
     */
    public void uploadImage(Map<String, RequestBody> params, String media_path, Callback<JsonObject> callback) {
        ApiEndpointInterface apiService =
                mRetrofit.create(ApiEndpointInterface.class);

        File file = new File(media_path);
        RequestBody fileRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part fileToUpload =
                MultipartBody.Part.createFormData("install_image", file.getName(), fileRequestBody);

        Call<JsonObject> call = apiService.uploadImage(params, fileToUpload);
        call.enqueue(callback);
    }

    /**
     * The two overloads share one endpoint, and the callback type decides which event reaches the
     * bus. ApiCallBack posts only tag and position, while ImageUploadApiCallBack also posts
     * isBefore and typePosition.
     */
    public void mediaUpload(MultipartBody.Part file, ApiCallBack<JsonObject> callback) {
        ApiEndpointInterface apiService =
                mRetrofit.create(ApiEndpointInterface.class);

        Call<JsonObject> call = apiService.mediaUpload(file);
        call.enqueue(callback);
    }

    public void mediaUpload(MultipartBody.Part file, ImageUploadApiCallBack<JsonObject> callback) {
        ApiEndpointInterface apiService =
                mRetrofit.create(ApiEndpointInterface.class);

        Call<JsonObject> call = apiService.mediaUpload(file);
        call.enqueue(callback);
    }

    /**
     * Sends params as form fields plus one media_file[] field per list entry. For a list of
     * "a.jpg" and "b.jpg", the body carries media_file[]=a.jpg and media_file[]=b.jpg, with the
     * brackets URL-encoded.
     */
    public void completeOrder(HashMap<String, String> params,ArrayList<String> filesList, ApiCallBack<JsonObject> callback) {
        ApiEndpointInterface apiService =
                mRetrofit.create(ApiEndpointInterface.class);

        Call<JsonObject> call = apiService.completeOrder(params,filesList);
        call.enqueue(callback);
    }

    public void addOnRemovalRequest(Map<String, String> params, Callback<JsonObject> callback) {
        ApiEndpointInterface apiService =
                mRetrofit.create(ApiEndpointInterface.class);

        Call<JsonObject> call = apiService.addOnRemovalRequest(params);
        call.enqueue(callback);
    }

    public void sendUserToken(Map<String, String> params, Callback<JsonObject> callback) {
        ApiEndpointInterface apiService =
                mRetrofit.create(ApiEndpointInterface.class);

        Call<JsonObject> call = apiService.sendUserToken(params);
        call.enqueue(callback);
    }

    public void orderDetails(Map<String, String> params, Callback<JsonObject> callback) {
        ApiEndpointInterface apiService =
                mRetrofit.create(ApiEndpointInterface.class);

        Call<JsonObject> call = apiService.getOrderDetails(params);
        call.enqueue(callback);
    }

    public void getNotifications(Map<String, String> params, Callback<JsonObject> callback) {
        ApiEndpointInterface apiService =
                mRetrofit.create(ApiEndpointInterface.class);

        Call<JsonObject> call = apiService.getNotifications(params);
        call.enqueue(callback);
    }

    public void getNotificationCount(Map<String, String> params, Callback<JsonObject> callback) {
        ApiEndpointInterface apiService =
                mRetrofit.create(ApiEndpointInterface.class);

        Call<JsonObject> call = apiService.getNotificationCount(params);
        call.enqueue(callback);
    }

    public void getCountries(Map<String, String> params,Callback<CountryModel> callback){
        ApiEndpointInterface apiService =
                mRetrofit.create(ApiEndpointInterface.class);

        Call<CountryModel> call = apiService.getCountries(params);
        call.enqueue(callback);
    }

    /**
     * Posts the id as the single form field user_id.
     */
    public void getProfile(String user_id, Callback<User.Header> callback) {
        ApiEndpointInterface apiService =
                mRetrofit.create(ApiEndpointInterface.class);

        Call<User.Header> call = apiService.getProfile(user_id);
        call.enqueue(callback);
    }

    /**
     * Form-encoded form of the profile update; profileUpdateWithFile calls the same action as
     * multipart when an image goes with it.
     */
    public void profileUpdate(Map<String, String> params, ApiCallBack<JsonObject> callback) {
        ApiEndpointInterface apiService =
                mRetrofit.create(ApiEndpointInterface.class);

        Call<JsonObject> call = apiService.profileUpdate(params);
        call.enqueue(callback);
    }
    /**
     * The image goes in a part named profileimg, and the text fields come as RequestBody values in
     * params.
     */
    public void profileUpdateWithFile(Map<String, RequestBody> params, File file, Callback<JsonObject> callback) {
        ApiEndpointInterface apiService =
                mRetrofit.create(ApiEndpointInterface.class);

        RequestBody fileRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part fileToUpload =
                MultipartBody.Part.createFormData("profileimg", file.getName(), fileRequestBody);

        Call<JsonObject> call = apiService.profileUpdateWithFile(params,fileToUpload);
        call.enqueue(callback);
    }

}
