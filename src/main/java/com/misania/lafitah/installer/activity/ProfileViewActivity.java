/*
 * Shows and edits the signed-in user's profile, talking to the server through SPAPP calls whose
 * results come back as bus events to the @Subscribe handlers. Each handler matches its event by a
 * tag or type string. Once the options menu exists, the profile is fetched and rendered in the
 * read-only view. Pressing Edit first loads the states and cities for the user's country, and only
 * a good reply opens the prefilled form. Pressing Done validates the form and uploads it, with or
 * without a photo taken by camera or picked from the gallery, and a good reply fetches the profile
 * again. Every request disables mEditMenu and shows progress, and the matching handler turns the
 * menu back on and dismisses progress.
 */
package com.misania.lafitah.installer.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;
import com.valmerex.imagepicker.model.ImageEntry;
import com.valmerex.imagepicker.util.Picker;
import com.misania.lafitah.installer.R;
import com.misania.lafitah.installer.SPAPP;
import com.misania.lafitah.installer.api.ApiFailureListener;
import com.misania.lafitah.installer.api.ApiSuccessListener;
import com.misania.lafitah.installer.model.City;
import com.misania.lafitah.installer.model.CountryModel;
import com.misania.lafitah.installer.model.State;
import com.misania.lafitah.installer.model.User;
import com.misania.lafitah.installer.utils.FileUtils;
import com.misania.lafitah.installer.utils.ImageCompressor;
import com.misania.lafitah.installer.utils.LogUtils;
import com.misania.lafitah.installer.utils.PermissionUtils;
import com.misania.lafitah.installer.utils.Utils;
import com.misania.lafitah.installer.view.custom.SpinnerAutoComplete;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Shows the stored user's profile and lets it be edited in place; one layout holds both a
 * read-only view and an edit view, switched by setUiEditable, and the options menu item acts as
 * both "Edit" and "Done".
 */
public class ProfileViewActivity extends BaseActivity implements View.OnClickListener, Picker.PickListener {

