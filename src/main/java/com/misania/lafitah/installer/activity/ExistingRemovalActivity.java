/*
 * Records sign removals for an order and submits them: each removal holds a print type, a size, a
 * rider flag, a comment and up to two before and two after photos. Photos come from the camera or
 * a gallery picker and may be compressed by size. They land in beforeFilesList or afterFilesList,
 * chosen by the static IS_BEFORE flag. Add copies the form into removals, which
 * ExistingRemovalAdapter shows, or replaces the entry being edited. Submit uploads the images one
 * at a time; each mediaUpload success event picks the next image until uploadContent posts the
 * removals with server names, and a successful post fetches order details and opens
 * OrderDetailsActivity.
 */
package com.misania.lafitah.installer.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.valmerex.imagepicker.model.ImageEntry;
import com.valmerex.imagepicker.util.Picker;
import com.misania.lafitah.installer.R;
import com.misania.lafitah.installer.SPAPP;
import com.misania.lafitah.installer.api.ApiFailureListener;
import com.misania.lafitah.installer.api.ApiSuccessListener;
import com.misania.lafitah.installer.model.ExistingRemoval;
import com.misania.lafitah.installer.model.Orders;
import com.misania.lafitah.installer.model.PrintType;
import com.misania.lafitah.installer.model.SignSize;
import com.misania.lafitah.installer.utils.Constants;
import com.misania.lafitah.installer.utils.FileUtils;
import com.misania.lafitah.installer.utils.ImageCompressor;
import com.misania.lafitah.installer.utils.LogUtils;
import com.misania.lafitah.installer.utils.PermissionUtils;
import com.misania.lafitah.installer.utils.Utils;
import com.misania.lafitah.installer.view.adapter.ExistingRemovalAdapter;
import com.misania.lafitah.installer.view.adapter.GalleryImageAdapter;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Acts as the click listener for its buttons, the image picker's listener and the removal list's
 * delete and edit listener, so those callbacks all land on the shared fields below.
 */
public class ExistingRemovalActivity extends BaseActivity implements View.OnClickListener, Picker.PickListener, ExistingRemovalAdapter.OnAddOnRemovalListener {

    /**
     * Serves both as the request code for the capture intent and as the index of "Take Photo" in
     * the choose dialog, where the tapped item index is compared against it.
     */
    private static final int REQUEST_CAMERA = 0;

    /**
     * Request codes handed to PermissionUtils.requestPermissions and told apart in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_ACCESS_CAMERA = 103;
    private static final int PERMISSION_ACCESS_GALLERY = 102;
    private static final String TAG = "ExistingRemovalActivity";
    /**
     * Caps photos per side: the before and after buttons refuse once their list holds two, and
     * galleryIntent passes the remaining slots to the picker as its limit.
     */
    private static final int MAXIMUM_IMAGE = 2;

