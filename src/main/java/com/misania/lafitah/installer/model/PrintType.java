/*
 * Gson model pairing a print_type code with a title. Being Serializable, it can be put into an
 * intent extra or a bundle.
 */
package com.misania.lafitah.installer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PrintType implements Serializable {

    @SerializedName("print_type")
    @Expose
    private String printType;
    @SerializedName("title")
    @Expose
    private String title;

    public String getPrintType() {
        return printType;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The title is what the spinner shows.
     */
    @Override
    public String toString() {
        // Null when the JSON had no title.
        return title;
    }
}
