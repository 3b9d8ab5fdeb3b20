/*
 * Reads an order, its status and its order type from the launching intent and fills the header,
 * the signature, a photo grid and any alignment or add-on removal lists. Only a pending order gets
 * the completion panel, where photos from the camera or the picker are shrunk if large and
 * collected as file paths. Complete uploads them one at a time: each upload reply carries its
 * position and starts the next, and the server's media names collect in mUploadedMediaList. After
 * the last upload, a completeorder request sends those names, and a 200 reply closes this screen
 * and the open order list.
 */
package com.misania.lafitah.installer.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.misania.lafitah.installer.R;
import com.misania.lafitah.installer.SPAPP;
import com.misania.lafitah.installer.api.ApiFailureListener;
import com.misania.lafitah.installer.api.ApiSuccessListener;
import com.misania.lafitah.installer.interfaces.OnRemoveListener;
import com.misania.lafitah.installer.model.AddOnRemoval;
import com.misania.lafitah.installer.model.Orders;
import com.misania.lafitah.installer.utils.Constants;
import com.misania.lafitah.installer.utils.FileUtils;
import com.misania.lafitah.installer.utils.ImageCompressor;
import com.misania.lafitah.installer.utils.PermissionUtils;
import com.misania.lafitah.installer.utils.Utils;
import com.misania.lafitah.installer.view.adapter.CompletedExistingRemovalAdapter;
import com.misania.lafitah.installer.view.adapter.GalleryImageAdapter;
import com.misania.lafitah.installer.view.adapter.ImagesAdapter;
import com.misania.lafitah.installer.view.adapter.RvAlignmentAdapter;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.valmerex.imagepicker.model.ImageEntry;
import com.valmerex.imagepicker.util.Picker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * One order with its photos, alignment items and add-on removals. A pending order can be
 * completed here with photos taken or picked.
 */
