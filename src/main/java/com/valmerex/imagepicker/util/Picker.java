package com.valmerex.imagepicker.util;

import android.content.Context;
import android.content.Intent;

import com.valmerex.imagepicker.model.ImageEntry;
import com.valmerex.imagepicker.ui.PickerActivity;

import java.util.ArrayList;

/**
 * Opens the gallery picker. PickerActivity answers the listener kept in sPickListener.
 */
public class Picker {
    public static final String EXTRA_LIMIT = "limit";
    public static final String EXTRA_THEME = "theme";

    /**
     * The listener of the picker opened last; PickerActivity reports to it.
     */
    public static PickListener sPickListener;

    private final Builder mBuilder;

    private Picker(Builder builder) {
        mBuilder = builder;
    }

    public void startActivity() {
        // Overwritten on every start, so when two pickers are opened before either answers, only
        // the one opened last is told the result.
        sPickListener = mBuilder.mListener;
        Intent intent = new Intent(mBuilder.mContext, PickerActivity.class);
        intent.putExtra(EXTRA_LIMIT, mBuilder.mLimit);
        intent.putExtra(EXTRA_THEME, mBuilder.mThemeResId);
        mBuilder.mContext.startActivity(intent);
    }

    public interface PickListener {
        void onPickedSuccessfully(ArrayList<ImageEntry> images);

        void onCancel();
    }

    public static class Builder {
        private final Context mContext;
        private final PickListener mListener;
        private final int mThemeResId;
        /**
         * Without setLimit the picker allows a single image.
         */
        private int mLimit = 1;

        public Builder(Context context, PickListener listener, int themeResId) {
            mContext = context;
            mListener = listener;
            mThemeResId = themeResId;
        }

        /**
         * The most images that can be picked at once.
         */
        public Builder setLimit(int limit) {
            // The value goes to the intent as given, with no range check here.
            mLimit = limit;
            return this;
        }

        /*
         * The picker shows the device's photos only, with no camera of its own, which is what every
         * caller asks for with the three calls below.
         */
        public Builder disableCaptureImageFromCamera() {
            return this;
        }

        public Builder setPhotosEnabled(boolean enabled) {
            // The argument is ignored and the builder comes back unchanged, so these calls only
            // keep a chain going.
            return this;
        }

        public Builder setVideosEnabled(boolean enabled) {
            return this;
        }

        public Picker build() {
            return new Picker(this);
        }
    }
}
