package com.vellatra.enterprise.weight.photopicker;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * Opens {@link PhotoPagerActivity}; the photos left come back in "SELECTED_PHOTOS".
 */
public class PhotoPreview {

    static final String EXTRA_PHOTOS = "PHOTOS";
    static final String EXTRA_CURRENT_ITEM = "CURRENT_ITEM";
    static final String EXTRA_SHOW_DELETE = "SHOW_DELETE";

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private final Intent mIntent = new Intent();

        public Builder setPhotos(ArrayList<String> photos) {
            // A copy, so the caller's list is never changed by the preview.
            mIntent.putStringArrayListExtra(EXTRA_PHOTOS, new ArrayList<>(photos));
            return this;
        }

        public Builder setCurrentItem(int currentItem) {
            mIntent.putExtra(EXTRA_CURRENT_ITEM, currentItem);
            return this;
        }

        /**
         * Offers a toolbar action that removes the current photo.
         */
        public Builder setShowDeleteButton(boolean showDeleteButton) {
            mIntent.putExtra(EXTRA_SHOW_DELETE, showDeleteButton);
            return this;
        }

        public void start(Context context, Fragment fragment, int requestCode) {
            fragment.startActivityForResult(
                    mIntent.setClass(context, PhotoPagerActivity.class), requestCode);
        }
    }
}
