/*
 * Shows the rejected orders of one order type as markers on a Google map, one page at a time.
 * onCreateView asks SPAPP for page 1 and for the map, and the replies come back over the Otto bus
 * tagged orderRejected. onHttpOrderSuccess appends each reply's orders to mRejectedList, then
 * showCustomMarkers draws a marker for each new order. mRejectedList and mMarkers are kept
 * parallel, so the marker at index i belongs to the order at index i, and every marker lookup
 * relies on that. Tapping a marker opens a detail panel in place of the count panel, and tapping
 * the map swaps them back.
 */
package com.misania.lafitah.installer.fragment;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.misania.lafitah.installer.model.Orders.Order;
import com.misania.lafitah.installer.utils.BusProvider;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Create it through getInstance, because onCreateView reads the "type" argument that getInstance
 * sets.
 */
public class QuickRejectedFragment extends Fragment implements OnMapReadyCallback, View.OnClickListener {

    /**
     * Null until onMapReady runs; showCustomMarkers and the map type buttons check it before use.
     */
    private GoogleMap mGoogleMap;
    private TextView tvCount, tvType, mNoResultText;
    private Button mLoadMore;
    /**
     * Order type taken from the arguments; it picks the server action in getOrders and is passed
     * on to the detail screen.
     */
    private String mType;
    /**
     * Count panel; it and mContentLayout are shown one at a time, swapped by marker taps and map
     * taps.
     */
    private ViewGroup viewResult;
    private FrameLayout mProgress;
    private Button mSatelliteButton, mNormalButton;

    private ViewGroup mContentLayout;
    private ImageView mImageView;
    private TextView mOrderNo;
    private TextView mQuantity;
    private TextView mDueDate;

    /**
     * Color codes for createCustomMarker: red for an order not yet tapped, green for the tapped
     * one, blue for one tapped before. Any other code falls back to blue.
     */
    private final int BLUE_MARKER = 1;
    private final int RED_MARKER = 2;
    private final int GREEN_MARKER = 3;

    /**
     * Orders from every page received so far, in arrival order; cleared only when a page 1 reply
     * arrives.
     */
    private final List<Order> mRejectedList = new ArrayList<>();
    /**
     * Markers in the same order as mRejectedList.
     */
    private final List<Marker> mMarkers = new ArrayList<>();

    /**
     * Last page number the server reported; Load more asks for the one after it.
     */
    private int mCurrentPage = 1;
    /**
     * The marker shown green, or null when none is selected; a map tap or a page 1 reply clears
     * it.
     */
    private Marker mPreviousMarker;


    /**
     * Stores the type under the "type" key that onCreateView reads back.
     */
    public static QuickRejectedFragment getInstance(String type) {

        QuickRejectedFragment rejectedFragment = new QuickRejectedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        rejectedFragment.setArguments(bundle);
        return rejectedFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_quick_view, container, false);


        mType = getArguments().getString("type");

        // The request goes out before the views below are found; its reply is only handled once
        // onResume has registered this fragment on the bus.
        getOrders(1);

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called later, and markers for orders that arrive first wait for it in
        // showCustomMarkers.
        mapFragment.getMapAsync(this);

        // detail view
        mContentLayout = v.findViewById(R.id.contentLayout);
        mImageView = v.findViewById(R.id.imageView);
        mOrderNo = v.findViewById(R.id.orderNo);
        mQuantity = v.findViewById(R.id.quantity);
        mDueDate = v.findViewById(R.id.dueDate);

        // result view
        mNoResultText = v.findViewById(R.id.textView_quickViewFrag_noResult);
        tvCount = v.findViewById(R.id.textView_quickViewFrag_orderCount);
        tvType = v.findViewById(R.id.textView_quickViewFrag_type);
        viewResult = v.findViewById(R.id.layout_quickViewFrag_result);

        mSatelliteButton = v.findViewById(R.id.map_satellite);
        mSatelliteButton.setOnClickListener(this);
        mNormalButton = v.findViewById(R.id.map_normal);
        mNormalButton.setOnClickListener(this);
        mLoadMore = v.findViewById(R.id.load_more);
        mLoadMore.setOnClickListener(this);
        mProgress = v.findViewById(R.id.progress_overlay);
        // Stays up until a reply or an error text hides it.
        mProgress.setVisibility(View.VISIBLE);

        // error
        if (!SPAPP.get().isNetworkAvailable()) {
            showErrorText("No Internet Connection");
        }

