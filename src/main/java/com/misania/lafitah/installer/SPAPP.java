/*
 * Application singleton that restores the saved user and notification badge count at startup,
 * keeps the API base URL, and starts Firebase messaging, Maps and Crashlytics. Screens reach it
 * through get() and call its request methods. Each request method pairs an ApiClient call with a
 * callback built from the shared Otto bus, a string tag and an int such as a page number, a
 * position or 0. User JSON and the badge count live in the "sharedPref" file, while the base URL
 * lives in a separate "sharedPref_url" file.
 */
package com.misania.lafitah.installer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.misania.lafitah.installer.api.ApiCallBack;
import com.misania.lafitah.installer.api.ApiClient;
import com.misania.lafitah.installer.api.ImageUploadApiCallBack;
import com.misania.lafitah.installer.model.CountryModel;
import com.misania.lafitah.installer.model.Orders;
import com.misania.lafitah.installer.model.User;
import com.misania.lafitah.installer.utils.BusProvider;
import com.misania.lafitah.installer.utils.LogUtils;
import com.squareup.otto.Bus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class SPAPP extends Application implements OnMapsSdkInitializedCallback {

    /**
     * Assigned in onCreate, so get() returns null if it is called before the application has been
     * created.
     */
    private static SPAPP sApp;

    private Bus mBus;

    private ApiClient mApiClient;

    private User mUser;
    private String mBaseUrl;

    /**
     * In-memory copy of the badge count stored under "notifi_count"; it is kept in step with the
     * launcher badge by setPushCount.
     */
    private int pushCount;

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
        mApiClient = ApiClient.getClient();
        mBus = BusProvider.getInstance();

        // Restores the count with setPushCount rather than updatePushCount, because the value has
        // just been read from preferences and does not need to be written back.
        SharedPreferences sharedPreferences = getSharedPreferences("sharedPref", MODE_PRIVATE);
        String mUserJson = sharedPreferences.getString("userInfo", "");
        setPushCount(sharedPreferences.getInt("notifi_count", 0));

        // An empty string means no user was saved. Otherwise the parsed user is passed through
        // setUser, which writes the same JSON back to preferences.
        if (!TextUtils.isEmpty(mUserJson)) {
            Gson gson = new Gson();
            mUser = gson.fromJson(mUserJson, User.class);
            setUser(mUser);
        }

        // Reads the URL from the "sharedPref_url" file and gives "" when nothing has been stored
        // there.
        mBaseUrl = getBaseUrlFromSharedPref();

        FirebaseMessaging.getInstance().subscribeToTopic("version_update_live")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        boolean success = task.isSuccessful();
                    }
                });

        // Passing this as the callback routes the chosen renderer to onMapsSdkInitialized.
        MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LATEST,
                this);

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }

    public static SPAPP get() {
        return sApp;
    }

    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        // Only logs which renderer the Maps SDK picked and does not change any state.
        switch (renderer) {
            case LATEST:
                LogUtils.printLog("MapsDemo", "The latest version of the renderer is used.");
                break;
            case LEGACY:
                LogUtils.printLog("MapsDemo", "The legacy version of the renderer is used.");
                break;
        }
    }

    /**
     * With a null user only the field is cleared. The JSON already stored under "userInfo" stays,
     * so the next onCreate restores that earlier user.
     */
    public void setUser(User user) {
        this.mUser = user;
        if (user != null) {
            SharedPreferences prefs = getSharedPreferences("sharedPref", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            Gson gson = new Gson();
            editor.putString("userInfo", gson.toJson(user));
            editor.apply();
        }
    }

    public User getCurrentUser() {
        return mUser;
    }

    public String getUrl() {
        return mBaseUrl;
    }

    /**
     * Updates the field first, then the ApiClient, then preferences, so the value stays the same
     * in memory, in the client and after a restart.
     */
    public void setUrl(String url) {
        this.mBaseUrl = url;
        mApiClient.setBaseUrl(url);
        setBaseUrlToSharedPref(mBaseUrl);
    }

    public void setBaseUrlToSharedPref(String url) {
        SharedPreferences prefs = getSharedPreferences("sharedPref_url", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("baseUrl", url);
        editor.apply();
    }

    public String getBaseUrlFromSharedPref() {
        SharedPreferences prefs = getSharedPreferences("sharedPref_url", MODE_PRIVATE);
        return prefs.getString("baseUrl", "");
    }

    /**
     * Updates the field and the launcher badge without touching preferences; use updatePushCount
     * when the count must survive a restart.
     */
    private void setPushCount(int count) {
        pushCount = count;
        ShortcutBadger.applyCount(this, pushCount);
    }

    /**
     * Writes the count first, then applies it to the field and badge. For example,
     * updatePushCount(3) stores 3 under "notifi_count" and shows 3 on the icon.
     */
    public void updatePushCount(int count) {
        SharedPreferences prefs = getSharedPreferences("sharedPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("notifi_count", count);
        editor.apply();
        setPushCount(count);
    }

    public int getPushCount() {
        return pushCount;
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, and in that case the method
     * returns false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Follows the same pattern as the request methods below: build a callback tagged with a fixed
     * string and an int of 0 when no page or position applies, then hand it to the matching
     * ApiClient method.
     */
    public void loginUser(Map<String, String> params) {
        ApiCallBack<User> call = new ApiCallBack<>(mBus, "loginUser", 0);
        mApiClient.loginUser(params, call);
    }

    public void checkVersionUpdate(Map<String, String> params) {
        ApiCallBack<JsonObject> call = new ApiCallBack<>(mBus, "checkVersionUpdate", 0);
        mApiClient.checkVersionUpdate(params, call);
    }

    public void forgotPassword(String email) {
        ApiCallBack<JsonObject> call = new ApiCallBack<>(mBus, "forgotPassword", 0);
        mApiClient.forgotPassword(email, call);
    }

    /**
     * The page number goes into the callback rather than into the request; the conditions map is
     * sent as given.
     */
    public void getOrders(Map<String, String> conditions, int pageNumber) {
        ApiCallBack<Orders> call = new ApiCallBack<>(mBus, "orders", pageNumber);
        mApiClient.getOrders(conditions, call);
    }

    /**
     * Uses the caller's uuid as the callback tag instead of the fixed "orders" string. The result
     * type and page handling are the same as in the other overload.
     */
    public void getOrders(Map<String, String> conditions, int pageNumber, String uuid) {
        ApiCallBack<Orders> call = new ApiCallBack<>(mBus, uuid, pageNumber);
        mApiClient.getOrders(conditions, call);
    }

    public void getMapDirections(Map<String, String> parms, int pageNumber) {
        ApiCallBack<JsonObject> call = new ApiCallBack<>(mBus, "mapDirection", pageNumber);
        mApiClient.getMapDirections(parms, call);
    }

    public void uploadImage(Map<String, RequestBody> parms, String mediaPath) {
        ApiCallBack<JsonObject> call = new ApiCallBack<>(mBus, "uploadImage", 0);
        mApiClient.uploadImage(parms, mediaPath, call);
    }

    /**
     * Uses the plain ApiCallBack with the position as its int. The overload below carries the
     * before/after flag and both indexes instead.
     */
    public void mediaUpload(MultipartBody.Part image, int position) {
        Log.d("here", "mediaUpload");
        ApiCallBack<JsonObject> call = new ApiCallBack<>(mBus, "mediaUpload", position);
        mApiClient.mediaUpload(image, call);
    }

    /**
     * Carries which image this is (before or after list, index in that list, removal index) so the
     * subscriber can send the next one.
     */
    public void mediaUpload(MultipartBody.Part image, boolean isBefore, int typePosition, int position) {
        Log.d("here", "mediaUpload1");
        ImageUploadApiCallBack<JsonObject> call = new ImageUploadApiCallBack<>(mBus, "mediaUpload", isBefore, typePosition, position);
        mApiClient.mediaUpload(image, call);
    }

    public void completeOrder(HashMap<String, String> conditions, ArrayList<String> imagesList) {
        ApiCallBack<JsonObject> call = new ApiCallBack<>(mBus, "completeOrder", 0);
        mApiClient.completeOrder(conditions, imagesList, call);
    }

    public void addOnRemovalRequest(Map<String, String> conditions) {
        ApiCallBack<JsonObject> call = new ApiCallBack<>(mBus, "addOnRemovalRequest", 0);
        mApiClient.addOnRemovalRequest(conditions, call);
    }

    public void sendUserToken(Map<String, String> conditions) {
        ApiCallBack<JsonObject> call = new ApiCallBack<>(mBus, "sendUserToken", 0);
        mApiClient.sendUserToken(conditions, call);
    }

    public void getNotifications(Map<String, String> conditions) {
        ApiCallBack<JsonObject> call = new ApiCallBack<>(mBus, "notifications", 0);
        mApiClient.getNotifications(conditions, call);
    }

    public void getNotificationCount(Map<String, String> conditions) {
        ApiCallBack<JsonObject> call = new ApiCallBack<>(mBus, "notification_count", 0);
        mApiClient.getNotificationCount(conditions, call);
    }

    /**
     * The position is stored in the callback and is not part of the request conditions.
     */
    public void orderDetails(Map<String, String> conditions, int position) {
        ApiCallBack<JsonObject> call = new ApiCallBack<>(mBus, "order_details", position);
        mApiClient.orderDetails(conditions, call);
    }

    public void getCountries(Map<String, String> conditions) {
        ApiCallBack<CountryModel> call = new ApiCallBack<>(mBus, "getCountries", 0);
        mApiClient.getCountries(conditions, call);
    }

    public void getProfile(String userId) {
        ApiCallBack<User.Header> call = new ApiCallBack<>(mBus, "getProfile", 0);
        mApiClient.getProfile(userId, call);
    }

    /**
     * Both profile uploads use the same "updateProfile" tag, so their callbacks are labelled alike
     * whether or not a file is attached.
     */
    public void uploadProfile(Map<String, String> conditions) {
        ApiCallBack<JsonObject> call = new ApiCallBack<>(mBus, "updateProfile", 0);
        mApiClient.profileUpdate(conditions, call);
    }

    public void uploadProfileWithFile(Map<String, RequestBody> conditions, File file) {
        ApiCallBack<JsonObject> call = new ApiCallBack<>(mBus, "updateProfile", 0);
        mApiClient.profileUpdateWithFile(conditions, file, call);
    }
}