public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener, Picker.PickListener, OnRemoveListener,
        CompletedExistingRemovalAdapter.CompletedExistingRemovalClickListener {

    /**
     * Also the index of "Take Photo" in the chooser dialog, which compares the tapped item against
     * this value.
     */
    private static final int REQUEST_CAMERA = 0;
    /**
     * Request codes that tell onRequestPermissionsResult whether to open the camera or the picker
     * after a grant.
     */
    private static final int PERMISSION_ACCESS_CAMERA = 103;
    private static final int PERMISSION_ACCESS_GALLERY = 102;
    /**
     * The most photos one gallery pick adds.
     */
    private static final int PICK_LIMIT = 10;

    /**
     * On Android 13 and later, reading photos needs READ_MEDIA_IMAGES; on older versions
     * WRITE_EXTERNAL_STORAGE is requested instead.
     */
    private final String readImagePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? Manifest.permission.READ_MEDIA_IMAGES
            : Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private Orders.Order mOrder;
    private String mStatusType, mOrderType;
    /**
     * mFilesList holds local paths waiting for upload and exists only for pending orders;
     * mUploadedMediaList holds the server's names for the current upload run.
     */
    private ArrayList<String> mFilesList, mUploadedMediaList;
    private ImagesAdapter mImagesAdapter;
    /**
     * The file the camera writes to; its path is read when the camera returns.
     */
    private String mCapturedImagePath;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_order_details;
    }

    @Override
    protected String getActionBarTitle() {
        return "Order Details";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launcher must supply all three extras; mOrder, mStatusType and mOrderType are used
        // below without null checks.
        mOrder = (Orders.Order) getIntent().getSerializableExtra("data");
        mStatusType = getIntent().getStringExtra("statusType");
        mOrderType = getIntent().getStringExtra("orderType");

        ((TextView) findViewById(R.id.textView_orderDetails_orderNo)).setText(Utils.convertBoldText("Order No :", mOrder.getOrderNo()));
        ((TextView) findViewById(R.id.textView_orderDetails_date)).setText(dateText());
        ((TextView) findViewById(R.id.textView_orderDetails_quantity)).setText(Utils.convertBoldText("Quantity :", mOrder.getTotalqty()));
        ((TextView) findViewById(R.id.textView_orderDetails_address)).setText(Utils.convertBoldText("Address :", mOrder.getLocationAddress()));
        // The comment row stays hidden unless the order has a non-empty comment.
        if (!TextUtils.isEmpty(mOrder.getComment())) {
            TextView tvComment = findViewById(R.id.textView_orderDetails_comment);
            tvComment.setText(Utils.convertBoldText("Comment :", mOrder.getComment()));
            tvComment.setVisibility(View.VISIBLE);
        }
        ImageView ivSign = findViewById(R.id.imageView_orderDetails_sign);
        if (!TextUtils.isEmpty(mOrder.getSignImage())) {
            // The placeholder shows while loading and again on error; RGB_565 stores two bytes per
            // pixel instead of four, halving the bitmap's memory.
            Picasso.get().load(mOrder.getSignImage()).placeholder(R.drawable.no_image).error(R.drawable.no_image)
                    .config(Bitmap.Config.RGB_565).into(ivSign);
        } else {
            Picasso.get().load(R.drawable.no_image).config(Bitmap.Config.RGB_565).into(ivSign);
        }

        // The order's photos, and the installed ones once it is completed, as one URL grid.
        ArrayList<String> images = new ArrayList<>();
        if (mOrder.getImage() != null) {
            for (Orders.Image image : mOrder.getImage()) images.add(image.getImageUrl());
        }
        // Installed photos join the grid only for completed orders; for any other status just the
        // order's own photos appear.
        if (mStatusType.equalsIgnoreCase("Completed") && mOrder.getInstalledImage() != null) {
            for (Orders.Image image : mOrder.getInstalledImage()) images.add(image.getImageUrl());
        }
        RecyclerView rvImages = findViewById(R.id.recyclerView_orderDetails_images);
        rvImages.setLayoutManager(new GridLayoutManager(this, 3));
        rvImages.setAdapter(new GalleryImageAdapter(images, this, Constants.ImageAdapterType.TYPE_ITEM_URL, null));

        // Each optional list appears only when it has items, so empty sections take no space.
        if (mOrder.getAlignmentItems() != null && !mOrder.getAlignmentItems().isEmpty()) {
            RecyclerView rvAlignment = findViewById(R.id.recyclerView_orderDetails_alignment);
            rvAlignment.setLayoutManager(new LinearLayoutManager(this));
            rvAlignment.setAdapter(new RvAlignmentAdapter(mOrder.getAlignmentItems()));
            rvAlignment.setVisibility(View.VISIBLE);
        }
        if (mOrder.getAddOnRemovals() != null && !mOrder.getAddOnRemovals().isEmpty()) {
            RecyclerView rvRemovals = findViewById(R.id.recyclerView_orderDetails_removals);
            rvRemovals.setLayoutManager(new LinearLayoutManager(this));
            rvRemovals.setAdapter(new CompletedExistingRemovalAdapter(this, mOrder.getAddOnRemovals(), this));
            rvRemovals.setVisibility(View.VISIBLE);
        }

        // Listeners for Add Photo and Complete are set only here, so onClick, onRemove and the
        // upload chain, which use mFilesList, run only for pending orders.
        if (mStatusType.equalsIgnoreCase("Pending")) {
            mFilesList = new ArrayList<>();
            mImagesAdapter = new ImagesAdapter(this, mFilesList, this);
            RecyclerView rvSelected = findViewById(R.id.recyclerView_orderDetails_selected);
            rvSelected.setLayoutManager(new GridLayoutManager(this, 3));
            rvSelected.setAdapter(mImagesAdapter);
            findViewById(R.id.button_orderDetails_addPhoto).setOnClickListener(this);
            findViewById(R.id.button_orderDetails_complete).setOnClickListener(this);
            findViewById(R.id.layout_orderDetails_complete).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The date line OrdersAdapter shows for this order's type and status.
     */
    private CharSequence dateText() {
        // Trace: order type "get" with status "Completed" skips the cancelled branch and gives
        // "Installed Date"; type "remove" with "Rejected" gives "Rejected Date" from the removal
        // confirm date.
        boolean pending = mStatusType.equalsIgnoreCase("Pending");
        if (mStatusType.equalsIgnoreCase("Cancelled")) {
            return Utils.convertBoldText("Cancelled Date :", mOrder.getCancelDate());
        } else if (!mOrderType.equalsIgnoreCase("remove")) {
            return pending ? Utils.convertBoldText("Est. Installation Date :", mOrder.getOrderDuedate())
                    : Utils.convertBoldText("Installed Date :", mOrder.getInstalledDate());
        } else if (pending) {
            return Utils.convertBoldText("Est. Removal Date :", mOrder.getRemovalDuedate());
        } else if (mStatusType.equalsIgnoreCase("Rejected")) {
            return Utils.convertBoldText("Rejected Date :", mOrder.getRemovalConfirmDate());
        }
        // Reached for removal orders in any status other than Pending, Cancelled or Rejected.
        return Utils.convertBoldText("Removed Date :", mOrder.getRemovedDate());
    }

    @Override
    public void onCompletedRemovalClicked(AddOnRemoval addOnRemoval) {
        // The removal object and its fields go along as extras for CompletedRemovalViewActivity.
        Intent intent = new Intent(this, CompletedRemovalViewActivity.class);
        intent.putExtra("removal", addOnRemoval);
        intent.putExtra("orderNumber", addOnRemoval.getOrderNo());
        intent.putExtra("status", addOnRemoval.getAddonStatus());
        intent.putExtra("confirm_date", addOnRemoval.getConfirmDate());
        intent.putExtra("confirm_comment", addOnRemoval.getConfirmComment());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_orderDetails_addPhoto:
                showChooseDialog();
                break;
            case R.id.button_orderDetails_complete:
                // At least one photo is required before the order can be completed.
                if (mFilesList.isEmpty()) {
                    showToast("Please add a photo of the completed work");
                } else {
                    uploadImages();
                }
                break;
        }
    }

    @Override
    public void onRemove(int position) {
        // Removing first and then notifying the removed position keeps the adapter's positions in
        // step with the list.
        mFilesList.remove(position);
        mImagesAdapter.notifyItemRemoved(position);
    }

    private void uploadImages() {
        // The network check comes before the dialog, so an offline tap only shows a toast.
        if (!SPAPP.get().isNetworkAvailable()) {
            showToast("No internet connection");
            return;
        }
        showProgress();
        // Each run starts a new list, so a run that starts again after a failed one does not carry
        // the earlier run's names.
        mUploadedMediaList = new ArrayList<>();
        uploadSelectedImage(0);
    }

    /**
     * Uploads the photo at position; the position comes back on the reply, which sends the next.
     */
    private void uploadSelectedImage(int position) {
        File file = new File(mFilesList.get(position));
        // The part is named "media_file" and its MIME type comes from the file, so a JPEG and a
        // PNG are each sent with their own type.
        MultipartBody.Part body = MultipartBody.Part.createFormData("media_file", file.getName(), RequestBody.create(MediaType.parse(Utils.getFileMimeType(file)), file));
        // The position is returned on the reply and tells onHttpImageUpload which file comes next.
        SPAPP.get().mediaUpload(body, position);
    }

    @Subscribe
    public void onHttpImageUpload(ApiSuccessListener<JsonObject> response) {
        if (response.tag.equals("mediaUpload")) {
            JsonObject responseResult = response.response.body();
            // Only a 200 reply adds the returned media name and moves the chain forward.
            if (responseResult != null && responseResult.get("code").getAsInt() == 200) {
                mUploadedMediaList.add(responseResult.get("media_file").getAsString());
                // With three files, the replies for positions 0 and 1 send positions 1 and 2;
                // after position 2, the size 3 is not greater than 3, so completeOrder runs.
                if (mFilesList.size() > response.position + 1) {
                    uploadSelectedImage(response.position + 1);
                } else {
                    completeOrder();
                }
            } else {
                // Any other reply ends the run. The remaining files are not sent, and the next
                // Complete tap starts again from position 0.
                dismissProgress();
                showToast(responseResult != null ? responseResult.get("text").getAsString() : getString(R.string.error_api_call));
            }
        }
    }

    private void completeOrder() {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "completeorder");
        params.put("user_id", SPAPP.get().getCurrentUser().getHeader().getUserId());
        params.put("order_id", mOrder.getOrderId());
        // The uploaded names go with the request, in the order the files were uploaded.
        SPAPP.get().completeOrder(params, mUploadedMediaList);
    }

    @Subscribe
    public void onHttpCompleteOrder(ApiSuccessListener<JsonObject> response) {
        if (response.tag.equals("completeOrder")) {
            dismissProgress();
            JsonObject responseResult = response.response.body();
            if (responseResult == null) {
                showToast(getString(R.string.error_api_call));
                return;
            }
            // The server's text is shown for success and for error codes alike.
            showToast(responseResult.get("text").getAsString());
            if (responseResult.get("code").getAsInt() == 200) {
                // The open order list still offers the completed order, so it is closed as well.
                if (OrdersActivity.getInstance() != null) OrdersActivity.getInstance().finish();
                finish();
            }
        }
    }

    @Subscribe
    public void onHttpFailure(ApiFailureListener response) {
        // A failure at either step ends the whole run with the same message.
        if (response.type.equals("mediaUpload") || response.type.equals("completeOrder")) {
            dismissProgress();
            showToast(getString(R.string.error_api_call));
        }
    }

    private void showChooseDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Photo");
        // The item order matters: index 0, "Take Photo", must match REQUEST_CAMERA; any other
        // index opens the gallery.
        alert.setItems(new CharSequence[]{"Take Photo", "Choose From Gallery"}, (dialog, which) -> {
            if (which == REQUEST_CAMERA) {
                checkCameraPermission();
            } else {
                checkGalleryPermission();
            }
        });
        alert.show();
    }

    private void checkCameraPermission() {
        // The camera path asks for the read permission as well as the camera.
        String[] permissions = {Manifest.permission.CAMERA, readImagePermission};
        if (PermissionUtils.hasPermission(this, permissions)) {
            cameraIntent();
        } else {
            PermissionUtils.requestPermissions(this, permissions, PERMISSION_ACCESS_CAMERA);
        }
    }

    private void checkGalleryPermission() {
        if (PermissionUtils.hasPermission(this, readImagePermission)) {
            galleryIntent();
        } else {
            PermissionUtils.requestPermissions(this, new String[]{readImagePermission}, PERMISSION_ACCESS_GALLERY);
        }
    }

    private void cameraIntent() {
        // The file is named after the current time in milliseconds, so each capture gets its own
        // file.
        File file = new File(FileUtils.fileDirectoryGenerator("Image"), System.currentTimeMillis() + ".jpg");
        // The path is kept in a field because the result is written straight to the EXTRA_OUTPUT
        // file, so onActivityResult needs this path to find the photo.
        mCapturedImagePath = file.getAbsolutePath();
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority is the package name plus ".provider" and must match a FileProvider
        // declared for the app.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        // The camera app needs write access to this URI to save the photo there.
        PermissionUtils.grantUriPermission(this, cameraIntent, uri);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(cameraIntent, REQUEST_CAMERA);
    }

    private void galleryIntent() {
        // At most PICK_LIMIT photos per pick, photos only, with the picker's own camera option
        // turned off.
        new Picker.Builder(this, this, R.style.AppTheme_NoActionBar).setLimit(PICK_LIMIT).disableCaptureImageFromCamera()
                .setPhotosEnabled(true).setVideosEnabled(false).build().startActivity();
    }

    /**
     * Files over 3 MB are shrunk as in ExistingRemovalActivity; the list keeps the path to upload.
     */
    private void showSelectedImage(String imagePath, boolean isCamera) {
        try {
            double imageSize = FileUtils.getFileSizeMegaBytes(new File(imagePath));
            // Larger files get a stronger factor: 12 MB is over 10 but not over 15, so 2.2;
            // exactly 3 MB is not over 3, so the factor is 0 and the file is kept as is.
            float factor = imageSize > 30 ? 3.5f : imageSize > 15 ? 3.0f : imageSize > 10 ? 2.2f : imageSize > 5 ? 1.7f : imageSize > 3 ? 1.2f : 0;
            // On success the list receives the compressed file's path instead of the original.
            if (factor > 0) imagePath = ImageCompressor.compressImageHigh(imagePath, isCamera, factor);
        } catch (Exception e) {
            // keep the original path if compression fails
        }
        mFilesList.add(imagePath);
        mImagesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed capture adds nothing to the list.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CAMERA) {
            showSelectedImage(mCapturedImagePath, true);
            // Clearing the path means a later result cannot reuse an old capture.
            mCapturedImagePath = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum stays 0 only when every
        // permission was granted: camera granted and read denied gives -1.
        int permissionResult = 0;
        for (int result : grantResults) {
            permissionResult += result;
        }
        // An empty result array, as when the request is interrupted, counts as not granted.
        boolean granted = grantResults.length > 0 && permissionResult == PackageManager.PERMISSION_GRANTED;
        if (requestCode == PERMISSION_ACCESS_GALLERY && granted) {
            galleryIntent();
        } else if (requestCode == PERMISSION_ACCESS_CAMERA && granted) {
            cameraIntent();
        } else {
            // Denied requests reach here too and open nothing.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onPickedSuccessfully(ArrayList<ImageEntry> images) {
        for (ImageEntry entry : images) {
            // Paths that no longer exist are reported one by one, and the rest are still added.
            if (new File(entry.path).exists()) {
                showSelectedImage(entry.path, false);
            } else {
                showToast(entry.path + " doesn't exist");
            }
        }
    }

    @Override
    public void onCancel() {
    }
}
