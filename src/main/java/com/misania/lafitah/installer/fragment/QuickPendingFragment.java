/*
 * Loads the pending orders of one order type page by page, draws each as a numbered pin on a
 * Google map and shows a detail card for the pin last tapped. onCreateView reads the type and
 * calls getOrders(1), which passes request parameters to SPAPP.getOrders under the tag
 * orderPending. Replies arrive as Otto bus events, received only between onResume and onPause.
 * onHttpOrderSuccess merges each page into mPendingList and calls showCustomMarkers, which adds
 * pins for the new entries and retries every second until onMapReady has stored the map.
 * mPendingList and mMarkers are parallel lists, and the marker handlers depend on that to find the
 * tapped order.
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
import com.misania.lafitah.installer.utils.LogUtils;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the map-ready callback and as the click listener for the normal, satellite and
 * load-more buttons, so onMapReady and onClick are called by the framework with this instance.
 */
public class QuickPendingFragment extends Fragment implements OnMapReadyCallback, View.OnClickListener {

    private final String TAG = "QuickPendingFragment";
    private GoogleMap mGoogleMap;
    private ViewGroup mContentLayout;
    private ImageView mImageView;
    private TextView mOrderNo;
    private TextView mQuantity;
    private TextView mDueDate;

    /**
     * Codes that choose the pin drawable and title colour in createCustomMarker; red marks an
     * unselected order and green the one last tapped.
     */
    private final int BLUE_MARKER = 1;
    private final int RED_MARKER = 2;
    private final int GREEN_MARKER = 3;
    private TextView mNoResultText;
    private TextView tvCount, tvType;
    private ViewGroup viewResult;
    private Button mSatelliteButton;
    private Button mNormalButton;
    private Button mLoadMore;
    /**
     * The pin currently drawn green, or null when nothing is selected; it is cleared by a map tap
     * and by a page-1 reload.
     */
    private Marker mPreviousMarker;
    /**
     * Parallel to mMarkers: the marker at index i was made for the order at index i, and both
     * marker handlers turn a marker into its order through indexOf.
     */
    private final List<Orders.Order> mPendingList = new ArrayList<>();
    /**
     * Grows only in showCustomMarkers, in the same order as mPendingList, and is cleared together
     * with it on a page-1 reply.
     */
    private final List<Marker> mMarkers = new ArrayList<>();
    private FrameLayout mProgress;
    private String mType;
    /**
     * Page number of the last reply that held orders; load more asks for the page after it.
     */
    private int mCurrentPage = 1;

    /**
     * Keeps the type in the fragment arguments, which the framework restores on recreation;
     * onCreateView reads it back and getOrders turns it into request parameters.
     */
    public static QuickPendingFragment getInstance(String type) {
        QuickPendingFragment fragment = new QuickPendingFragment();
        Bundle args = new Bundle();
        args.putString("type", type);       
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quick_view, container, false);

        // Relies on the arguments set by getInstance; without them getArguments returns null and
        // this line throws.
        mType = getArguments().getString("type");