    private CircleImageView mProfilePic;
    private TextView mUserName, mUserEmail, mUserAddress;
    private ViewGroup viewEdit, viewProfile;
    /**
     * True while the edit form is shown; only setUiEditable changes it. It decides whether the
     * menu item means Edit or Done, what Back does and whether the camera icon reacts.
     */
    private boolean mEditMode = false;
    /**
     * Copy of SPAPP's current user; onCreate finishes the screen when there is none, and every
     * later method reads USER.getHeader() without a null check on USER. A good profile reply
     * replaces its header and writes it back through SPAPP.
     */
    private User USER = null;
    private final String TAG = ProfileViewActivity.class.getSimpleName();
    ImageView ivChangeProfilePhoto;
    private MenuItem mEditMenu;
    /**
     * Picked once per instance from the SDK level: READ_MEDIA_IMAGES on Android 13 (TIRAMISU) and
     * later, WRITE_EXTERNAL_STORAGE before. Both photo paths ask for it together with CAMERA.
     */
    private final String readImagePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?  Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final int REQUEST_CAMERA = 0;
    /**
     * Set by cameraIntent just before the camera app starts; onActivityResult reads the file back,
     * because the camera writes to the content URI rather than returning the image.
     */
    private Uri mCapturedImageUri;
    private File mCapturedImageFile;
    /**
     * Resized copy of the chosen photo. When it is non-null and exists, updateProfile sends a
     * multipart upload instead of a plain map. Back in edit mode clears it.
     */
    private File mProfilePicture;
    private EditText etName, etAddress, etZipCode, etPhone;
    /**
     * Each field's tag holds the chosen State or City object, and its ids are what gets uploaded.
     * validateFields rejects typed text that has no tag or whose tag name differs from the text.
     */
    private SpinnerAutoComplete actvState, actvCity;
    /**
     * Separate codes so onRequestPermissionsResult knows whether to open the gallery picker or the
     * camera after a grant.
     */
    private static final int PERMISSION_ACCESS_GALLERY = 102;
    private static final int PERMISSION_ACCESS_CAMERA = 103;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_profile_view;
    }

    @Override
    protected String getActionBarTitle() {
        return "Profile";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProfilePic = findViewById(R.id.circleImageView_profile_profilePic);
        mUserName = findViewById(R.id.textView_profile_username);
        mUserEmail = findViewById(R.id.textView_profile_userEmail);
        mUserAddress = findViewById(R.id.textView_profile_address);
        viewEdit = findViewById(R.id.view_profileEdit);
        viewProfile = findViewById(R.id.view_profileView);
        ivChangeProfilePhoto = findViewById(R.id.imageView_profileIvCamera);
        etName = findViewById(R.id.editText_profile_username);
        etAddress = findViewById(R.id.editText_profile_address);
        etZipCode = findViewById(R.id.editText_profile_zipcode);
        etPhone = findViewById(R.id.editText_profile_phone);
        actvState = findViewById(R.id.autoCompleteTextView_state);
        actvCity = findViewById(R.id.autoCompleteTextView_city);
        // Every later method depends on USER being set here, so the screen closes before any
        // listener is attached when no user is stored.
        if (SPAPP.get().getCurrentUser() == null) {
            finish();
            return;
        } else {
            USER = SPAPP.get().getCurrentUser();
        }
        ivChangeProfilePhoto.setOnClickListener(this);
    }
    /**
     * Does nothing when the stored user id is empty. Offline, it renders the stored details
     * instead. Online, the reply comes back tagged "getProfile" to onHttpGetProfileSuccess or
     * onHttpFailure. mEditMenu must already exist, which is why this is called from
     * onCreateOptionsMenu.
     */
    public void getProfile() {
        if(TextUtils.isEmpty(USER.getHeader().getUserId())) {
            return;
        }
        if (SPAPP.get().isNetworkAvailable()) {
            mEditMenu.setEnabled(false);
            showProgress();
            SPAPP.get().getProfile(USER.getHeader().getUserId());
        } else {
            showToast("No Internet Connection");
            setUserDetails();
        }
    }

    /**
     * Runs when Edit is pressed in view mode. The form only opens later, in
     * onHttpGetCountriesSuccess, so an offline device or a missing country id leaves the screen in
     * view mode with a toast.
     */
    public void getCountries() {
        if(USER.getHeader().getCountryId() == null || TextUtils.isEmpty(USER.getHeader().getCountryId())) {
            showToast("Your country can't read");
            return;
        }
        if (SPAPP.get().isNetworkAvailable()) {
            mEditMenu.setEnabled(false);
            showProgress();
            Map<String,String> data = new HashMap<>();
            data.put("country_id",USER.getHeader().getCountryId());
            SPAPP.get().getCountries(data);
        } else {
            showToast("No Internet Connection");
        }
    }

    /**
     * Builds the address text from the non-empty header parts, one per line. For example, address
     * "12 Main St", an empty city, state "Goa" and phone "555" give "12 Main St\nGoa\nPh : 555".
     * An empty address with a city present makes the text start with a newline. Ending with
     * setUiEditable(false) means every re-render also leaves edit mode. Any exception is caught
     * and ignored, and then that mode switch is skipped.
     */
    private void setUserDetails() {
        try {
            if(USER.getHeader() != null) {
                if(!TextUtils.isEmpty(USER.getHeader().getProfileurl())) {
                    // The placeholder and error drawables cover loading and failed URLs. RGB_565
                    // uses two bytes per pixel, half of what the default ARGB_8888 needs.
                    Picasso.get().load(USER.getHeader().getProfileurl()).fit().centerCrop().config(Bitmap.Config.RGB_565).placeholder(R.drawable.ic_profile_pic).error(R.drawable.ic_profile_pic).into(mProfilePic);
                } else {
                    Picasso.get().load(R.drawable.ic_profile_pic).fit().centerCrop().config(Bitmap.Config.RGB_565).into(mProfilePic);
                }
                mUserName.setText(USER.getHeader().getFirstname());
                mUserEmail.setText(USER.getHeader().getEmail());
                String address = "";
                if (USER.getHeader().getAddress() != null && !TextUtils.isEmpty(USER.getHeader().getAddress())) {
                    address += USER.getHeader().getAddress();
                }
                if (USER.getHeader().getCity() != null && !TextUtils.isEmpty(USER.getHeader().getCity())) {
                    address += "\n" + USER.getHeader().getCity();
                }
                if (USER.getHeader().getState() != null && !TextUtils.isEmpty(USER.getHeader().getState())) {
                    address += "\n" + USER.getHeader().getState();
                }
                if (USER.getHeader().getCountry() != null && !TextUtils.isEmpty(USER.getHeader().getCountry())) {
                    address += "\n" + USER.getHeader().getCountry();
                }
                if (USER.getHeader().getZipcode() != null && !TextUtils.isEmpty(USER.getHeader().getZipcode())) {
                    address += "\n" + USER.getHeader().getZipcode();
                }
                if (USER.getHeader().getPhone() != null && !TextUtils.isEmpty(USER.getHeader().getPhone())) {
                    address += "\nPh : " + USER.getHeader().getPhone();
                }
                mUserAddress.setText(address);
            }
            setUiEditable(false);
        } catch (Exception e) {

        }
    }

    /**
     * Checks run in a fixed order, and only the first failing one shows its toast. The state and
     * city checks need a tag whose name equals the typed text, ignoring case. For example, a
     * picked "Goa" with text "goa" passes, but editing the text to "Go" afterwards fails with
     * "Please select state". Phone and zip formats are decided by Utils.
     */
    private boolean validateFields() {
        boolean isValid = false;
        String name = etName.getText().toString().trim();
        String address = etAddress.getText().toString().trim();
        String zipCode = etZipCode.getText().toString().trim();
        String phoneNumber = etPhone.getText().toString().trim();
        String strState = actvState.getText().toString().trim();
        String strCity = actvCity.getText().toString().trim();
        State state = (State) actvState.getTag();
        City city = (City) actvCity.getTag();
        if (TextUtils.isEmpty(name)) {
            showToast("Please enter your name");
        }
        else if (!Utils.isValidMobile(phoneNumber)) {
            showToast("Invalid Phone number!");
        } else if (state == null || TextUtils.isEmpty(strState) || !state.getStateName().equalsIgnoreCase(strState)) {
            showToast("Please select state");
        } else if (city == null || TextUtils.isEmpty(strCity) || !city.getCityName().equalsIgnoreCase(strCity)) {
            showToast("Please select city");
        } else if(TextUtils.isEmpty(address)) {
            showToast("Please enter your address");
        } else if (!Utils.isValidZipCode(zipCode)) {
            showToast("Invalid Phone zip code!");
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Relies on validateFields having run first, because it casts the tags and reads their ids
     * without null checks. Both branches send the same eight keys. The country id always comes
     * from the stored header, because the form has no country field. The reply is tagged
     * "updateProfile".
     */
    private void updateProfile() {
        if (SPAPP.get().isNetworkAvailable()) {
            mEditMenu.setEnabled(false);
            showProgress();
            String strName = etName.getText().toString().trim();
            String strAddress = etAddress.getText().toString().trim();
            String strZipCode = etZipCode.getText().toString().trim();
            String strPhone = etPhone.getText().toString().trim();
            State state = (State) actvState.getTag();
            City city = (City) actvCity.getTag();
            // A photo chosen during this edit switches to the multipart call, where each text
            // field has to be wrapped as its own request body.
            if (mProfilePicture != null && mProfilePicture.exists()) {
                Map<String, RequestBody> data = new HashMap<>();
                data.put("user_id",getRequestBody(USER.getHeader().getUserId()));
                data.put("state_id", getRequestBody(state.getStateId()));
                data.put("country_id",getRequestBody(USER.getHeader().getCountryId()));
                data.put("city_id", getRequestBody(city.getCityId()));
                data.put("address",getRequestBody(strAddress));
                data.put("firstname", getRequestBody(strName));
                data.put("phone", getRequestBody(strPhone));
                data.put("pincode", getRequestBody(strZipCode));
                SPAPP.get().uploadProfileWithFile(data, mProfilePicture);
            } else {
                Map<String, String> data = new HashMap<>();
                data.put("user_id",USER.getHeader().getUserId());
                data.put("state_id",state.getStateId());
                data.put("country_id",USER.getHeader().getCountryId());
                data.put("city_id",city.getCityId());
                data.put("address",strAddress);
                data.put("firstname",strName);
                data.put("phone",strPhone);
                data.put("pincode",strZipCode);
                SPAPP.get().uploadProfile(data);
            }
        } else {
            showToast("No internet connection");
        }
    }

    /**
     * Wraps one text value as a multipart part body for uploadProfileWithFile.
     */
    private RequestBody getRequestBody(String text) {
        return RequestBody.create(MediaType.parse("multipart/form-data"), text);
    }

    @Subscribe
    public void onHttpGetCountriesSuccess(ApiSuccessListener<CountryModel> event) {
        // The bus routes events by runtime class, and generic types are erased, so every
        // ApiSuccessListener event reaches all three success handlers. The tag check is what keeps
        // them apart, and it comes before body() is cast.
        if (event != null && event.tag.equalsIgnoreCase("getCountries")) {
            dismissProgress();
            // getCountries turned the menu off; a refused state list turns it back on for a retry.
            mEditMenu.setEnabled(true);
            CountryModel countryModel = event.response.body();
            LogUtils.printLog("ProfileViewActivity", "onHttpGetCountriesSuccess  :  " + event);
            // setStates runs first, so the city list for the stored state is loaded. setUiEditable
            // then resets both fields to the stored names and ids, so an unchanged form passes
            // validation.
            if (countryModel != null && countryModel.getCode() == 200) {
                if(countryModel.getState() != null) {
                    setStates(countryModel.getState());
                    setUiEditable(true);
                } else {
                    showToast("States not loaded!");
                }
            } else {
                showToast("There is a problem");
            }
        }

    }

    @Subscribe
    public void onHttpGetProfileSuccess(ApiSuccessListener<User.Header> event) {
        if(event != null) {
            // Whether or not the reply is good, the details are rendered again. After a bad reply
            // this shows the old stored header and still switches to view mode.
            if (event.tag.equalsIgnoreCase("getProfile")) {
                mEditMenu.setEnabled(true);
                dismissProgress();
                User.Header response = event.response.body();
                // Only a code 200 header replaces the stored one. SPAPP.setUser makes the new
                // details available to other screens as well.
                if (response != null && response.getCode() == 200) {
                    USER.setHeader(response);
                    SPAPP.get().setUser(USER);
                } else {
                    showToast("There is a problem ,try again");
                }
                setUserDetails();
            }
        } else {
            showToast("There is a problem ,try again");
        }
    }

    @Subscribe
    public void onHttpUpdateProfileSuccess(ApiSuccessListener<JsonObject> event) {
        if(event != null) {
            if (event.tag.equalsIgnoreCase("updateProfile")) {
                mEditMenu.setEnabled(true);
                dismissProgress();
                JsonObject response = event.response.body();
                // On success the profile is fetched again, so the view shows what the server
                // stored rather than what was typed. That call disables the menu once more until
                // its own reply arrives. On failure the form stays open with the input intact so
                // the user can press Done again.
                if (!response.get("code").isJsonNull() && response.get("code").getAsInt() == 200) {
                    showToast(response.get("text").getAsString());
                    getProfile();
               } else {
                    showToast("There is a problem ,try again");
                }
            }
        } else {
            showToast("There is a problem ,try again");
        }
    }

    @Subscribe
    public void onHttpFailure(ApiFailureListener event) {
        // Failures are matched by event.type rather than tag. A failed profile load falls back to
        // the stored details, a failed state load stays in view mode, and a failed update keeps
        // the form open.
        if (event.type.equalsIgnoreCase("getCountries")) {
            dismissProgress();
            mEditMenu.setEnabled(true);
            showToast("There is a problem");
        } else if(event.type.equalsIgnoreCase("getProfile")) {
            dismissProgress();
            showToast("There is a problem");
            mEditMenu.setEnabled(true);
            setUserDetails();
        } else if(event.type.equalsIgnoreCase("updateProfile")) {
            dismissProgress();
            showToast("There is a problem");
            mEditMenu.setEnabled(true);
        }
    }

    private void setStates(List<State> states) {
        // Finds the user's stored state id in the list, ignoring case, stops at the first match,
        // and loads that state's cities so the city field has suggestions before any state is
        // picked.
        for(State state : states) {
            if(USER.getHeader().getStateId().equalsIgnoreCase(state.getStateId())) {
                actvState.setTag(state);
                if(state.getCity() != null) {
                    setCityList(state.getCity());
                }
                break;
            }
        }
        ArrayAdapter<State> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, states);
        // A threshold of 1 shows suggestions from the first typed character. The adapter shows
        // each State through its toString.
        actvState.setThreshold(1);
        actvState.setAdapter(adapter);
        actvState.setListSelection(0);
        actvState.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(
                    AdapterView<?> parent,
                    View view,
                    int pos,
                    long id) {
                // Picking a state clears the city text and tag, so a city from the previous state
                // cannot pass validation. The user has to pick a city again from the new list.
                hideSoftKeyboard();
                actvCity.setText("");
                actvCity.setTag(null);
                State state = (State) parent.getAdapter().getItem(pos);
                actvState.setTag(state);
                if(state != null && state.getCity() != null) {
                    setCityList(state.getCity());
                }
            }
        });
    }

    /**
     * Replaces the city adapter every time a state is chosen. The click listener stores the picked
     * City as the tag that validation and upload read.
     */
    private void setCityList(List<City> cities) {
        ArrayAdapter<City> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, cities);
        actvCity.setThreshold(1);
        actvCity.setAdapter(adapter);
        actvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(
                    AdapterView<?> parent,
                    View view,
                    int pos,
                    long id) {
                City city = (City) parent.getAdapter().getItem(pos);
                actvCity.setTag(city);
                hideSoftKeyboard();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        mEditMenu = menu.findItem(R.id.action_edit);
        // setUiEditable also touches mEditMenu, so it can only run after the menu item has been
        // looked up.
        setUiEditable(false);
        // Called here rather than in onCreate because it disables mEditMenu, which is null until
        // the menu has been inflated.
        getProfile();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit:
                hideSoftKeyboard();
                // The same item acts as Done in edit mode and as Edit otherwise. Edit does not
                // switch modes itself; it only starts the state request. A failed validation
                // re-enables the item so the user can try again.
                if (mEditMode) {
                    if (validateFields()) {
                        updateProfile();
                    } else {
                        mEditMenu.setEnabled(true);
                    }
                } else {
                    getCountries();
                }
                return true;
            case android.R.id.home:
                // The toolbar Up button goes through onBackPressed, so in edit mode it also just
                // leaves the form instead of closing the screen.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setUiEditable(boolean isEditable) {
        mEditMode = isEditable;
        // Re-enabling here means every path that ends by changing mode, including re-renders after
        // replies, leaves the menu usable.
        mEditMenu.setEnabled(true);
        if (isEditable) {
            viewProfile.setVisibility(View.GONE);
            viewEdit.setVisibility(View.VISIBLE);
            hideSoftKeyboard();
            mEditMenu.setTitle("Done");
            ivChangeProfilePhoto.setVisibility(View.VISIBLE);
            // The State and City built here hold only the stored id and name, with no city list.
            // They let an unchanged form pass validateFields and make updateProfile send the
            // stored ids. An empty stored name clears the tag and text, which forces a pick from
            // the list.
            State state = new State();
            state.setStateId(USER.getHeader().getStateId());
            state.setStateName(USER.getHeader().getState());
            if(state.getStateName() != null && !TextUtils.isEmpty(state.getStateName())) {
                actvState.setTag(state);
                actvState.setText(state.getStateName());
            } else {
                actvState.setTag(null);
                actvState.setText("");
            }
            City city = new City();
            city.setCityId(USER.getHeader().getCityId());
            city.setCityName(USER.getHeader().getCity());
            if(city.getCityName() != null && !TextUtils.isEmpty(city.getCityName())) {
                actvCity.setTag(city);
                actvCity.setText(city.getCityName());
            } else {
                actvCity.setTag(null);
                actvCity.setText("");
            }
            etZipCode.setText(USER.getHeader().getZipcode());
            etAddress.setText(USER.getHeader().getAddress());
            etPhone.setText(USER.getHeader().getPhone());
            etName.setText("");
            etName.append(USER.getHeader().getFirstname());
        } else {
            viewProfile.setVisibility(View.VISIBLE);
            viewEdit.setVisibility(View.GONE);
            mEditMenu.setTitle("Edit");
            // Hiding the camera icon outside edit mode, together with the mEditMode check in
            // onClick, keeps photo changes inside the form.
            ivChangeProfilePhoto.setVisibility(View.GONE);
        }
    }

    /**
     * In edit mode Back only leaves edit mode and drops the unsaved changes, a new photo too; a
     * second press closes the screen.
     */
    @Override
    public void onBackPressed() {
        if(mEditMode) {
            mProfilePicture = null;
            // The re-render reloads the picture from the profile URL, which replaces the preview
            // of a photo that was not uploaded, and it switches back to view mode.
            setUserDetails();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The gallery path asks for CAMERA as well as the image permission. When they are not yet
     * granted, the picker opens from onRequestPermissionsResult after a grant.
     */
    private void checkGalleryPermission() {
        if (PermissionUtils.hasPermission(this, new String[]{
                Manifest.permission.CAMERA,
                readImagePermission})) {
            pickImagesFromGallery();
        } else {
            PermissionUtils.requestPermissions(this, new String[]{
                    Manifest.permission.CAMERA,
                    readImagePermission}, PERMISSION_ACCESS_GALLERY);
        }
    }

    private void pickImagesFromGallery() {
        // Limited to one photo with no videos and no in-picker camera. Results come back to
        // onPickedSuccessfully or onCancel because this activity is passed as the listener.
        Picker picker = new Picker.Builder(ProfileViewActivity.this, this, R.style.AppTheme_NoActionBar)
                .setLimit(1)
                .disableCaptureImageFromCamera()
                .setPhotosEnabled(true)
                .setVideosEnabled(false)
                .build();
        picker.startActivity();
    }

    protected void hideSoftKeyboard() {
        // Needs a focused view because the keyboard is hidden by that view's window token. With
        // nothing focused, nothing happens.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onPickedSuccessfully(ArrayList<ImageEntry> images) {
        // Only the first entry is read, which matches the picker limit of 1. The image is resized
        // and saved as a new file, the picked file stays as it is, and the preview is loaded from
        // the copy. Nothing is uploaded until Done.
        ImageEntry imageEntry = images.get(0);
        if(new File(imageEntry.path).exists()) {
            Bitmap bitmap = ImageCompressor.resizeImage(imageEntry.path);
            mProfilePicture = new File(FileUtils.saveBitmapToExternalStorage(bitmap));
            Picasso.get().load(mProfilePicture).fit().centerCrop().config(Bitmap.Config.RGB_565).placeholder(R.drawable.ic_profile_pic).error(R.drawable.ic_profile_pic).into(mProfilePic);
        } else {
            showToast("Selected file doesn't exist");
        }
    }

    /**
     * Cancelling keeps whatever photo was chosen before.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageView_profileIvCamera:
                if(mEditMode) {
                    showChooseDialog();
                }
                break;
        }
    }

    private void showChooseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ProfileViewActivity.this);
        builder.setTitle("Photo");
        CharSequence[] items = new CharSequence[]{
                "Take Photo", "Choose From Gallery"
        };
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Index 0 is "Take Photo" and 1 is "Choose From Gallery", matching the items
                // array, so reordering the items means changing this test.
                if (i == 0) {
                    checkCameraPermission();
                } else {
                    checkGalleryPermission();
                }
            }
        });
        builder.show();
    }
    private void checkCameraPermission() {
        if(PermissionUtils.hasPermission(this, new String[]{
                Manifest.permission.CAMERA,
                readImagePermission})) {
            cameraIntent();
        } else {
            PermissionUtils.requestPermissions(this, new String[]{
                    Manifest.permission.CAMERA,
                    readImagePermission}, PERMISSION_ACCESS_CAMERA);
        }
    }
    private void cameraIntent() {
        // The file is named by the current time in milliseconds, such as "<millis>.jpg", inside a
        // directory that is created if missing. The FileProvider authority has to equal the
        // package name plus ".provider" for getUriForFile to succeed. Granting URI permission on
        // the intent lets the camera app write to the file.
        String directory = FileUtils.fileDirectoryGenerator("Image");
        File imageDirectory = new File(directory);
        if (!imageDirectory.exists()) {
            imageDirectory.mkdirs();
        }
        File imageFile = new File(imageDirectory, System.currentTimeMillis() + ".jpg");
        mCapturedImageFile = imageFile;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mCapturedImageUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", imageFile);
        PermissionUtils.grantUriPermission(this, intent, mCapturedImageUri);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when every
        // permission was granted. For example, {0, -1} sums to -1 and nothing opens. An empty
        // result, as when the request is interrupted, also sums to 0, which is why the length is
        // checked too. A denial does nothing and shows no message.
        int sum = 0;
        switch (requestCode) {
            case PERMISSION_ACCESS_GALLERY:
                for (int result : grantResults) {
                    sum = sum + result;
                }
                if (grantResults.length > 0
                        && sum == PackageManager.PERMISSION_GRANTED) {
                    pickImagesFromGallery();
                }
                break;
            case PERMISSION_ACCESS_CAMERA:
                for (int result : grantResults) {
                    sum = sum + result;
                }
                if (grantResults.length > 0
                        && sum == PackageManager.PERMISSION_GRANTED) {
                    cameraIntent();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful camera result is handled. A cancelled capture leaves mProfilePicture
        // and the preview as they were, even though cameraIntent already made the file path.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CAMERA) {
            // The file to read is the one made in cameraIntent (the content URI's path is not a
            // file path), and the image is then resized and saved like a gallery pick.
            Bitmap bitmap = ImageCompressor.resizeImage(mCapturedImageFile.getPath());
            mProfilePicture = new File(FileUtils.saveBitmapToExternalStorage(bitmap));
            Picasso.get().load(mProfilePicture).fit().centerCrop().config(Bitmap.Config.RGB_565).placeholder(R.drawable.ic_profile_pic).error(R.drawable.ic_profile_pic).into(mProfilePic);
        }
    }

}
