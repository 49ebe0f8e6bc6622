package com.vellatra.enterprise.weight.photopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Opens {@link PhotoPickerActivity}; the picked paths come back as an ArrayList&lt;String&gt;
 * extra {@link #KEY_SELECTED_PHOTOS}.
 */
public class PhotoPicker {

    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_SHOW_CAMERA = "SHOW_CAMERA";
    static final String EXTRA_SHOW_GIF = "SHOW_GIF";
    static final String EXTRA_PREVIEW_ENABLED = "PREVIEW_ENABLED";

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private final Intent mIntent = new Intent();

        /**
         * How many photos may be picked at most.
         */
        public Builder setPhotoCount(int count) {
            mIntent.putExtra(EXTRA_MAX_COUNT, count);
            return this;
        }

        /**
         * Adds a first tile that takes a photo with the camera.
         */
        public Builder setShowCamera(boolean showCamera) {
            mIntent.putExtra(EXTRA_SHOW_CAMERA, showCamera);
            return this;
        }

        public Builder setShowGif(boolean showGif) {
            mIntent.putExtra(EXTRA_SHOW_GIF, showGif);
            return this;
        }

        /**
         * Shows a picked photo large as it is ticked.
         */
        public Builder setPreviewEnabled(boolean previewEnabled) {
            mIntent.putExtra(EXTRA_PREVIEW_ENABLED, previewEnabled);
            return this;
        }

        public void start(Activity activity, int requestCode) {
            activity.startActivityForResult(
                    mIntent.setClass(activity, PhotoPickerActivity.class), requestCode);
        }

        /**
         * Starts from the fragment, so its onActivityResult gets the result.
         */
        public void start(Context context, Fragment fragment, int requestCode) {
            fragment.startActivityForResult(
                    mIntent.setClass(context, PhotoPickerActivity.class), requestCode);
        }
    }
}
