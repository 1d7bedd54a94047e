/*
 * Shows a loaded background bitmap in the profile header and saves it to the space picture path.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;

import com.calvovo.util.BitmapUtil;
import com.calvovo.util.ImageLoader;

class ProfileBackgroundCallback implements ImageLoader.ImageCallback {
    final ProfileFragment fragment;

    ProfileBackgroundCallback(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String url) {
        if (bitmap != null) {
            fragment.headerView.setImageBitmap(bitmap);
            // Saved only after a non-null load, so a failed load leaves the stored file untouched.
            BitmapUtil.saveBitmap(bitmap, fragment.spacePicturePath);
        }
    }
}
