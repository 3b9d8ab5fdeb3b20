// Stand-in for the Google Maps SDK's com.google.android.gms.maps.MapsInitializer.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    public enum Renderer { LATEST, LEGACY }

    private MapsInitializer() {
    }

    /** Nothing is rendered here, so the renderer asked for is the one reported. */
    public static void initialize(Context context, Renderer renderer,
                                  OnMapsSdkInitializedCallback callback) {
        callback.onMapsSdkInitialized(renderer);
    }
}
