/*
 * Event posted on the bus after a Retrofit response arrives. It carries the raw response plus the
 * tag and position that identify which request produced it.
 */
package com.misania.lafitah.installer.api;

import retrofit2.Response;

public class ApiSuccessListener<T> {
    public Response<T> response;
    public String tag;
    public boolean isBefore;
    public int typePosition;
    public int position;

    /**
     * Leaves isBefore false and typePosition zero; in this code only ImageUploadApiCallBack uses
     * the five-argument form.
     */
    public ApiSuccessListener(Response<T> response, String tag, int position) {
        this.response = response;
        this.tag = tag;
        this.position = position;
    }
    public ApiSuccessListener(Response<T> response,String tag, boolean isBefore, int typePosition, int position){
        this.response = response;
        this.tag = tag;
        this.isBefore=isBefore;
        this.typePosition=typePosition;
        this.position = position;
    }
}
