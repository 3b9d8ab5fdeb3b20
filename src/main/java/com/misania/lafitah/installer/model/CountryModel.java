/*
 * Gson model of the location reply: a numeric code plus the list of states, each carrying its own
 * City list.
 */
package com.misania.lafitah.installer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The states, each with its cities, of one country.
 */
public class CountryModel {

    @SerializedName("code")
    @Expose
    private Integer code;
    /**
     * Stays null when the reply has no state key.
     */
    @SerializedName("state")
    @Expose
    private List<State> state = null;

    public Integer getCode() {
        return code;
    }

    public List<State> getState() {
        return state;
    }
}
