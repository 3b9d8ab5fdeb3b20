/*
 * Gson model of one state: its id, its name and its cities, as nested inside CountryModel. Id and
 * name have setters, while the city list can only be read.
 */
package com.misania.lafitah.installer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class State {

    @SerializedName("state_id")
    @Expose
    private String stateId;
    @SerializedName("state_name")
    @Expose
    private String stateName;
    /**
     * Null when the state has no city key. Each City's toString gives its name, so the list can
     * feed a suggestion adapter directly.
     */
    @SerializedName("city")
    @Expose
    private List<City> city = null;

    public String getStateId() {
        return stateId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public List<City> getCity() {
        return city;
    }

    /**
     * The name is what the suggestion list shows.
     */
    @Override
    public String toString() {
        return stateName;
    }
}
