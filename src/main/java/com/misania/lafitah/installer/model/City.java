/*
 * Gson model of a city read from city_id and city_name. The setters let a City be built or changed
 * locally, not only parsed.
 */
package com.misania.lafitah.installer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class City {

    @SerializedName("city_id")
    @Expose
    private String cityId;
    @SerializedName("city_name")
    @Expose
    private String cityName;

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    /**
     * The name is what the suggestion list shows.
     */
    @Override
    public String toString() {
        // Null when the JSON had no city_name.
        return cityName;
    }
}