        return v;
    }

    /**
     * Maps the type to the server action. "alignment" and "reinstall" share one action and differ
     * only by order_type 0 or 1. Any other type sends no action at all. Without a network the
     * request is skipped, and the caller shows the no connection text in place of its overlay.
     */
    public void getOrders(int pageNo) {

        // user_id comes from the current user and page_no from the caller; search is always
        // "rejected" here.
        Map<String, String> mParameters = new HashMap<>();
        mParameters.put("user_id", SPAPP.get().getCurrentUser().getHeader().getUserId());
        mParameters.put("page_no", String.valueOf(pageNo));
        mParameters.put("search", "rejected");

        // Compared with equalsIgnoreCase, so "Get" and "GET" pick the same action.
        if(mType.equalsIgnoreCase("get")) {
            mParameters.put("action", "installorder");
        } else if(mType.equalsIgnoreCase("remove")) {
            mParameters.put("action", "removalorder");
        } else if(mType.equalsIgnoreCase("reskin")) {
            mParameters.put("action", "reskinorder");
        } else if(mType.equalsIgnoreCase("alignment")) {
            mParameters.put("action", "maintenanceorder");
            mParameters.put("order_type", "0");
        } else if(mType.equalsIgnoreCase("reinstall")) {
            mParameters.put("action", "maintenanceorder");
            mParameters.put("order_type", "1");
        }

        if(SPAPP.get().isNetworkAvailable()) {
            // The "orderRejected" tag is how both bus handlers pick out replies to this request.
            SPAPP.get().getOrders(mParameters, 0, "orderRejected");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replies reach this fragment only while it is registered, from here until onPause; one
        // posted while paused is not delivered here.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }
    @Override
    public void onMapReady(final GoogleMap googleMap) {

        // The map starts in normal mode with its button selected, matching what onClick sets for
        // that button.
        mGoogleMap = googleMap;
        mNormalButton.setSelected(true);
        mSatelliteButton.setSelected(false);
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                // The first tap swaps the count panel for the detail panel; later taps only refill
                // the detail panel.
                if (mContentLayout.getVisibility() != View.VISIBLE) {
                    Animation slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
                    viewResult.startAnimation(slideDown);
                    viewResult.setVisibility(View.GONE);
                    Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
                    mContentLayout.setVisibility(View.VISIBLE);
                    mContentLayout.startAnimation(slideUp);
                }

                // The marker's index in mMarkers is also its order's index in mRejectedList.
                int position = mMarkers.indexOf(marker);
                final Order order = mRejectedList.get(position);
                IconGenerator iconGenerator = new IconGenerator(getActivity());
                iconGenerator.setRotation(0);
                iconGenerator.setContentRotation(0);

                // The tapped marker turns green and the one tapped before, if different, turns
                // blue, so blue marks orders already viewed. Tapping the same marker twice leaves
                // it green.
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(createCustomMarker(getContext(), order.getOrderNo(), GREEN_MARKER)));

                if (mPreviousMarker != null) {
                    int prevPosition = mMarkers.indexOf(mPreviousMarker);
                    if (prevPosition != position) {
                        iconGenerator.setStyle(IconGenerator.STYLE_GREEN);
                        mPreviousMarker.setIcon(BitmapDescriptorFactory.fromBitmap(createCustomMarker(getContext(), mRejectedList.get(prevPosition).getOrderNo(), BLUE_MARKER)));
                    }
                }

                mPreviousMarker = marker;

                // Without a sign image the placeholder drawable is shown; RGB_565 takes two bytes
                // per pixel where ARGB_8888 takes four.
                if (!TextUtils.isEmpty(order.getSignImage())) {
                    Picasso.get().load(order.getSignImage()).placeholder(R.drawable.no_image).error(R.drawable.no_image).config(Bitmap.Config.RGB_565).into(mImageView);
                } else {
                    Picasso.get().load(R.drawable.no_image).config(Bitmap.Config.RGB_565).into(mImageView);
                }

                String text = "<font color=#383A3D>Order No : </font> <font color=#F94B4A>"+ order.getOrderNo() +"</font>";
                mOrderNo.setText(Html.fromHtml(text));
                mQuantity.setText("Quantity : " + order.getTotalqty());
                mDueDate.setText("Cancelled Date : " + order.getCancelDate());

                // Replaced on each tap, so the panel always opens the order tapped last, passing
                // that order and mType to the detail screen.
                mContentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
                        intent.putExtra("data", order);
                        intent.putExtra("statusType", "Rejected");
                        intent.putExtra("orderType", mType);
                        startActivity(intent);
                    }
                });

                // Returning false lets the map also run its default marker handling, which centers
                // on the marker.
                return false;
            }
        });
        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Hides the detail panel and brings back the count panel, the reverse of the first
                // marker tap.
                if(mContentLayout.getVisibility() == View.VISIBLE) {
                    Animation slideDown = AnimationUtils.loadAnimation(getActivity(),
                            R.anim.slide_down);
                    mContentLayout.startAnimation(slideDown);
                    mContentLayout.setVisibility(View.GONE);

                    Animation slideUp = AnimationUtils.loadAnimation(getActivity(),
                            R.anim.slide_up);
                    viewResult.setVisibility(View.VISIBLE);
                    viewResult.startAnimation(slideUp);
                }
                // The selected marker goes back to blue, not red, and nothing is selected
                // afterwards.
                if(mPreviousMarker != null){
                    IconGenerator iconGenerator = new IconGenerator(getActivity());
                    int prevPosition = mMarkers.indexOf(mPreviousMarker);
                    iconGenerator.setStyle(IconGenerator.STYLE_GREEN);
                    mPreviousMarker.setIcon(BitmapDescriptorFactory.fromBitmap(createCustomMarker(getContext(), mRejectedList.get(prevPosition).getOrderNo(), BLUE_MARKER)));
                    mPreviousMarker = null;
                }
            }
        });

    }

    @Subscribe
    public void onHttpOrderSuccess(ApiSuccessListener<Orders> responseListener) {
        // Replies with other tags are ignored here.
        if (responseListener != null && responseListener.tag.equalsIgnoreCase("orderRejected")) {
            // Every reply ends the progress overlay, also one that leaves the list as it is.
            mProgress.setVisibility(View.GONE);

            final Orders mOrderList = responseListener.response.body();
            // A code other than 200, or a reply without the cancelled list, keeps any orders
            // already shown and shows the empty text only when there are none.
            if (mOrderList.getCode() == 200) {
                if (mOrderList.getCancelled() != null) {
                    // Page 1 replaces the list and its markers.
                    if (mOrderList.getCurrentPage().equalsIgnoreCase("1")) {
                       mRejectedList.clear();
                       // Old markers are removed from the map as well, so marker indices restart
                       // at 0 together with the list.
                       for (Marker marker : mMarkers) marker.remove();
                       mMarkers.clear();
                       mPreviousMarker = null;
                    }
                    // Appended after any earlier pages; showCustomMarkers then draws only the
                    // orders that have no marker yet.
                    mRejectedList.addAll(mOrderList.getRejected());
                    if (mRejectedList.size() > 0) {
                        // Example: a reply for page 2 of 3 keeps Load more visible, and one for
                        // page 3 of 3 hides it.
                        mCurrentPage = Integer.parseInt(mOrderList.getCurrentPage());
                        if (mOrderList.getPageCount().intValue() > mCurrentPage) {
                            mLoadMore.setVisibility(View.VISIBLE);
                        } else {
                            mLoadMore.setVisibility(View.GONE);
                        }
                        showCustomMarkers();
                        // The count shown is the server's total across all pages, not the number
                        // of orders loaded so far.
                        showResultText("You have ",String.valueOf(mOrderList.getTotalCount()), " orders");

                    } else {
                        // Reached when the list is still empty after this reply's orders are
                        // added, as when page 1 comes back empty.
                        mLoadMore.setVisibility(View.GONE);
                        showErrorText("You have no rejected orders");
                    }
                } else {
                    if(mRejectedList.size() == 0) {
                        mLoadMore.setVisibility(View.GONE);
                        showErrorText("You have no rejected orders");
                    }
                }
            } else {
                if(mRejectedList.size() == 0) {
                    mLoadMore.setVisibility(View.GONE);
                    showErrorText("You have no rejected orders");
                }
            }
        }
    }
    @Subscribe
    public void onHttpFailure(ApiFailureListener responseInfo) {
        // Only failures of this request are handled; the error text also hides the progress
        // overlay.
        if (responseInfo.type.equalsIgnoreCase("orderRejected")) {
            showErrorText("There is a problem");
        }
    }

    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the message alone in the count panel, with count and type hidden and the detail panel
     * closed.
     */
    private void showErrorText(String errorText) {
        mNoResultText.setText(errorText);
        mNoResultText.setVisibility(View.VISIBLE);
        mContentLayout.setVisibility(View.GONE);
        viewResult.setVisibility(View.VISIBLE);
        tvCount.setVisibility(View.GONE);
        tvType.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
    }
    /**
     * Fills the count panel in three parts, for example "You have ", "12" and " orders".
     */
    private void showResultText(String message, String count, String typeText) {
        mContentLayout.setVisibility(View.GONE);
        mNoResultText.setVisibility(View.VISIBLE);
        viewResult.setVisibility(View.VISIBLE);
        tvCount.setVisibility(View.VISIBLE);
        tvType.setVisibility(View.VISIBLE);
        mNoResultText.setText(message);
        tvCount.setText(count);
        tvType.setText(typeText);
        mProgress.setVisibility(View.GONE);
    }

    /**
     * Adds markers only for orders that do not have one yet. With 20 markers and 35 orders, orders
     * 20 to 34 are drawn. When there are no markers, drawing starts at 0, and when every order has
     * one, nothing is drawn.
     */
    private void showCustomMarkers() {

        int startPos = 0;
        if (!mRejectedList.isEmpty() && !mMarkers.isEmpty()) {
            // If the list is shorter than the markers, startPos stays 0 and every order is drawn
            // again.
            if (mRejectedList.size() >= mMarkers.size()) {
                startPos = mMarkers.size();
            }
        }
        // Covers an empty list and a reply that added no orders.
        if (startPos == mRejectedList.size()) return;
        if (mGoogleMap != null) {
            IconGenerator iconGenerator = new IconGenerator(getActivity());
            iconGenerator.setRotation(0);
            iconGenerator.setContentRotation(0);
            iconGenerator.setStyle(IconGenerator.STYLE_GREEN);

            // The bounds cover only the orders drawn in this call, so the camera fits the newest
            // orders, not the whole list.
            final LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Order order : mRejectedList.subList(startPos, mRejectedList.size())) {
                // Each order is placed at the first entry of its location list; the coordinates
                // arrive as strings and are parsed as doubles.
                LatLng latLng = new LatLng(Double.parseDouble(order.getMap().getLocation().get(0).getLocationLatitude()), Double.parseDouble(order.getMap().getLocation().get(0).getLocationLongitude()));
                MarkerOptions markerOptions = new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromBitmap(createCustomMarker(getContext(), order.getOrderNo(), RED_MARKER)))
                        .position(latLng)
                        .anchor(iconGenerator.getAnchorU(), iconGenerator.getAnchorV());

                builder.include(latLng);
                // Added in list order, which keeps mMarkers parallel to mRejectedList.
                mMarkers.add(mGoogleMap.addMarker(markerOptions));
            }

            // The padding dimension keeps the markers away from the map edge.
            final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), getResources().getDimensionPixelSize(R.dimen.map_clusture_padding));
            mGoogleMap.animateCamera(cu);

        } else {
            // Until the map is ready this retries once a second; each retry works out startPos
            // again, so orders that arrived meanwhile are drawn only once.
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
     * Draws the marker layout, with the order number as its title, into a bitmap used as a map
     * icon. context must be an Activity, because its display size is used to measure the view.
     */
    private Bitmap createCustomMarker(Context context,  String title , int color) {

        int resource = R.drawable.ic_blue_marker_icon;
        int textColor = R.color.colorTextBlue;

        switch (color) {
            case BLUE_MARKER:
                resource = R.drawable.ic_blue_marker_icon;
                textColor = R.color.colorTextBlue;
                break;
            case RED_MARKER:
                resource = R.drawable.ic_red_marker_icon;
                textColor = R.color.textRed;
                break;
            case GREEN_MARKER:
                resource = R.drawable.ic_green_marker_icon;
                textColor = R.color.colorGreen;
                break;
        }

        // Inflated without a parent, since the view is only drawn into a bitmap and never added to
        // a window.
        @SuppressLint("InflateParams") View marker = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_quick_marker, null);

        ImageView markerImage = marker.findViewById(R.id.imageView_marker);
        markerImage.setImageResource(resource);

        TextView txt_name = marker.findViewById(R.id.textView_marker_title);
        txt_name.setTextColor(context.getResources().getColor(textColor));
        txt_name.setText(title);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        marker.setLayoutParams(new ViewGroup.LayoutParams(52, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Measured and laid out against the screen size; the bitmap then takes the view's measured
        // width and height.
        marker.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        marker.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        marker.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(marker.getMeasuredWidth(), marker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        marker.draw(canvas);

        return bitmap;
    }

    @Override
    public void onClick(View v) {
        // The map type buttons change the map only once onMapReady has run; it starts it as normal.
        switch (v.getId()) {
            case R.id.map_satellite:
                mSatelliteButton.setSelected(true);
                mNormalButton.setSelected(false);
                if (mGoogleMap != null) mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case R.id.map_normal:
                mNormalButton.setSelected(true);
                mSatelliteButton.setSelected(false);
                if (mGoogleMap != null) mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case R.id.load_more:
                mProgress.setVisibility(View.VISIBLE);
                // Asks for the page after the last one received. The overlay stays up until that
                // reply is handled, or gives way to the no connection text when nothing is sent.
                getOrders(mCurrentPage+1);
                if (!SPAPP.get().isNetworkAvailable()) {
                    showErrorText("No Internet Connection");
                }
                break;
        }
    }
}
