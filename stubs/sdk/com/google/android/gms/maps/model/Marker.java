// Stand-in for the Google Maps SDK's com.google.android.gms.maps.model.Marker.
package com.google.android.gms.maps.model;

import android.view.ViewGroup;
import android.widget.ImageView;

/** A marker is the view that shows its icon on the map. */
public final class Marker {

    private final ImageView mView;

    public Marker(ImageView view) {
        mView = view;
    }

    public void setIcon(BitmapDescriptor icon) {
        // Null throws here; the SDK uses its default marker.
        mView.setImageBitmap(icon.mBitmap);
    }

    /** Takes the marker off the map. */
    public void remove() {
        if (mView.getParent() != null) ((ViewGroup) mView.getParent()).removeView(mView);
    }
}
