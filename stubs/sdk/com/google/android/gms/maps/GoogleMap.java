// Stand-in for the Google Maps SDK's com.google.android.gms.maps.GoogleMap.
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Draws no map: each marker is its icon in an ImageView in the map area. A click on a marker
 * calls the marker listener, a click elsewhere in the area calls the map listener.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private final FrameLayout mMapView;
    private int mMapType = MAP_TYPE_NORMAL;
    private LatLng mTarget = new LatLng(0, 0);
    private OnMarkerClickListener mMarkerClickListener;
    private OnMapClickListener mMapClickListener;
    private CameraUpdate mCamera;
    private final Map<View, LatLng> mMarkers = new LinkedHashMap<>();

    GoogleMap(FrameLayout mapView) {
        mMapView = mapView;
        mMapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMapClickListener != null) {
                    // Passes the camera target, not the clicked point. The SDK gives the LatLng
                    // under the tap.
                    mMapClickListener.onMapClick(mTarget);
                }
            }
        });
    }

    /**
     * Only stored here, since nothing is drawn. The SDK switches its map tiles.
     */
    public void setMapType(int type) {
        mMapType = type;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public Marker addMarker(final MarkerOptions options) {
        ImageView view = new ImageView(mMapView.getContext());
        final Marker marker = new Marker(view);
        marker.setIcon(options.getIcon());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unless the listener consumes the click, the camera centres on the marker.
                if (mMarkerClickListener == null || !mMarkerClickListener.onMarkerClick(marker)) {
                    mTarget = options.getPosition();
                }
            }
        });
        mMapView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mMarkers.put(view, options.getPosition());
        placeMarkers();
        return marker;
    }

    /**
     * Moves at once, where the SDK animates the camera.
     */
    public void animateCamera(CameraUpdate update) {
        mTarget = update.mTarget;
        if (update.mBounds != null) mCamera = update;
        placeMarkers();
    }

    /**
     * Puts each marker where its position falls in the camera's bounds, once the area is laid out.
     */
    private void placeMarkers() {
        mMapView.post(new Runnable() {
            @Override
            public void run() {
                if (mCamera == null) return;
                LatLng sw = mCamera.mBounds.southwest, ne = mCamera.mBounds.northeast;
                int width = mMapView.getWidth() - 2 * mCamera.mPadding, height = mMapView.getHeight() - 2 * mCamera.mPadding;
                for (Map.Entry<View, LatLng> marker : mMarkers.entrySet()) {
                    double x = ne.longitude == sw.longitude ? 0.5 : (marker.getValue().longitude - sw.longitude) / (ne.longitude - sw.longitude);
                    double y = ne.latitude == sw.latitude ? 0.5 : (ne.latitude - marker.getValue().latitude) / (ne.latitude - sw.latitude);
                    View view = marker.getKey();
                    view.setTranslationX((float) (mCamera.mPadding + x * width - view.getWidth() / 2.0));
                    view.setTranslationY((float) (mCamera.mPadding + y * height - view.getHeight()));
                }
            }
        });
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }
}
