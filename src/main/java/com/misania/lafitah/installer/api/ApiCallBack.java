/*
 * Turns Retrofit's asynchronous results into Otto bus events. A completed call posts an
 * ApiSuccessListener holding the raw response. A failed call prints the error and posts an
 * ApiFailureListener. Both events carry the tag and position given at construction.
 */
package com.misania.lafitah.installer.api;

import com.squareup.otto.Bus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiCallBack<T> implements Callback<T> {

    private final Bus bus;
    private final String tag;
    private final int position;


    public ApiCallBack(Bus bus, String tag, int position) {
        this.bus = bus;
        this.tag = tag;
        this.position = position;
    }
    /**
     * Retrofit calls this for any HTTP status, so a 4xx or 5xx reply also arrives as a success
     * event; subscribers have to check the response's status themselves.
     */
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        bus.post(new ApiSuccessListener<>(response,tag,position));

    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if(t!=null){
            t.printStackTrace();
        }
        bus.post(new ApiFailureListener(tag,position));

    }
}
