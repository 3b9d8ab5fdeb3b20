// Stand-in for the Google Maps SDK's com.google.android.gms.maps.CameraUpdate.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Records where the camera is to look. */
public final class CameraUpdate {

    final LatLng mTarget;
    final LatLngBounds mBounds;
    final int mPadding;

    CameraUpdate(LatLng target, LatLngBounds bounds, int padding) {
        mTarget = target;
        mBounds = bounds;
        mPadding = padding;
    }
}
