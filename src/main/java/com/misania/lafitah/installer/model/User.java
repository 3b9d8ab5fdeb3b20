/*
 * Gson models for the login reply and the installer profile it carries. User holds the outcome
 * code, a failure text and a Header. Header holds the profile fields as strings, next to its own
 * Integer code. setHeader lets a Header parsed on its own from the profile reply be placed into a
 * User.
 */
package com.misania.lafitah.installer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The login reply: a code, a text when it fails, and the signed-in installer's header. The profile
 * request answers a Header alone, with its own code.
 */
public class User {

    /**
     * Integer, not int, so a reply without code leaves it null. Unboxing that null into an int
     * comparison throws NullPointerException.
     */
    @SerializedName("code")
    @Expose
    private Integer code;
    @SerializedName("text")
    @Expose
    private String text;
    @SerializedName("header")
    @Expose
    private Header header;

    public Integer getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    /**
     * Static, so it needs no enclosing User instance and Gson can build it directly as the
     * top-level type of the profile reply.
     */
    public static class Header {

        /**
         * Separate from User's code. It is filled when the Header itself is the whole reply, as
         * with the profile request.
         */
        @SerializedName("code")
        @Expose
        private Integer code;
        @SerializedName("user_id")
        @Expose
        private String userId;
        @SerializedName("firstname")
        @Expose
        private String firstname;
        @SerializedName("email")
        @Expose
        private String email;
        @SerializedName("profileurl")
        @Expose
        private String profileurl;
        @SerializedName("phone")
        @Expose
        private String phone;
        @SerializedName("address")
        @Expose
        private String address;
        @SerializedName("zipcode")
        @Expose
        private String zipcode;
        /**
         * Country, state and city each arrive twice, as an id and as a display name, and all are
         * strings.
         */
        @SerializedName("country_id")
        @Expose
        private String countryId;
        @SerializedName("country")
        @Expose
        private String country;
        @SerializedName("state_id")
        @Expose
        private String stateId;
        @SerializedName("state")
        @Expose
        private String state;
        @SerializedName("city_id")
        @Expose
        private String cityId;
        @SerializedName("city")
        @Expose
        private String city;

        public Integer getCode() {
            return code;
        }

        public String getUserId() {
            return userId;
        }

        public String getFirstname() {
            return firstname;
        }

        public String getEmail() {
            return email;
        }

        public String getProfileurl() {
            return profileurl;
        }

        public String getPhone() {
            return phone;
        }

        public String getAddress() {
            return address;
        }

        public String getZipcode() {
            return zipcode;
        }

        public String getCountryId() {
            return countryId;
        }

        public String getCountry() {
            return country;
        }

        public String getStateId() {
            return stateId;
        }

        public String getState() {
            return state;
        }

        public String getCityId() {
            return cityId;
        }

        public String getCity() {
            return city;
        }
    }
}