        // Requests the first page; the reply is handled in onHttpOrderSuccess, which uses the
        // views looked up below.
        getOrders(1);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);

        // The map arrives later in onMapReady; until then mGoogleMap is null, and
        // showCustomMarkers and onClick check for that.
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
        // The overlay stays up until a reply, a failure event or an error text hides it.
        mProgress.setVisibility(View.VISIBLE);

        // getOrders sends nothing without a network, so no reply would ever hide the overlay;
        // showErrorText replaces it at once.
        if (!SPAPP.get().isNetworkAvailable()) {
            showErrorText("No Internet Connection");
        }

        return view;
    }

    /**
     * Builds the request for one page of pending orders. For example, type "reinstall" and page 2
     * give page_no "2", search "pending", action "maintenanceorder" and order_type "1". A type
     * matching none of the branches sends no action at all.
     */
    public void getOrders(int pageNo) {

        final Map<String, String> params = new HashMap<>();
        params.put("user_id", SPAPP.get().getCurrentUser().getHeader().getUserId());
        params.put("page_no", String.valueOf(pageNo));
        params.put("search", "pending");
        // Matching ignores case; alignment and reinstall share one action and differ only in
        // order_type.
        if (mType.equalsIgnoreCase("get")) {
            params.put("action", "installorder");
        } else if (mType.equalsIgnoreCase("remove")) {
            params.put("action", "removalorder");
        } else if (mType.equalsIgnoreCase("reskin")) {
            params.put("action", "reskinorder");
        } else if (mType.equalsIgnoreCase("alignment")) {
            params.put("action", "maintenanceorder");
            params.put("order_type", "0");
        } else if (mType.equalsIgnoreCase("reinstall")) {
            params.put("action", "maintenanceorder");
            params.put("order_type", "1");
        }

        // With no network no request goes out, so callers must show the error themselves, as
        // onCreateView and the load-more click do.
        if (SPAPP.get().isNetworkAvailable()) {
            SPAPP.get().getOrders(params, 0, "orderPending");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bus events reach this fragment only while it is resumed; registering here pairs with the
        // unregister in onPause.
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

        // The map starts as the normal type, so the buttons are set to match.
        mNormalButton.setSelected(true);
        mSatelliteButton.setSelected(false);
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                // The summary panel is swapped for the detail card only when the card is hidden;
                // tapping another pin while it is open just refreshes its contents.
                if (mContentLayout.getVisibility() != View.VISIBLE) {

                    Animation slide_down = AnimationUtils.loadAnimation(getActivity(),
                            R.anim.slide_down);
                    viewResult.startAnimation(slide_down);
                    viewResult.setVisibility(View.GONE);

                    Animation slide_up = AnimationUtils.loadAnimation(getActivity(),
                            R.anim.slide_up);
                    mContentLayout.setVisibility(View.VISIBLE);
                    mContentLayout.startAnimation(slide_up);
                }

                // Works because of the parallel lists: the pin's index in mMarkers is its order's
                // index in mPendingList.
                final int pos = mMarkers.indexOf(marker);
                final Orders.Order order = mPendingList.get(pos);


                IconGenerator iconGen = new IconGenerator(getActivity());
                iconGen.setRotation(0);
                iconGen.setContentRotation(0);


                // The tapped pin is redrawn green with its order number.
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(createCustomMarker(
                        getContext(), order.getOrderNo(), GREEN_MARKER)));

                // The previous pin goes back to red unless it is the one tapped again. For
                // example, tapping A and then B turns A red and B green, and tapping B again
                // leaves it green.
                if (mPreviousMarker != null) {
                    final int index = mMarkers.indexOf(mPreviousMarker);
                    if (index != pos) {
                        mPreviousMarker.setIcon(BitmapDescriptorFactory.fromBitmap(
                                createCustomMarker(getContext(), mPendingList.get(index).getOrderNo(), RED_MARKER)));
                    }
                }
                mPreviousMarker = marker;

                // The signature image loads from its URL with no_image as placeholder and on
                // error; RGB_565 uses two bytes per pixel instead of four.
                if (!TextUtils.isEmpty(order.getSignImage())) {
                    Picasso.get().load(order.getSignImage())
                            .placeholder(R.drawable.no_image)
                            .error(R.drawable.no_image)
                            .config(Bitmap.Config.RGB_565)
                            .into(mImageView);
                } else {
                    Picasso.get().load(R.drawable.no_image)
                            .config(Bitmap.Config.RGB_565)
                            .into(mImageView);
                }

                // The HTML gives the label and the order number different colours.
                String text = "<font color=#383A3D>Order No : </font> <font color=#F94B4A>"
                        + order.getOrderNo() + "</font>";
                mOrderNo.setText(Html.fromHtml(text));
                mQuantity.setText("Quantity : " + order.getTotalqty());
                mDueDate.setText("Est. Installation Date : " + order.getOrderDuedate());


                // The listener is replaced on every tap, so the card opens the order captured by
                // the latest tap.
                mContentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
                        intent.putExtra("data", order);
                        intent.putExtra("statusType", "Pending");
                        intent.putExtra("orderType", mType);
                        startActivity(intent);
                    }
                });

                // Returning false keeps the map's default marker behaviour of moving the camera to
                // the pin and showing its info window.
                return false;
            }
        });

        // Tapping empty map closes the card, brings back the summary and clears the selection.
        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (mContentLayout.getVisibility() == View.VISIBLE) {
                    Animation slide_down = AnimationUtils.loadAnimation(getActivity(),
                            R.anim.slide_down);
                    mContentLayout.startAnimation(slide_down);
                    mContentLayout.setVisibility(View.GONE);

                    Animation slide_up = AnimationUtils.loadAnimation(getActivity(),
                            R.anim.slide_up);
                    viewResult.setVisibility(View.VISIBLE);
                    viewResult.startAnimation(slide_up);
                }

                if (mPreviousMarker != null) {

                    IconGenerator iconGen = new IconGenerator(getActivity());

                    // The stored pin is found in mMarkers to get its order number for the red
                    // redraw.
                    final int index = mMarkers.indexOf(mPreviousMarker);
                    mPreviousMarker.setIcon(BitmapDescriptorFactory.fromBitmap(
                            createCustomMarker(getContext(), mPendingList.get(index).getOrderNo(), RED_MARKER)));
                    // With no selection left, the next pin tap has nothing to revert.
                    mPreviousMarker = null;
                }
            }
        });
    }

    @Subscribe
    public void onHttpOrderSuccess(ApiSuccessListener<Orders> event) {
        if (event != null) {
            LogUtils.printLog(TAG, "onHttpOrderSuccess : " + event);

            if (event.tag.equalsIgnoreCase("orderPending")) {
                // Every reply ends the progress overlay, also one that leaves the list as it is.
                mProgress.setVisibility(View.GONE);
                Orders response = event.response.body();
                // A non-200 code or a missing pending list leaves the loaded orders and pins as
                // they are, and shows the empty message only when nothing has been loaded yet.
                if (response.getCode() == 200) {
                    if (response.getPending() != null) {

                        // A page-1 response replaces the list, and its markers with it; any later
                        // page is appended to what is already loaded.
                        if (response.getCurrentPage().equalsIgnoreCase("1")) {
                            mPendingList.clear();
                            for (Marker marker : mMarkers) marker.remove();
                            mMarkers.clear();
                            mPreviousMarker = null;
                        }

                        // New orders go after the existing ones, so their indexes line up with the
                        // pins showCustomMarkers is about to add.
                        mPendingList.addAll(response.getPending());

                        // Tested on the whole list, not the page. A first page with no orders
                        // shows the empty message, while a later empty page keeps the earlier pins
                        // and lets showCustomMarkers return early.
                        if (mPendingList.size() > 0) {
                            // For example, current page "2" with a page count of 3 shows load
                            // more, and page "3" of 3 hides it.
                            mCurrentPage = Integer.parseInt(response.getCurrentPage());

                            if (response.getPageCount() > mCurrentPage) {
                                mLoadMore.setVisibility(View.VISIBLE);
                            } else {
                                mLoadMore.setVisibility(View.GONE);
                            }

                            showCustomMarkers();

                            // The count shown is the server's total, not the number of orders
                            // loaded so far.
                            showResultText("You have ", String.valueOf(response.getTotalCount()), " orders");

                        } else {
                            mLoadMore.setVisibility(View.GONE);
                            showErrorText("You have no pending orders");
                        }

                    } else {
                        if (mPendingList.size() == 0) {
                            showErrorText("You have no pending orders");
                            mLoadMore.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (mPendingList.size() == 0) {
                        showErrorText("You have no pending orders");
                        mLoadMore.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Subscribe
    public void onHttpFailure(ApiFailureListener failureListener) {

        // A failure shows an error in the summary panel, which also hides the overlay, and leaves
        // any pins already drawn.
        if (failureListener.type.equalsIgnoreCase("orderPending")) {
            showErrorText("There is a problem");
        }
    }

    /**
     * Puts the summary panel in message-only mode: the detail card, the count, the type label and
     * the overlay are all hidden.
     */
    private void showErrorText(String message) {
        mNoResultText.setText(message);
        mNoResultText.setVisibility(View.VISIBLE);
        mContentLayout.setVisibility(View.GONE);
        viewResult.setVisibility(View.VISIBLE);
        tvCount.setVisibility(View.GONE);
        tvType.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
    }

    /**
     * Fills the summary panel in three parts, such as "You have ", "12", " orders", with the card
     * and the overlay hidden.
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

    /**
     * Draws pins only for orders that have none yet and frames the camera on them. For example, 10
     * pins and 15 orders give startPos 10, so orders 10 to 14 are drawn. After a page-1 clear both
     * lists are empty, so drawing starts at 0.
     */
    private void showCustomMarkers() {
        // Only add markers for orders appended since the last call
        int startPos = 0;
        if (!mPendingList.isEmpty() && !mMarkers.isEmpty()) {
            if (mPendingList.size() >= mMarkers.size()) {
                startPos = mMarkers.size();
            }
        }
        // A page that brought no new orders has nothing to draw or to frame.
        if (startPos == mPendingList.size()) return;

        if (mGoogleMap != null) {

            IconGenerator iconGen = new IconGenerator(getActivity());
            iconGen.setRotation(0);
            iconGen.setContentRotation(0);

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            // subList is a view of the list, so the loop only reads the orders that were appended.
            for (final Orders.Order order : mPendingList.subList(startPos, mPendingList.size())) {

                // Uses the first location of each order; the coordinates are strings, and
                // parseDouble throws on a value that is not a number.
                LatLng latLng = new LatLng(Double.parseDouble(
                        order.getMap().getLocation().get(0).getLocationLatitude()),
                        Double.parseDouble(order.getMap().getLocation().get(0).getLocationLongitude()));

                MarkerOptions markerOptions = new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromBitmap(
                                createCustomMarker(getContext(), order.getOrderNo(), RED_MARKER)))
                        .position(latLng)
                        .anchor(iconGen.getAnchorU(), iconGen.getAnchorV());

                // Only the new orders go into the bounds, so the camera frames the page just
                // loaded rather than every pin.
                builder.include(latLng);

                mMarkers.add(mGoogleMap.addMarker(markerOptions));
            }

            // build() throws if nothing was included; the return above keeps the builder from
            // being empty.
            LatLngBounds bounds = builder.build();
            int padding = getResources().getDimensionPixelSize(R.dimen.map_clusture_padding); // offset from edges of the map in pixels
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds,
                    padding);
            mGoogleMap.animateCamera(cu);

        } else {
            // Map not ready yet, retry shortly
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
     * Renders a pin as a bitmap by inflating the marker layout, setting the drawable and title
     * colour for markerType, laying it out against the screen size and drawing it onto a canvas.
     * An unknown code keeps the blue defaults. The context must be an Activity, because the cast
     * below throws otherwise.
     */
    private Bitmap createCustomMarker(Context context, String title, int markerType) {
        int resId = R.drawable.ic_blue_marker_icon;
        int colorId = R.color.colorTextBlue;

        switch (markerType) {
            case BLUE_MARKER:
                resId = R.drawable.ic_blue_marker_icon;
                colorId = R.color.colorTextBlue;
                break;
            case RED_MARKER:
                resId = R.drawable.ic_red_marker_icon;
                colorId = R.color.textRed;
                break;
            case GREEN_MARKER:
                resId = R.drawable.ic_green_marker_icon;
                colorId = R.color.colorGreen;
                break;
        }

        View markerView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.item_quick_marker, null);

        ImageView imageView = markerView.findViewById(R.id.imageView_marker);
        imageView.setImageResource(resId);

        TextView textView = markerView.findViewById(R.id.textView_marker_title);
        textView.setTextColor(context.getResources().getColor(colorId));
        textView.setText(title);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        markerView.setLayoutParams(new ViewGroup.LayoutParams(52,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        markerView.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        markerView.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        markerView.buildDrawingCache();
        // The bitmap takes the view's measured size, and ARGB_8888 keeps the area around the pin
        // transparent.
        Bitmap bitmap = Bitmap.createBitmap(markerView.getMeasuredWidth(),
                markerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        markerView.draw(canvas);

        return bitmap;
    }

    @Override
    public void onClick(View view) {
        // The two map buttons act as a pair, with exactly one selected at a time.
        switch (view.getId()) {
            case R.id.map_normal:
                mNormalButton.setSelected(true);
                mSatelliteButton.setSelected(false);
                // mGoogleMap is assigned only in onMapReady, which starts the map as normal.
                if (mGoogleMap != null) mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case R.id.map_satellite:
                mSatelliteButton.setSelected(true);
                mNormalButton.setSelected(false);
                if (mGoogleMap != null) mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case R.id.load_more:

                // The progress overlay is hidden again once a response or failure arrives, or here
                // when getOrders sends nothing for want of a network.
                mProgress.setVisibility(View.VISIBLE);
                // For example, with mCurrentPage at 2 this asks for page 3; mCurrentPage changes
                // only when a reply with orders arrives.
                getOrders(mCurrentPage + 1);
                if (!SPAPP.get().isNetworkAvailable()) {
                    showErrorText("No Internet Connection");
                }

                break;
        }
    }
}
