package com.misania.lafitah.installer.api;

/**
 * Posted on the bus when a request fails; type is the request's tag.
 */
public class ApiFailureListener {
    /**
     * Subscribers compare type with their own request's tag to tell which request failed; position
     * is carried as the poster gave it.
     */
    public String type;
    public int position;

    public ApiFailureListener(String type, int position) {
        this.type = type;
        this.position = position;
    }
}
