/*
 * Read-only screen for one completed removal, built entirely from intent extras: the serialized
 * removal, order number, status, and optional confirm date and comment. It splits the removal's
 * images into before and after lists, fills the text rows, and hands the two lists to
 * GalleryAdapter for display.
 */
package com.misania.lafitah.installer.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misania.lafitah.installer.R;
import com.misania.lafitah.installer.model.CompletedRemoval;
import com.misania.lafitah.installer.model.Orders;
import com.misania.lafitah.installer.utils.LogUtils;
import com.misania.lafitah.installer.utils.Utils;
import com.misania.lafitah.installer.view.adapter.GalleryAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CompletedRemovalViewActivity extends BaseActivity {

    /**
     * Log tag used when the setup below throws.
     */
    String TAG = "CompletedRemovalViewActivity";

    private TextView tvOrderNumber, tvType, tvQuantity, tvSize, tvStatus, tvDate, tvComment;
    private RecyclerView rvImages;

    private CompletedRemoval removal;
    private GalleryAdapter galleryAdapter;
    private String orderNumber;
    private String addOnStatus;
    /**
     * Keys are the section labels "Before Removal" and "After Removal", and each value holds image
     * URLs. It is filled in onCreate before setUpRecyclerView reads it.
     */
    Map<String, ArrayList<String>> imageMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

        tvOrderNumber = findViewById(R.id.textView_completedImage_orderNo);
        tvType = findViewById(R.id.textView_completedImage_removalType);
        tvQuantity = findViewById(R.id.textView_completedImage_removalQuantity);
        tvSize = findViewById(R.id.textView_completedImage_removalSize);
        tvStatus = findViewById(R.id.textView_completedImage_removalStatus);
        tvDate = findViewById(R.id.textView_completedImage_removalConfirmDate);
        tvComment = findViewById(R.id.textView_completedImage_removalConfirmComment);
        rvImages = findViewById(R.id.recyclerView_completedImage);

        // Any exception here, for example from a missing "removal" extra, is only logged. The
        // views that were not reached keep their layout defaults and the image list is never
        // attached.
        try {
            removal = (CompletedRemoval) getIntent().getSerializableExtra("removal");
            orderNumber = getIntent().getStringExtra("orderNumber");
            addOnStatus = getIntent().getStringExtra("status");
            String confirmDate = getIntent().getStringExtra("confirm_date");
            String confirmComment = getIntent().getStringExtra("confirm_comment");

            imageMap = new HashMap<>();
            ArrayList<String> before_removal = new ArrayList<>();
            ArrayList<String> after_removal = new ArrayList<>();

            // Type "0" marks images taken before the removal
            for (Orders.Image image : removal.getRemovalImages()) {
                // Any type other than "0", compared case-insensitively, goes to the after list, so
                // the two lists together hold every removal image exactly once.
                if (image.getType().equalsIgnoreCase("0"))
                    before_removal.add(image.getImageUrl());
                else
                    after_removal.add(image.getImageUrl());
            }
            // Both keys are always present, even when a list is empty.
            imageMap.put("Before Removal", before_removal);
            imageMap.put("After Removal", after_removal);

            // The date row is shown only when the extra is non-empty; otherwise it keeps the
            // visibility set in the layout. The comment row below follows the same rule.
            if (confirmDate != null && !TextUtils.isEmpty(confirmDate)) {
                tvDate.setText(Utils.convertBoldText("Confirm Date :", confirmDate));
                tvDate.setVisibility(View.VISIBLE);
            }

            if (confirmComment != null && !TextUtils.isEmpty(confirmComment)) {
                tvComment.setText(Utils.convertBoldText("Comment :", confirmComment));
                tvComment.setVisibility(View.VISIBLE);
            }

            tvOrderNumber.setText(Utils.convertBoldText("Order Number :", orderNumber));
            tvType.setText(Utils.convertBoldText("Removal Type :", removal.getType()));
            tvQuantity.setText(Utils.convertBoldText("Removal Quantity :", removal.getQuantity()));
            tvSize.setText(Utils.convertBoldText("Removal Size :", removal.getSize()));
            // Unlike the other rows, the status has no bold label; its text comes from
            // Utils.convertStatusText.
            tvStatus.setText(Utils.convertStatusText(addOnStatus));

            setUpRecyclerView();
        } catch (Exception e) {
            LogUtils.printLog(TAG, "Exception : " + e.getMessage());
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_completed_removal_view;
    }

    @Override
    protected String getActionBarTitle() {
        return "Removal Details";
    }

    /**
     * Must run after imageMap is filled, because the adapter is built from it.
     */
    private void setUpRecyclerView() {
        galleryAdapter = new GalleryAdapter(this, imageMap);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rvImages.setLayoutManager(manager);
        rvImages.setAdapter(galleryAdapter);
    }
}
