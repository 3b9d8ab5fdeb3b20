/*
 * Shows the cancelled orders of one order type as numbered markers on a Google map, fetched page
 * by page with a Load More button. onCreateView reads the type and asks for page 1. The reply
 * comes back over the event bus to onHttpOrderSuccess, which fills mCancelledList and calls
 * showCustomMarkers to add one marker for each new order. The two lists stay in step by index, so
 * a marker's position in mMarkers finds its order. Tapping a marker turns it green, turns the
 * previously chosen one blue and shows that order's card in place of the summary panel; tapping
 * the map reverses this.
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

public class QuickCancelledFragment extends Fragment implements OnMapReadyCallback, View.OnClickListener{

    /**
     * Null until onMapReady runs; showCustomMarkers and onClick check it before use.
     */
    private GoogleMap mGoogleMap;
    private ViewGroup viewResult;
    private ViewGroup mContentLayout;
    private	TextView tvType;
    private	TextView tvCount;
    /**
     * Style codes for createCustomMarker: red for markers as first drawn, green for the tapped
     * marker and blue for one that has lost the selection.
     */
    private final int BLUE_MARKER = 1;
    private final int RED_MARKER = 2;
    private final int GREEN_MARKER = 3;
    /**
     * Entry i of this list and entry i of mMarkers belong to the same order, so both are cleared
     * together on a page 1 reply and appended together in showCustomMarkers.
     */
    private final List<Orders.Order> mCancelledList = new ArrayList<>();
    private final List<Marker> mMarkers = new ArrayList<>();
    private String mType;
    private Button mLoadMore;
    /**
     * Holds the last page number the server reported, not a count of requests; Load More asks for
     * this plus one.
     */
    private int mCurrentPage = 1;
    private FrameLayout mProgress;
    private Button mNormalButton;
    private Button mSatelliteButton;
    /**
     * The marker now drawn green, or null after a map tap or a page 1 reset.
     */
    private Marker mPreviousMarker;
    private ImageView mImageView;
    private TextView mOrderNo;
    private TextView mQuantity;
    private TextView mDueDate;
    private TextView mNoResultText;

    /**
     * The type is stored in the arguments under "type", which onCreateView reads back; a fragment
     * built without this factory has no arguments there to read.
     */
    public static QuickCancelledFragment getInstance(String type) {
        QuickCancelledFragment frag = new QuickCancelledFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quick_view, container, false);
        // Must be set before getOrders, which picks the request action from it.
        mType = getArguments().getString("type");
        // The request goes out before the views below are found, and its reply is handled in
        // onHttpOrderSuccess, which uses those views.
        getOrders(1);
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs later, so a reply can arrive before the map exists; showCustomMarkers
        // waits for it in that case.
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
        // The overlay stays up until a reply, an error text or a result text hides it.
        mProgress.setVisibility(View.VISIBLE);
        if (!SPAPP.get().isNetworkAvailable()) {
            showErrorText("No Internet Connection");
        }
        return view;
    }

    /**
     * Builds the request for one page of cancelled orders. The type picks the action: alignment
     * and reinstall both use maintenanceorder and differ only by order_type, 0 or 1. A type
     * matching none of the branches sends no action key.
     */
    public void getOrders(int page) {
        Map<String, String> options = new HashMap<>();
        options.put("user_id", SPAPP.get().getCurrentUser().getHeader().getUserId());
        options.put("page_no", String.valueOf(page));
        options.put("search", "canceled");

        if (mType.equalsIgnoreCase("get")) {
            options.put("action", "installorder");
        } else if (mType.equalsIgnoreCase("remove")) {
            options.put("action", "removalorder");
        } else if (mType.equalsIgnoreCase("reskin")) {
            options.put("action", "reskinorder");
        } else if (mType.equalsIgnoreCase("alignment")) {
            options.put("action", "maintenanceorder");
            options.put("order_type", "0");
        } else if (mType.equalsIgnoreCase("reinstall")) {
            options.put("action", "maintenanceorder");
            options.put("order_type", "1");
        }

        // When offline no request is sent. A Load More press then shows the no connection text
        // in place of the progress overlay.
        if (SPAPP.get().isNetworkAvailable()) {
            // The tag "orderCanceled" is what onHttpOrderSuccess and onHttpFailure test to pick
            // out this fragment's replies.
            SPAPP.get().getOrders(options, 0, "orderCanceled");
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so bus events posted while paused are not
        // delivered to this fragment.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Starts the map in normal mode with the buttons marked to match, then sets the marker and map
     * tap listeners.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;        
        mNormalButton.setSelected(true);
		mSatelliteButton.setSelected(false);

        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			
			
			@Override
			public boolean onMarkerClick(Marker marker) {

                // The panels swap only when the card is hidden, so tapping one marker after
                // another does not replay the animation.
                if (mContentLayout.getVisibility() != View.VISIBLE) {
                    Animation slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
                    viewResult.startAnimation(slideDown);
                    viewResult.setVisibility(View.GONE);
                    Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
                    mContentLayout.setVisibility(View.VISIBLE);
                    mContentLayout.startAnimation(slideUp);
                }

                // The marker's index in mMarkers is also its order's index in mCancelledList.
                final int position = mMarkers.indexOf(marker);
                final Orders.Order order = mCancelledList.get(position);
				IconGenerator iconFactory = new IconGenerator(getActivity());
                iconFactory.setRotation(0);
                iconFactory.setContentRotation(0);
				marker.setIcon(BitmapDescriptorFactory.fromBitmap(createCustomMarker(getContext(), order.getOrderNo(), GREEN_MARKER)));
				
				// Tapping the selected marker again gives the same index, so it stays green
				// instead of being turned blue.
				if (mPreviousMarker != null) {
					int prevPosition = mMarkers.indexOf(mPreviousMarker);
                    if (prevPosition != position) {
                        iconFactory.setStyle(IconGenerator.STYLE_GREEN);
                        mPreviousMarker.setIcon(BitmapDescriptorFactory.fromBitmap(createCustomMarker(getContext(), mCancelledList.get(prevPosition).getOrderNo(), BLUE_MARKER)));
                    }
				}
				
				mPreviousMarker = marker;
				
				// A sign image URL falls back to no_image while loading or on error; an empty one
				// loads no_image directly.
				if (!TextUtils.isEmpty(order.getSignImage())) {
				Picasso.get()
					.load(order.getSignImage())
                    .placeholder(R.drawable.no_image)
                    .error(R.drawable.no_image)
                    .config(Bitmap.Config.RGB_565)
					.into(mImageView);
				} else {
				Picasso.get()
					.load(R.drawable.no_image)
					.config(Bitmap.Config.RGB_565)
					.into(mImageView);
				}
				
				// Html.fromHtml draws the label in dark grey and the order number in red.
				String text = "<font color=#383A3D>Order No : </font> <font color=#F94B4A>" + order.getOrderNo() + "</font>";	 
				mOrderNo.setText(Html.fromHtml(text));
				mQuantity.setText("Quantity : " + order.getTotalqty());
				mDueDate.setText("Cancelled Date : " + order.getCancelDate());

                // The listener is replaced on each tap, so the card always opens the order tapped
                // last.
                mContentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
                        intent.putExtra("data", order);
                        intent.putExtra("statusType", "Cancelled");
                        intent.putExtra("orderType", mType);
                        startActivity(intent);
                    }
                });
				// Returning false lets the map also run its default marker handling.
				return false;	
			}
        });

        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {

                // Reverses the marker tap: the card slides away and the summary panel comes back.
                if (mContentLayout.getVisibility() == View.VISIBLE) {
                    Animation slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
                    mContentLayout.startAnimation(slideDown);
                    mContentLayout.setVisibility(View.GONE);
                    Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
                    viewResult.setVisibility(View.VISIBLE);
                    viewResult.startAnimation(slideUp);
                }

                // The selected marker goes back to blue and no marker stays selected.
                if (mPreviousMarker != null) {
                    IconGenerator iconFactory = new IconGenerator(getActivity());
                    int prevPosition = mMarkers.indexOf(mPreviousMarker);
                    iconFactory.setStyle(IconGenerator.STYLE_GREEN);
                    mPreviousMarker.setIcon(BitmapDescriptorFactory.fromBitmap(createCustomMarker(getContext(), mCancelledList.get(prevPosition).getOrderNo(), BLUE_MARKER)));
                    mPreviousMarker = null;
                }
            }
        });
    }

    /**
     * Handles every order reply on the bus, acting only on those tagged for this fragment.
     */
    @Subscribe
    public void onHttpOrderSuccess(ApiSuccessListener<Orders> event) {
        if (event == null) {
            return;
        }

        if (event.tag.equalsIgnoreCase("orderCanceled")) {
            // Every reply ends the progress overlay, also one that leaves the list as it is.
            mProgress.setVisibility(View.GONE);
            final Orders orders = event.response.body();

            // A code other than 200 keeps whatever is already listed and shows the empty text only
            // when nothing has been loaded.
            if (orders.getCode() == 200) {

                if (orders.getCancelled() != null) {

                    // Page 1 replaces the list, and its markers with it, and later pages append to
                    // it. The page is compared as a string because the response carries it as text.
                    if (orders.getCurrentPage().equalsIgnoreCase("1")) {
                        mCancelledList.clear();
                        for (Marker marker : mMarkers) marker.remove();
                        mMarkers.clear();
                        mPreviousMarker = null;
                    }

                    mCancelledList.addAll(orders.getCancelled());

                    if (mCancelledList.size() > 0) {
                        // Example: current page "2" with a page count of 3 shows Load More; page
                        // "3" of 3 hides it.
                        mCurrentPage = Integer.parseInt(orders.getCurrentPage());
                        if (orders.getPageCount() > mCurrentPage) {
                            mLoadMore.setVisibility(View.VISIBLE);
                        } else {
                            mLoadMore.setVisibility(View.GONE);
                        }
                        // Draws markers only for the orders this reply appended.
                        showCustomMarkers();
                        // The count shown is the server's total, which can be larger than the
                        // orders loaded so far.
                        showResultText("You have ", String.valueOf(orders.getTotalCount()), " orders");
                    } else {
                        mLoadMore.setVisibility(View.GONE);
                        showErrorText("You have no cancelled orders");
                    }

                } else {
                    // A reply with no cancelled list on a later page leaves the earlier results on
                    // screen.
                    if (mCancelledList.size() == 0) {
                        mLoadMore.setVisibility(View.GONE);
                        showErrorText("You have no cancelled orders");
                    }
                }

            } else {
                if (mCancelledList.size() == 0) {
                    mLoadMore.setVisibility(View.GONE);
                    showErrorText("You have no cancelled orders");
                }
            }

        }
    }

    @Subscribe
    public void onHttpFailure(ApiFailureListener event) {
        // The error text replaces the summary and card even when orders are already shown, and it
        // also hides the progress overlay.
        if(event.type.equalsIgnoreCase("orderCanceled")) {
            showErrorText("There is a problem");
        }
    }
	
	private void showToast(String message) {
 		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * Shows only the message in the summary panel, hiding the card, the count, the type label and
	 * the progress overlay.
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
	 * Fills the summary panel from three parts, as in "You have", "12", " orders", and hides the
	 * card and the overlay.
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
	 * Adds markers for orders that have none yet and moves the camera to frame just those new
	 * points.
	 */
	private void showCustomMarkers() {
	    int startPos = 0;
        // Markers are only ever appended, so only the tail of the list past the marker count gets
        // markers. Example: 10 markers and 20 orders gives start 10, so only orders 10 to 19 are
        // drawn. A reset to page 1 removes the markers, so the start is 0 again.
        if (!mCancelledList.isEmpty() && !mMarkers.isEmpty() && mCancelledList.size() >= mMarkers.size()) {
            startPos = mMarkers.size();
        }
        // A page that brought no new orders has nothing to draw or to frame.
        if (startPos == mCancelledList.size()) return;

        if (mGoogleMap != null) {
            MarkerOptions mOptions;
            IconGenerator iconFactory = new IconGenerator(getActivity());
            iconFactory.setRotation(0);
            iconFactory.setContentRotation(0);
            iconFactory.setStyle(IconGenerator.STYLE_GREEN);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            // Each order needs a map with at least one location; only the first one is used, and
            // its latitude and longitude strings are parsed, so a missing location or text that is
            // not a number throws.
            for (Orders.Order info : mCancelledList.subList(startPos, mCancelledList.size())) {
                LatLng latLng = new LatLng(Double.parseDouble(info.getMap().getLocation().get(0).getLocationLatitude()), Double.parseDouble(info.getMap().getLocation().get(0).getLocationLongitude()));
                mOptions = new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromBitmap(createCustomMarker(getContext(), info.getOrderNo(), RED_MARKER)))
                        .position(latLng)
                        .anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV());
                builder.include(latLng);
                // Appending here, in the same order as the orders, keeps the index pairing with
                // mCancelledList.
                mMarkers.add(mGoogleMap.addMarker(mOptions));
            }

            // If the loop added no points, builder.build() throws. The return above keeps the
            // loop from being empty.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), getResources().getDimensionPixelSize(R.dimen.map_clusture_padding));
            mGoogleMap.animateCamera(cu);

        } else {
            // Map not ready yet; retry after a delay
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
     * Inflates the marker layout, sets the icon and the coloured order number for the style, and
     * renders the view into a bitmap. An unknown style falls back to blue. The context is cast to
     * Activity, so it must be one.
     */
    private Bitmap createCustomMarker(Context context, String orderNo, int markerStyle) {

        int icon = R.drawable.ic_blue_marker_icon;
        int color = R.color.colorTextBlue;
        switch (markerStyle) {
            case BLUE_MARKER:
                break;
            case RED_MARKER:
                icon = R.drawable.ic_red_marker_icon;
                color = R.color.textRed;
                break;
            case GREEN_MARKER:
                icon = R.drawable.ic_green_marker_icon;
                color = R.color.colorGreen;
                break;
            default:
                break;
        }

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View marker = inflater.inflate(R.layout.item_quick_marker, null);

        ImageView markImage = marker.findViewById(R.id.imageView_marker);
        markImage.setImageResource(icon);
        TextView tvMarker = marker.findViewById(R.id.textView_marker_title);
        tvMarker.setTextColor(context.getResources().getColor(color));
        tvMarker.setText(orderNo);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        marker.setLayoutParams(new ViewGroup.LayoutParams(52, ViewGroup.LayoutParams.WRAP_CONTENT));
        marker.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        marker.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        marker.buildDrawingCache();
        // The bitmap takes the measured size of the view, and ARGB_8888 keeps the area around the
        // drawing transparent on the map.
        Bitmap bitmap = Bitmap.createBitmap(marker.getMeasuredWidth(), marker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        marker.draw(canvas);
        return bitmap;
    }

	/**
	 * Handles the two map type buttons, keeping exactly one of them selected, and the Load More
	 * button.
	 */
	@Override
	public void onClick(View view) {
        switch (view.getId()) {
            case R.id.map_normal:
                mNormalButton.setSelected(true);
                mSatelliteButton.setSelected(false);
                // Until onMapReady has run mGoogleMap is null, and onMapReady starts the map as
                // normal.
                if (mGoogleMap != null) mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;

            case R.id.map_satellite:
                mSatelliteButton.setSelected(true);
                mNormalButton.setSelected(false);
                if (mGoogleMap != null) mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case R.id.load_more:
                mProgress.setVisibility(View.VISIBLE);
                // The next page is one more than the last page the server confirmed, not one more
                // than the number of clicks. Without a network nothing is sent, and the overlay
                // gives way to the no connection text.
                getOrders(mCurrentPage + 1);
                if (!SPAPP.get().isNetworkAvailable()) {
                    showErrorText("No Internet Connection");
                }
        }
	}
}