    /**
     * Static, so it is shared by every instance of this screen; the before or after button sets it
     * before the choose dialog opens, and showSelectedImage reads it to decide which list receives
     * the image.
     */
    private static boolean IS_BEFORE = true;
    /**
     * From API 33 (TIRAMISU) up, images are read with READ_MEDIA_IMAGES, and below that
     * WRITE_EXTERNAL_STORAGE is asked for; the camera path requests it together with CAMERA, and
     * the gallery path requests it alone.
     */
    private final String readImagePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? Manifest.permission.READ_MEDIA_IMAGES
            : Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private RecyclerView rvExistingRemovalBefore, rvExistingRemovalAfter, rvExistingRemovals;
    private RadioGroup radioCategoryGroup;
    private EditText etComment;
    private Orders.Order mOrder;
    private Button btnBefore, btnAfter, btnAdd;
    private ExistingRemovalAdapter removalAdapter;
    /**
     * The same list object is handed to removalAdapter, so add, set and remove here show on screen
     * after the matching notify call.
     */
    private ArrayList<ExistingRemoval> removals;
    /**
     * A copy of removals for one submit, in which the uploaded names take the place of the files.
     */
    private ArrayList<ExistingRemoval> uploadedRemovals;
    private GalleryImageAdapter adapterExistingBeforeRemoval, adapterExistingAfterRemoval;
    private List<PrintType> printTypes;
    /**
     * The two uploaded lists gather the server names for the side of the removal being uploaded;
     * the two files lists hold local paths for the form and are the same objects the gallery
     * adapters display.
     */
    private ArrayList<String> beforeUploadedMediaList, afterUploadedMediaList, afterFilesList, beforeFilesList;
    /**
     * Set by cameraIntent just before the capture starts; the path is what onActivityResult hands
     * on, because the uri is a content uri and not a file.
     */
    private Uri mCapturedImageUri;
    private String mCapturedImagePath;
    private ArrayList<SignSize> sizes;
    private AppCompatSpinner spinnerType, spinnerSizes;
    /**
     * -1 means Add appends a new removal; any other value is the index being edited, set by
     * onAddOnRemovalEdit and reset to -1 by clearLayout.
     */
    private int editablePosition = -1;
    /**
     * Taken from the intent, passed on to OrderDetailsActivity and mapped to a numeric type in
     * getOrderDetails.
     */
    private String mOrderType;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_existing_removal;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.button_addOnRemoval_submit).setOnClickListener(this);

        spinnerType = findViewById(R.id.spinner_existingRemoval_type);
        spinnerSizes = findViewById(R.id.spinner_existingRemoval_templateSize);

        btnBefore = findViewById(R.id.button_existingRemoval_before);
        btnAfter = findViewById(R.id.button_existingRemoval_after);
        btnAdd = findViewById(R.id.button_existingRemoval_add);
        rvExistingRemovalBefore = findViewById(R.id.recyclerView_existingRemoval_before);
        rvExistingRemovalAfter = findViewById(R.id.recyclerView_existingRemoval_after);
        rvExistingRemovals = findViewById(R.id.recyclerView_existingRemoval);
        etComment = findViewById(R.id.editText_existingRemoval_comment);
        radioCategoryGroup = findViewById(R.id.radioGroup_existingRemoval);

        beforeFilesList = new ArrayList<>();
        afterFilesList = new ArrayList<>();

        // Both extras may be missing. Without sizes or printTypes the spinners get no adapter, and
        // Add stops with a message.
        mOrder = (Orders.Order) getIntent().getSerializableExtra("data");
        mOrderType = getIntent().getStringExtra("orderType");

        if (mOrder != null && mOrder.getSignSizes() != null)
            sizes = mOrder.getSignSizes();

        if (mOrder != null && mOrder.getPrintTypes() != null) printTypes = mOrder.getPrintTypes();

        btnBefore.setOnClickListener(this);
        btnAfter.setOnClickListener(this);
        btnAdd.setOnClickListener(this);

        // This runs after sizes and printTypes are read, because setTypeAdapter and setSizeAdapter
        // return early when their list is still null.
        setUpRemovalRecyclerView();
        setUpBeforeRecyclerView();
        setUpAfterRecyclerView();
        setTypeAdapter();
        setSizeAdapter();

        // Starts on the without-rider option, so a removal is stored with rider "0" unless the
        // user changes it.
        radioCategoryGroup.check(R.id.radioButton_withOutRider);
    }

    private void setUpRemovalRecyclerView() {
        removals = new ArrayList<>();
        removalAdapter = new ExistingRemovalAdapter(removals, this, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setAutoMeasureEnabled(true);
        rvExistingRemovals.setLayoutManager(layoutManager);
        rvExistingRemovals.setAdapter(removalAdapter);
    }

    private void setUpBeforeRecyclerView() {
        beforeFilesList = new ArrayList<>();
        // The remove callback takes the position the adapter reports; removing from
        // beforeFilesList also frees a slot that the before button and galleryIntent count.
        adapterExistingBeforeRemoval = new GalleryImageAdapter(beforeFilesList, this, Constants.ImageAdapterType.TYPE_ITEM_FILE, position -> {
            beforeFilesList.remove(position);
            adapterExistingBeforeRemoval.notifyItemRemoved(position);
        });
        // Two columns, so with MAXIMUM_IMAGE at 2 both images of a side fit on one row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        rvExistingRemovalBefore.setLayoutManager(layoutManager);
        rvExistingRemovalBefore.setAdapter(adapterExistingBeforeRemoval);
    }

    private void setUpAfterRecyclerView() {
        afterFilesList = new ArrayList<>();
        adapterExistingAfterRemoval = new GalleryImageAdapter(afterFilesList, this, Constants.ImageAdapterType.TYPE_ITEM_FILE, position -> {
            afterFilesList.remove(position);
            adapterExistingAfterRemoval.notifyItemRemoved(position);
        });
        LinearLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setAutoMeasureEnabled(true);
        rvExistingRemovalAfter.setLayoutManager(layoutManager);
        rvExistingRemovalAfter.setAdapter(adapterExistingAfterRemoval);
    }

    @Override
    public void onClick(View v) {
        // Every button press first closes any keyboard opened by the comment field.
        hideSoftKeyboard();

        switch (v.getId()) {

            case R.id.button_existingRemoval_add:

                // Checks run in this order: comment, before image, after image, then type and
                // size; the first one that fails shows its toast and leaves the form as it is.
                String comments = etComment.getText().toString().trim();
                if (TextUtils.isEmpty(comments)) {
                    showToast("Please enter your comment");
                    break;
                }

                if (beforeFilesList == null || beforeFilesList.isEmpty()) {
                    showToast("Please attach Before  removal image");
                    break;
                }
                if (afterFilesList == null || afterFilesList.isEmpty()) {
                    showToast("Please attach After  removal image");
                    break;
                }

                ExistingRemoval value = new ExistingRemoval();
                // A spinner without an adapter has no selection, and then nothing is added.
                SignSize sizeSelectedItem = (SignSize) spinnerSizes.getSelectedItem();
                PrintType typeSelectedItem = (PrintType) spinnerType.getSelectedItem();
                if (sizeSelectedItem == null || typeSelectedItem == null) {
                    showToast("Please select type and size");
                    break;
                }
                value.setType(typeSelectedItem.getTitle());
                value.setTypeId(typeSelectedItem.getPrintType());
                value.setSizeId(sizeSelectedItem.getSizeId());
                value.setSize(sizeSelectedItem.getSize());

                value.setComment(comments);
                // The rider choice is stored as the string "1" or "0", which onAddOnRemovalEdit
                // later compares to restore the radio button.
                value.setIsRider(radioCategoryGroup.getCheckedRadioButtonId() == R.id.radioButton_withRider ? "1" : "0");
                // New lists are stored, not the form lists themselves, so clearLayout clearing
                // beforeFilesList and afterFilesList does not empty the removal just saved.
                value.setBeforeExistingImages(new ArrayList<>(beforeFilesList));
                value.setAfterExistingImages(new ArrayList<>(afterFilesList));

                // Appends in add mode or replaces the edited entry in place; the adapter is
                // refreshed by the notifyDataSetChanged in clearLayout.
                if (editablePosition == -1) {
                    removals.add(value);
                } else {
                    removals.set(editablePosition, value);
                }

                clearLayout();
                break;
            case R.id.button_existingRemoval_before:
                // The side is fixed before the dialog, because images come back later through
                // onActivityResult or onPickedSuccessfully with no side attached.
                IS_BEFORE = true;
                if (beforeFilesList.size() < MAXIMUM_IMAGE) {
                    showChooseDialog();
                } else {
                    showToast("You can't select more image");
                }
                break;
            case R.id.button_existingRemoval_after:
                IS_BEFORE = false;
                if (afterFilesList.size() < MAXIMUM_IMAGE) {
                    showChooseDialog();
                } else {
                    showToast("You can't select more image");
                }
                break;

            case R.id.button_addOnRemoval_submit:
                // While an entry is being edited, submit only leaves edit mode and uploads
                // nothing.
                if (editablePosition != -1) {
                    clearLayout();
                } else if (removals == null || removals.isEmpty() || removals.get(0).getBeforeExistingImages().isEmpty() || removals.get(0).getAfterExistingImages().isEmpty()) {
                    showToast("Please Add Removal");
                } else {
                    uploadImages();
                }
                break;
        }
    }

    private void setTypeAdapter() {
        if (printTypes == null) return;
        ArrayAdapter<PrintType> typeAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_selection, printTypes);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerType.setAdapter(typeAdapter);

        // The listener does nothing; the chosen item is read with getSelectedItem only when Add is
        // pressed.
        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setSizeAdapter() {
        if (sizes == null) return;
        ArrayAdapter<SignSize> sizeAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_selection, sizes);
        sizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSizes.setAdapter(sizeAdapter);
        spinnerSizes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Resets both name buffers and copies the removals so that a retry starts clean, then uploads
     * the first before image of the first removal.
     */
    private void uploadImages() {
        // Offline, the user gets a toast and no progress indicator is shown.
        if (!SPAPP.get().isNetworkAvailable()) {
            showToast("No internet connection");
            return;
        }
        showProgress();
        // The name buffers are created on the first submit and reused on later ones.
        if (beforeUploadedMediaList == null) {
            beforeUploadedMediaList = new ArrayList<>();
        }
        if (afterUploadedMediaList == null) {
            afterUploadedMediaList = new ArrayList<>();
        }
        beforeUploadedMediaList.clear();
        afterUploadedMediaList.clear();
        Gson gson = new Gson();
        // Serialising removals and parsing the JSON back builds new objects and lists, so
        // replacing image lists on uploadedRemovals leaves the local paths in removals untouched.
        uploadedRemovals = gson.fromJson(gson.toJson(removals), new TypeToken<ArrayList<ExistingRemoval>>() {}.getType());

        uploadSelectedImage(true, 0, 0);
    }

    /**
     * isBefore picks the side, typePosition is the image index within that side, and position is
     * the removal index; the path is always read from removals, which keeps the local files.
     */
    private void uploadSelectedImage(boolean isBefore, int typePosition, int position) {
        Log.d("here", "uploadSelectedImage");
        String path = null;
        // An index past the end of either list lands here: it is logged and no request is sent, so
        // no event arrives to continue the chain.
        try {
            path = isBefore
                    ? removals.get(position).getBeforeExistingImages().get(typePosition)
                    : removals.get(position).getAfterExistingImages().get(typePosition);
        } catch (Exception e) {
            LogUtils.printLog(TAG, "uploadSelectedImage : " + e.getMessage());
            return;
        }

        // A null or empty path also returns without a request.
        if (path == null || TextUtils.isEmpty(path)) return;
        File file = new File(path);

        // create part for file (photo, video, ...)
        MultipartBody.Part body = MultipartBody.Part.createFormData("media_file", path, RequestBody.create(MediaType.parse(Utils.getFileMimeType(file)), file));
        // isBefore, typePosition and position travel with the request and come back on the success
        // event as response.isBefore, response.typePosition and response.position, which is how
        // the handler knows where the chain stands.
        SPAPP.get().mediaUpload(body, isBefore, typePosition, position);
    }

    /**
     * Drives the upload chain, one request per image. With two removals that each hold one before
     * and one after image, the requests run (before,0,0), (after,0,0), (before,0,1), (after,0,1):
     * each reply makes the name count equal the image count, so that side's names are swapped into
     * uploadedRemovals, and after the last one removals.size() is not greater than 2, so
     * uploadContent posts everything.
     */
    @Subscribe
    public void onHttpImageUpload(ApiSuccessListener<JsonObject> response) {
        Log.d("here", "onHttpImageUpload");
        // Every ApiSuccessListener event reaches each subscriber here, and the tag selects this
        // handler's replies.
        if (response.tag.equals("mediaUpload")) {
            // With a null body none of the branches below run.
            JsonObject responseResult = response.response.body();
            int beforeImageFileSize, afterImageFileSize;
            if (responseResult != null) {
                if (responseResult.get("code").getAsInt() == 200) {
                    // Image counts come from removals at the replied position, with a null list
                    // counted as 0.
                    beforeImageFileSize = removals.get(response.position).getBeforeExistingImages() == null
                            ? 0
                            : removals.get(response.position).getBeforeExistingImages().size();
                    afterImageFileSize = removals.get(response.position).getAfterExistingImages() == null
                            ? 0
                            : removals.get(response.position).getAfterExistingImages().size();
                    // Each reply adds one name, and the handler compares the count of names
                    // against the count of images for the side to choose the next step.
                    if (response.isBefore) {
                        beforeUploadedMediaList.add(responseResult.get("media_file").getAsString());
                        afterUploadedMediaList.clear();
                        // Fewer names than images: for example, with two before images, the first
                        // reply leaves one name and typePosition is 0, so 2 > 1 selects before
                        // image 1 of the same removal.
                        if (beforeImageFileSize > beforeUploadedMediaList.size()) {
                            if (beforeImageFileSize > response.typePosition + 1) {
                                uploadSelectedImage(true, response.typePosition + 1, response.position);
                            } else if (afterImageFileSize != 0) {
                                uploadSelectedImage(false, 0, response.position);
                            } else if (removals.size() > response.position + 1 && !removals.get(response.position + 1).getBeforeExistingImages().isEmpty()) {
                                beforeUploadedMediaList.clear();
                                uploadSelectedImage(true, 0, response.position + 1);
                            } else {
                                uploadContent();
                            }
                        } else if (beforeImageFileSize == beforeUploadedMediaList.size()) {
                            // Once every before image of this removal has a server name, the copy's
                            // file paths are swapped for the returned media_file values. Those
                            // values are what gson later serialises in uploadContent; removals keeps
                            // the files for another submit.
                            uploadedRemovals.get(response.position).setBeforeExistingImages(new ArrayList<>(beforeUploadedMediaList));
                            beforeUploadedMediaList.clear();
                            // After the swap the chain moves to this removal's after images from
                            // index 0; if there are none, it moves to the next removal's before
                            // images, then that removal's after images, and otherwise sends the
                            // content.
                            if (afterImageFileSize != 0) {
                                uploadSelectedImage(false, 0, response.position);
                            } else if (removals.size() > response.position + 1 && !removals.get(response.position + 1).getBeforeExistingImages().isEmpty()) {
                                uploadSelectedImage(true, 0, response.position + 1);
                            } else if (removals.size() > response.position + 1 && !removals.get(response.position + 1).getAfterExistingImages().isEmpty()) {
                                uploadSelectedImage(false, 0, response.position + 1);
                            } else {
                                uploadContent();
                            }
                        } else {
                            if (afterImageFileSize != 0) {
                                uploadSelectedImage(false, 0, response.position);
                            } else if (removals.size() > response.position + 1 && !removals.get(response.position + 1).getBeforeExistingImages().isEmpty()) {
                                beforeUploadedMediaList.clear();
                                uploadSelectedImage(true, 0, response.position + 1);
                            } else {
                                uploadContent();
                            }
                        }
                    } else {
                        // The before buffer is cleared because the before side of this removal is
                        // finished once after images are being sent.
                        afterUploadedMediaList.add(responseResult.get("media_file").getAsString());
                        beforeUploadedMediaList.clear();
                        // More after images remain: send the next one, or go on to the next
                        // removal's first before image, or send the content when this was the last
                        // removal.
                        if (afterImageFileSize > afterUploadedMediaList.size()) {

                            if (afterImageFileSize > response.typePosition + 1) {
                                uploadSelectedImage(false, response.typePosition + 1, response.position);
                            } else if (removals.size() > response.position + 1) {
                                uploadSelectedImage(true, 0, response.position + 1);
                            } else {
                                uploadContent();
                            }
                        } else if (afterImageFileSize == afterUploadedMediaList.size()) {
                            // Same swap as for the before side: the copy's local paths become the
                            // uploaded names.
                            uploadedRemovals.get(response.position).setAfterExistingImages(new ArrayList<>(afterUploadedMediaList));
                            afterUploadedMediaList.clear();
                            // When the after side is finished the chain goes on to the next
                            // removal, first its before images and then its after images; past the
                            // last removal the content is sent.
                            if (removals.size() > response.position + 1 && !removals.get(response.position + 1).getBeforeExistingImages().isEmpty()) {
                                uploadSelectedImage(true, 0, response.position + 1);
                            } else if (removals.size() > response.position + 1 && !removals.get(response.position + 1).getAfterExistingImages().isEmpty()) {
                                uploadSelectedImage(false, 0, response.position + 1);
                            } else {
                                uploadContent();
                            }
                        } else {
                            // More after names than images: the chain skips the swap and moves on
                            // in the same order as the equal case.
                            if (removals.size() > response.position + 1 && !removals.get(response.position + 1).getBeforeExistingImages().isEmpty()) {
                                uploadSelectedImage(true, 0, response.position + 1);
                            } else if (removals.size() > response.position + 1 && !removals.get(response.position + 1).getAfterExistingImages().isEmpty()) {
                                afterUploadedMediaList.clear();
                                uploadSelectedImage(false, 0, response.position + 1);
                            } else {
                                uploadContent();
                            }
                        }
                    }
                } else {
                    // A non-200 code ends the chain here with the server's text.
                    dismissProgress();
                    showToast(responseResult.get("text").getAsString());
                }
            }
        }
    }

    private void uploadContent() {
        // This Gson writes only fields marked with @Expose, so the removals JSON holds just those
        // fields of each entry.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        Map<String, String> options = new HashMap<>();
        // The order id comes from the order passed in the intent under "data".
        options.put("order_id", mOrder.getOrderId());
        options.put("version_info", "android " + Utils.getAppVersion());

        // uploadedRemovals is null only when uploadImages has never run, and then the removals key
        // is left out.
        if (uploadedRemovals != null) options.put("removals", gson.toJson(uploadedRemovals));

        LogUtils.printLog(TAG, "uploadContent options : " + options);
        // The reply arrives as an event tagged addOnRemovalRequest and is handled in
        // onHttpRemovalComplete.
        SPAPP.get().addOnRemovalRequest(options);
    }

    @Subscribe
    public void onHttpRemovalComplete(ApiSuccessListener<JsonObject> response) {
        if (response.tag.equalsIgnoreCase("addOnRemovalRequest")) {
            JsonObject result = response.response.body();
            if (result != null) {
                // The server's text is shown for every reply, successful or not.
                showToast(result.get("text").getAsString());
                if (result.get("code").getAsInt() == 200) {
                    // On success any orders screen still open is finished, and the progress
                    // indicator stays up while the order details are fetched.
                    if (OrdersActivity.getInstance() != null) OrdersActivity.getInstance().finish();
                    getOrderDetails();
                } else {
                    dismissProgress();
                }
            }
        }
    }

    @Subscribe
    public void onHttpOrderDetailsSuccess(ApiSuccessListener<JsonObject> response) {
        if (response != null && response.tag.equalsIgnoreCase("order_details")) {
            JsonObject responseResult = response.response.body();
            if (responseResult.get("code").getAsInt() == 200) {
                // notification_count is optional; the push count is updated only when the key is
                // present and not JSON null.
                JsonElement element = responseResult.get("notification_count");
                if (element != null && !element.isJsonNull()) {
                    int count = responseResult.get("notification_count").getAsInt();
                    SPAPP.get().updatePushCount(count);
                }
                Gson gson = new Gson();
                // The whole response body is parsed as an Order and handed to the details screen,
                // marked "Completed", together with the original order type.
                Orders.Order order = gson.fromJson(responseResult.toString(), Orders.Order.class);
                LogUtils.printLog(TAG, "onHttpOrderDetailsSuccess order  " + gson.toJson(order));
                Intent intent = new Intent(ExistingRemovalActivity.this, OrderDetailsActivity.class);
                intent.putExtra("data", order);
                intent.putExtra("statusType", "Completed");
                intent.putExtra("orderType", mOrderType);
                dismissProgress();
                startActivity(intent);
                // This screen finishes, so Back from the details screen does not return here.
                finish();
            } else {
                dismissProgress();
                showToast(responseResult.get("text").getAsString());
            }
        }
    }

    @Subscribe
    public void onHttpFailure(ApiFailureListener response) {
        // A failure on any upload step or on the final submit ends the whole flow, and the user
        // has to press submit again. uploadImages clears the buffers and copies the removals
        // again before restarting, so the picked files are sent again.
        if (response.type.equalsIgnoreCase("addOnRemovalRequest") || response.type.equals("mediaUpload")) {
            dismissProgress();
            showToast(getString(R.string.error_api_call));
        } else if (response.type.equalsIgnoreCase("order_details")) {
            dismissProgress();
            showToast("There is a problem");
            onBackPressed();
        }
    }

    @Override
    protected String getActionBarTitle() {
        return "Existing Sign Removal";
    }

    /**
     * Nothing happens on cancel, and the image lists stay as they were.
     */
    @Override
    public void onCancel() {

    }

    private void showChooseDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Photo");
        alert.setItems(new CharSequence[]{"Take Photo", "Choose From Gallery"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Item 0 is "Take Photo", the same value as REQUEST_CAMERA; any other item opens
                // the gallery path.
                if (which == REQUEST_CAMERA) {
                    checkCameraPermission();
                } else {
                    checkGalleryPermission();
                }
            }
        });
        alert.show();
    }

    private void checkCameraPermission() {
        // Capture needs both the camera permission and image access, and cameraIntent runs only
        // when PermissionUtils reports both are granted.
        String[] permissions = {
                Manifest.permission.CAMERA,
                readImagePermission
        };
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

        // Each photo gets a new file named by the current time in milliseconds, inside an image
        // directory that is created if it does not exist.
        String directory = FileUtils.fileDirectoryGenerator("Image");

        File imageDirectory = new File(directory);
        if (!imageDirectory.exists()) {
            imageDirectory.mkdirs();
        }
        File file = new File(imageDirectory, System.currentTimeMillis() + ".jpg");

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // FileProvider needs an authority that matches a provider declared in the manifest, which
        // here is the package name plus ".provider".
        mCapturedImageUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        mCapturedImagePath = file.getAbsolutePath();

        // The camera app must be allowed to write to the uri, or it cannot save the photo into the
        // file.
        PermissionUtils.grantUriPermission(this, cameraIntent, mCapturedImageUri);

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageUri);
        startActivityForResult(cameraIntent, REQUEST_CAMERA);

    }

    private void galleryIntent() {
        // The limit is the number of free slots on the current side: with one after image already
        // attached and IS_BEFORE false, 2 - 1 lets the picker return one image.
        int size = MAXIMUM_IMAGE - (IS_BEFORE ? beforeFilesList.size() : afterFilesList.size());
        Picker picker = new Picker.Builder(this, this, R.style.AppTheme_NoActionBar).setLimit(size).disableCaptureImageFromCamera().setPhotosEnabled(true).setVideosEnabled(false).build();
        picker.startActivity();
    }

    /**
     * Chooses a compression factor from the file size in megabytes: above 30 uses 3.5, above 15
     * uses 3.0, above 10 uses 2.2, above 5 uses 1.7 and above 3 uses 1.2. A 12 MB file therefore
     * gets 2.2, and a file of 3 MB or less keeps its absolute path.
     */
    private void showSelectedImage(String imagePath, boolean isCamera) {
        try {
            File imageFile = new File(imagePath);
            double imageSize = FileUtils.getFileSizeMegaBytes(imageFile);
            if (imageSize > 30) {
                imagePath = ImageCompressor.compressImageHigh(imagePath, isCamera, 3.5f);
            } else if (imageSize > 15) {
                imagePath = ImageCompressor.compressImageHigh(imagePath, isCamera, 3.0f);
            } else if (imageSize > 10) {
                imagePath = ImageCompressor.compressImageHigh(imagePath, isCamera, 2.2f);
            } else if (imageSize > 5) {
                imagePath = ImageCompressor.compressImageHigh(imagePath, isCamera, 1.7f);
            } else if (imageSize > 3) {
                imagePath = ImageCompressor.compressImageHigh(imagePath, isCamera, 1.2f);
            } else {
                imagePath = imageFile.getAbsolutePath();
            }
        } catch (Exception e) {
            // keep the original path if compression fails
        }
        // The side is still the one set by the last before or after button press, and the whole
        // grid is refreshed.
        if (IS_BEFORE) {
            beforeFilesList.add(imagePath);
            adapterExistingBeforeRemoval.notifyDataSetChanged();
        } else {
            afterFilesList.add(imagePath);
            adapterExistingAfterRemoval.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera writes to mCapturedImageUri, a content uri; the file behind it is
        // mCapturedImagePath.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CAMERA) {
            // A cancelled capture returns a result other than RESULT_OK, so nothing is added.
            showSelectedImage(mCapturedImagePath, true);
            mCapturedImageUri = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_ACCESS_GALLERY:
                // The gallery needs only the single permission it asked for, so only the first
                // result is checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    galleryIntent();
                }
                break;
            case PERMISSION_ACCESS_CAMERA:
                // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when
                // every result is granted; one grant and one denial sum to -1 and the camera is
                // not opened.
                int permissionResult = 0;
                for (int result : grantResults) {
                    permissionResult += result;
                }
                if (grantResults.length > 0 && permissionResult == PackageManager.PERMISSION_GRANTED) {
                    cameraIntent();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onPickedSuccessfully(ArrayList<ImageEntry> images) {
        // Each picked entry is checked for a file at its path; missing ones get a toast, and the
        // rest are added to the current side one by one.
        for (ImageEntry entry : images) {
            if (new File(entry.path).exists()) {
                showSelectedImage(entry.path, false);
            } else {
                showToast(entry.path + " doesn't exist");
            }
        }
    }

    protected void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onAddOnRemovalDelete(int position) {
        // An out-of-range position is caught and logged, and the list is left unchanged.
        try {
            if (!removals.isEmpty()) {
                removals.remove(position);
                removalAdapter.notifyItemRemoved(position);
            }
        } catch (IndexOutOfBoundsException e) {
            LogUtils.printLog(TAG, "onAddOnRemovalDelete exception :  " + e.getLocalizedMessage());
        }
    }

    @Override
    public void onAddOnRemovalEdit(ExistingRemoval removal, int position) {
        // Setting the index first turns the next Add into a replace. The loops select the size and
        // type whose text matches ignoring case, the last match wins, and with no match the
        // spinner keeps its current selection.
        editablePosition = position;
        for (int i = 0; i < sizes.size(); i++) {
            if (removal.getSize() != null && removal.getSize().equalsIgnoreCase(sizes.get(i).getSize())) {
                spinnerSizes.setSelection(i, true);
            }
        }
        for (int i = 0; i < printTypes.size(); i++) {
            if (removal.getType() != null && removal.getType().equalsIgnoreCase(printTypes.get(i).getTitle())) {
                spinnerType.setSelection(i, true);
            }
        }
        radioCategoryGroup.check(removal.getIsRider().equals("1") ? R.id.radioButton_withRider : R.id.radioButton_withOutRider);

        // The comment field is cleared and then filled with the stored comment, or left empty if
        // there is none.
        etComment.setText("");
        etComment.append(removal.getComment() != null ? removal.getComment() : "");

        // The form lists are cleared and refilled in place, because the gallery adapters hold
        // these exact list objects; the stored entry keeps its own lists, since Add copied them.
        beforeFilesList.clear();
        afterFilesList.clear();
        beforeFilesList.addAll(removal.getBeforeExistingImages());
        afterFilesList.addAll(removal.getAfterExistingImages());
        adapterExistingBeforeRemoval.notifyDataSetChanged();
        adapterExistingAfterRemoval.notifyDataSetChanged();
        // The label shows Update while editing; clearLayout sets it back to Add.
        btnAdd.setText("Update");
    }

    /**
     * Returns the form to add mode: it empties the image lists and the comment, moves both
     * spinners to their first item and refreshes all three lists.
     */
    private void clearLayout() {
        btnAdd.setText("Add");
        editablePosition = -1;
        beforeFilesList.clear();
        afterFilesList.clear();
        etComment.setText("");
        spinnerSizes.setSelection(0);
        spinnerType.setSelection(0);
        removalAdapter.clearEditable();
        adapterExistingBeforeRemoval.notifyDataSetChanged();
        adapterExistingAfterRemoval.notifyDataSetChanged();
        removalAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode, and only leaves the screen when no entry is being edited.
        if (editablePosition != -1) {
            clearLayout();
        } else {
            super.onBackPressed();
        }
    }

    private void getOrderDetails() {
        showProgress();
        // The order type maps to a request code: "reskin" gives "3", "get" gives "1", and any
        // other value keeps "2".
        String type = "2";
        switch (mOrderType) {
            case "reskin":
                type = "3";
                break;
            case "get":
                type = "1";
                break;
        }
        Map<String, String> options = new HashMap<>();
        options.put("user_id", SPAPP.get().getCurrentUser().getHeader().getUserId());
        options.put("order_id", mOrder.getOrderId());
        options.put("type", type);
        options.put("is_notification", "1");
        // The reply arrives as an event tagged order_details, handled by onHttpOrderDetailsSuccess
        // or, on failure, by onHttpFailure.
        SPAPP.get().orderDetails(options, 0);
    }
}
