/*
 * Shows one kind of completed order on a Google map, one numbered marker per order, with a detail
 * card for the tapped marker and a summary panel otherwise. The kind passed to getInstance picks
 * the request that getOrders sends. Replies come back over the Otto bus, which the fragment joins
 * only between onResume and onPause, and onHttpOrderSuccess adds them to mCompletedList.
 * showCustomMarkers then adds markers to mMarkers in the same order, so an index into one list is
 * also the index into the other. Load More asks for the next page, and marker and map clicks swap
 * the card and the summary panel and recolour the selected marker.
 */
package com.misania.lafitah.installer.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
import com.misania.lafitah.installer.R;
import com.misania.lafitah.installer.SPAPP;
import com.misania.lafitah.installer.activity.OrderDetailsActivity;
import com.misania.lafitah.installer.api.ApiFailureListener;
import com.misania.lafitah.installer.api.ApiSuccessListener;
import com.misania.lafitah.installer.model.Orders;
import com.misania.lafitah.installer.utils.BusProvider;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuickCompletedFragment extends Fragment implements OnMapReadyCallback, View.OnClickListener {
    /**
     * Marker styles passed to createCustomMarker, which picks the drawable and text colour from
     * them; unknown values fall back to the blue style.
     */
    private final int BLUE_MARKER = 1;
    private final int RED_MARKER = 2;
    private final int GREEN_MARKER = 3;
    /**
     * Orders in the order they arrived, page after page; the marker at index i in mMarkers belongs
     * to the order at index i here.
     */
    private final List<Orders.Order> mCompletedList = new ArrayList<>();
    /**
     * Markers are only ever appended or cleared all together, which keeps them aligned with
     * mCompletedList for indexOf lookups in the click listeners.
     */
    private final List<Marker> mMarkers = new ArrayList<>();
    private GoogleMap mGoogleMap;
    private ViewGroup mContentLayout;
    private ImageView mImageView;
    private TextView mOrderNo, mQuantity, mDueDate;
    private TextView mNoResultText;
    private TextView tvCount;
    private TextView tvType;
    private ViewGroup viewResult;
    private String mType;
    private Button mSatelliteButton, mNormalButton;
    /**
     * Page number the server last reported; Load More requests the page after it.
     */
    private int mCurrentPage = 1;
    private Button mLoadMore;
    private FrameLayout mProgress;

    /**
     * Marker currently drawn green as selected, or null when none is; map clicks and new marker
     * clicks turn it back to blue.
     */
    private Marker mPreviousMarker;

    public QuickCompletedFragment() {
        // Required empty public constructor
    }

    /**
     * onCreateView reads the "type" argument set here, and getOrders and the details screen both
     * depend on it.
     */
    public static QuickCompletedFragment getInstance(String type) {
        QuickCompletedFragment fragment = new QuickCompletedFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_quick_view, container, false);
        // The first page is requested before the map is ready, so its reply can arrive while
        // mGoogleMap is still null; showCustomMarkers handles that by retrying.
        mType = getArguments().getString("type");
        getOrders(1);
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        mContentLayout = view.findViewById(R.id.contentLayout);
        mImageView = view.findViewById(R.id.imageView);
        mOrderNo = view.findViewById(R.id.orderNo);
        mQuantity = view.findViewById(R.id.quantity);
        mDueDate = view.findViewById(R.id.dueDate);
        mNoResultText = view.findViewById(R.id.textView_quickViewFrag_noResult);
        tvCount = view.findViewById(R.id.textView_quickViewFrag_orderCount);
        tvType = view.findViewById(R.id.textView_quickViewFrag_type);
        viewResult = view.findViewById(R.id.layout_quickViewFrag_result);

        mSatelliteButton = view.findViewById(R.id.map_satellite);
        mSatelliteButton.setOnClickListener(this);
        mNormalButton = view.findViewById(R.id.map_normal);
        mNormalButton.setOnClickListener(this);
        mLoadMore = view.findViewById(R.id.load_more);
        mLoadMore.setOnClickListener(this);
        mProgress = view.findViewById(R.id.progress_overlay);
        // The overlay stays up from here until a reply or an error text hides it.
        mProgress.setVisibility(View.VISIBLE);

        if (!SPAPP.get().isNetworkAvailable()) {
            showErrorText("No Internet Connection");
        }

        return view;
    }

    public void getOrders(int pageNo) {
        // Every request asks for "installed" orders for the current user; the type only chooses
        // the action. Matching ignores case, so "Remove" maps like "remove", and a type outside
        // these five sends no action at all.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", SPAPP.get().getCurrentUser().getHeader().getUserId());
        params.put("page_no", String.valueOf(pageNo));
        params.put("search", "installed");
        if (mType.equalsIgnoreCase("get")) {
            params.put("action", "installorder");
        } else if (mType.equalsIgnoreCase("remove")) {
            params.put("action", "removalorder");
        } else if (mType.equalsIgnoreCase("reskin")) {
            params.put("action", "reskinorder");
        } else if (mType.equalsIgnoreCase("alignment")) {
            // Alignment and reinstall share one action and differ only by order_type, "0" for
            // alignment and "1" for reinstall.
            params.put("action", "maintenanceorder");
            params.put("order_type", "0");
        } else if (mType.equalsIgnoreCase("reinstall")) {
            params.put("action", "maintenanceorder");
            params.put("order_type", "1");
        }
        // Offline, no request goes out. onCreateView and Load More show the no connection text in
        // that case, and the progress overlay is hidden there.
        if (SPAPP.get().isNetworkAvailable())
            SPAPP.get().getOrders(params, 0, "orderCompleted");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means the two @Subscribe handlers run only
        // while the fragment is resumed.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mNormalButton.setSelected(true);
        mSatelliteButton.setSelected(false);
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // The handler below shows the tapped order in the card and moves the green highlight from
        // the previous marker to this one.
        mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The first tap slides the summary panel away and the card in; later taps only
                // refill the card.
                if (mContentLayout.getVisibility() != View.VISIBLE) {
                    Animation animSlideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
                    viewResult.startAnimation(animSlideDown);
                    viewResult.setVisibility(View.GONE);
                    Animation animSlideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
                    mContentLayout.setVisibility(View.VISIBLE);
                    mContentLayout.startAnimation(animSlideUp);
                }
                // The marker's index in mMarkers is the index of its order in mCompletedList.
                int index = mMarkers.indexOf(marker);
                final Orders.Order order = mCompletedList.get(index);
                IconGenerator iconFactory = new IconGenerator(getActivity());
                iconFactory.setRotation(0);
                iconFactory.setContentRotation(0);

                marker.setIcon(BitmapDescriptorFactory.fromBitmap(createCustomMarker(getContext(), order.getOrderNo(), GREEN_MARKER)));

                if (mPreviousMarker != null) {
                    int position = mMarkers.indexOf(mPreviousMarker);
                    // Tapping the already selected marker again keeps it green instead of turning
                    // it blue.
                    if (position != index) {
                        final Orders.Order mOrder = mCompletedList.get(position);
                        iconFactory.setStyle(IconGenerator.STYLE_GREEN);
                        mPreviousMarker.setIcon(BitmapDescriptorFactory.fromBitmap(createCustomMarker(getContext(), mOrder.getOrderNo(), BLUE_MARKER)));
                    }
                }
                mPreviousMarker = marker;
                // With no sign image the placeholder drawable is loaded directly; RGB_565 stores
                // two bytes per pixel instead of four.
                if (!TextUtils.isEmpty(order.getSignImage())) {
                    Picasso.get().load(order.getSignImage()).placeholder(R.drawable.no_image).error(R.drawable.no_image).config(Bitmap.Config.RGB_565).into(mImageView);
                }else {
                    Picasso.get().load(R.drawable.no_image).config(Bitmap.Config.RGB_565).into(mImageView);
                }
                // The label and the order number are drawn in two different colours through HTML
                // font tags.
                String orderNo = "<font color=#383A3D>Order No : </font> <font color=#F94B4A>"+order.getOrderNo()+"</font>";
                mOrderNo.setText(Html.fromHtml(orderNo));
                mQuantity.setText("Quantity : " + order.getTotalqty());
                mDueDate.setText("Est. Installation Date : " + order.getOrderDuedate());
                // The card's listener is replaced on each tap, so it always opens the order shown
                // last, passing the order, the status "Completed" and the type.
                mContentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
                        intent.putExtra("data", order);
                        intent.putExtra("statusType", "Completed");
                        intent.putExtra("orderType", mType);
                        startActivity(intent);
                    }
                });
                // Returning false lets the map also run its default marker behaviour, moving the
                // camera to the marker and showing its info window.
                return false;
            }
        });

        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap on empty map closes the card, brings back the summary panel and clears the
                // selection.
                if (mContentLayout.getVisibility() == View.VISIBLE) {
                    Animation animSlideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
                    mContentLayout.startAnimation(animSlideDown);
                    mContentLayout.setVisibility(View.GONE);
                    Animation animSlideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
                    viewResult.setVisibility(View.VISIBLE);
                    viewResult.startAnimation(animSlideUp);
                }
                if (mPreviousMarker != null) {
                    IconGenerator iconFactory = new IconGenerator(getActivity());
                    int position = mMarkers.indexOf(mPreviousMarker);
                    final Orders.Order mOrder = mCompletedList.get(position);
                    iconFactory.setStyle(IconGenerator.STYLE_GREEN);
                    mPreviousMarker.setIcon(BitmapDescriptorFactory.fromBitmap(createCustomMarker(getContext(), mOrder.getOrderNo(), BLUE_MARKER)));
                    mPreviousMarker = null;
                }
            }
        });
    }

    @Subscribe
    public void onHttpOrderSuccess(ApiSuccessListener<Orders> result) {
        if (result != null) {
            // Only replies tagged "orderCompleted", the tag getOrders sends with, are handled
            // here.
            if (result.tag.equalsIgnoreCase("orderCompleted")) {
                // Every reply ends the progress overlay, also one that leaves the list as it is.
                mProgress.setVisibility(View.GONE);
                Orders mResponse = result.response.body();
                if (mResponse.getCode() == 200) {
                    // The reply is used only when getInstalled is non-null, also for the "remove"
                    // type, whose orders are then read from getRemoved.
                    if (mResponse.getInstalled() != null) {
                        // Page "1" means a fresh load, so earlier results and their markers are
                        // dropped. Later pages are appended so markers and list indexes stay aligned.
                        if (mResponse.getCurrentPage().equalsIgnoreCase("1")) {
                            mCompletedList.clear();
                            for (Marker marker : mMarkers) marker.remove();
                            mMarkers.clear();
                            mPreviousMarker = null;
                        }
                        // For "remove" a reply with no removed list shows the empty text, but the
                        // checks below still run on whatever the list already holds.
                        if (mType.equalsIgnoreCase("remove")) {
                            if (mResponse.getRemoved() != null) {
                                mCompletedList.addAll(mResponse.getRemoved());
                            } else {
                                mLoadMore.setVisibility(View.GONE);
                                showErrorText("You have no completed orders");
                            }
                        } else {
                            mCompletedList.addAll(mResponse.getInstalled());
                        }
                        if (mCompletedList.size() > 0) {
                            // Load More stays visible while pages remain. Example: page count 3
                            // with current page "2" shows it, and current page "3" hides it.
                            mCurrentPage = Integer.parseInt(mResponse.getCurrentPage());
                            if (mResponse.getPageCount() > mCurrentPage) {
                                mLoadMore.setVisibility(View.VISIBLE);
                            } else {
                                mLoadMore.setVisibility(View.GONE);
                            }
                            showCustomMarkers();
                            // The count shown is the server's total, not the number of orders
                            // loaded so far.
                            showResultText("You have ", String.valueOf(mResponse.getTotalCount()), " orders");
                        } else {
                            mLoadMore.setVisibility(View.GONE);
                            showErrorText("You have no completed orders");
                        }
                    } else {
                        // A failed or empty later page leaves the orders already shown in place;
                        // the empty text appears only when nothing has been loaded.
                        if (mCompletedList.size() == 0) {
                            mLoadMore.setVisibility(View.GONE);
                            showErrorText("You have no completed orders");
                        }
                    }
                } else {
                    if (mCompletedList.size() == 0) {
                        mLoadMore.setVisibility(View.GONE);
                        showErrorText("You have no completed orders");
                    }
                }
            }
        }
    }

    @Subscribe
    public void onHttpFailure(ApiFailureListener failure) {
        if (failure.type.equalsIgnoreCase("orderCompleted")) {
            // showErrorText also hides the progress overlay, so a failed request does not leave it
            // showing.
            showErrorText("There is a problem");
        }
    }

    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Both this and showResultText hide the card and the progress overlay; this one also hides the
     * count and type views so only the message shows.
     */
    private void showErrorText(String text) {
        mNoResultText.setText(text);
        mNoResultText.setVisibility(View.VISIBLE);
        mContentLayout.setVisibility(View.GONE);
        viewResult.setVisibility(View.VISIBLE);
        tvCount.setVisibility(View.GONE);
        tvType.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
    }

    /**
     * The summary is split over three views, for example "You have ", "42" and " orders".
     */
    private void showResultText(String message, String count, String type) {
        mContentLayout.setVisibility(View.GONE);
        mNoResultText.setVisibility(View.VISIBLE);
        viewResult.setVisibility(View.VISIBLE);
        tvCount.setVisibility(View.VISIBLE);
        tvType.setVisibility(View.VISIBLE);
        mNoResultText.setText(message);
        tvCount.setText(count);
        tvType.setText(type);
        mProgress.setVisibility(View.GONE);
    }

    private void showCustomMarkers() {
        int skip = 0;
        // Markers are only ever appended, so the first mMarkers.size() orders already have
        // markers and are skipped. Example: 10 markers, 18 orders after page two, so only orders
        // 10 to 17 get new markers.
        if (!mCompletedList.isEmpty() && !mMarkers.isEmpty()) {
            // When the list is shorter than the marker list, skip stays zero and markers are drawn
            // for every order.
            if (mCompletedList.size() >= mMarkers.size()) {
                skip = mMarkers.size();
            }
        }
        // A page that brought no new orders has nothing to draw or to frame.
        if (skip == mCompletedList.size()) return;
        if (mGoogleMap != null) {
            IconGenerator iconFactory = new IconGenerator(getActivity());
            iconFactory.setRotation(0);
            iconFactory.setContentRotation(0);
            iconFactory.setStyle(IconGenerator.STYLE_GREEN);
            // The bounds cover only the markers added in this call, so the camera frames the
            // newest page instead of all orders.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Orders.Order order : mCompletedList.subList(skip, mCompletedList.size())) {
                // Each marker sits at the first location of the order, parsed from strings into
                // latitude and longitude.
                LatLng latLng = new LatLng(Double.parseDouble(order.getMap().getLocation()
                        .get(0).getLocationLatitude()), Double.parseDouble(order.getMap().getLocation()
                        .get(0).getLocationLongitude()));
                MarkerOptions options = new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromBitmap(createCustomMarker(getContext(), order.getOrderNo(), BLUE_MARKER)))
                        .position(latLng).anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV());
                // NOTE: You can call anchor() with other params to change the positioning of your anchor point.
                builder.include(latLng);
                mMarkers.add(mGoogleMap.addMarker(options));
            }
            // The padding keeps markers away from the map edges when the camera fits the bounds.
            int padding = getResources().getDimensionPixelSize(R.dimen.map_clusture_padding);
            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
            mGoogleMap.animateCamera(update);
        } else {
            // The map is not ready yet, so this tries again after one second and keeps doing so
            // until onMapReady has set mGoogleMap.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A view that is gone has no map to wait for; a new view loads page 1 again.
                    if (getView() != null) showCustomMarkers();
                }
            }, 1000);
        }
    }

    /**
     * Renders the marker layout with the order number into a bitmap, because map markers take
     * images rather than views.
     */
    private Bitmap createCustomMarker(Context context, String orderNo, int markerType) {
        int markerRes, colorRes;
        switch (markerType) {
            case BLUE_MARKER:
            default:
                markerRes = R.drawable.ic_blue_marker_icon;
                colorRes = R.color.colorTextBlue;
                break;
            case RED_MARKER:
                markerRes = R.drawable.ic_red_marker_icon;
                colorRes = R.color.textRed;
                break;
            case GREEN_MARKER:
                markerRes = R.drawable.ic_green_marker_icon;
                colorRes = R.color.colorGreen;
                break;
        }

        // The layout is inflated without a parent, so the width and height are set on it directly
        // before measuring.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View marker = inflater.inflate(R.layout.item_quick_marker, null);

        ImageView markerImage = marker.findViewById(R.id.imageView_marker);
        markerImage.setImageResource(markerRes);

        TextView txt_name = marker.findViewById(R.id.textView_marker_title);
        txt_name.setTextColor(context.getResources().getColor(colorRes));
        txt_name.setText(orderNo);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        marker.setLayoutParams(new ViewGroup.LayoutParams(52, ViewGroup.LayoutParams.WRAP_CONTENT));
        marker.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        marker.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        marker.buildDrawingCache();
        // The bitmap takes the measured size of the marker view, and ARGB_8888 keeps the
        // transparent areas around the pin.
        Bitmap bitmap = Bitmap.createBitmap(marker.getMeasuredWidth(), marker.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        marker.draw(canvas);

        return bitmap;
    }

    @Override
    public void onClick(View v) {
        // The two map type buttons are toggled as a pair so only one of them is shown as selected.
        switch (v.getId()) {
            case R.id.map_normal:
                mNormalButton.setSelected(true);
                mSatelliteButton.setSelected(false);
                // mGoogleMap is null until onMapReady runs, which starts the map as normal.
                if (mGoogleMap != null) mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case R.id.map_satellite:
                mSatelliteButton.setSelected(true);
                mNormalButton.setSelected(false);
                if (mGoogleMap != null) mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case R.id.load_more:
                // The overlay stays up until a success or failure response hides it, or until the
                // no connection text does when nothing is sent.
                mProgress.setVisibility(View.VISIBLE);
                // Requests the page after the last one the server reported, for example page 3
                // after page 2.
                getOrders(mCurrentPage + 1);
                if (!SPAPP.get().isNetworkAvailable()) {
                    showErrorText("No Internet Connection");
                }
                break;
        }
    }
}
