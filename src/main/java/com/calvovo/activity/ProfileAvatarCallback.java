/*
 * Scales a loaded avatar to 200 pixels wide and shows a masked copy in the icon view. It saves the
 * unmasked scaled copy to the icon path.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;

import com.calvovo.util.AppUtil;
import com.calvovo.util.BitmapUtil;
import com.calvovo.util.ImageLoader;

class ProfileAvatarCallback implements ImageLoader.ImageCallback {
    final ProfileFragment fragment;

    ProfileAvatarCallback(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String url) {
        if (bitmap != null) {
            int resizeWidth = 200;
            // Keeps the aspect ratio: a 400x600 source becomes 200x300. Integer division drops any
            // fraction.
            int resizeHeight = bitmap.getHeight() * 200 / bitmap.getWidth();
            Bitmap resizeBitmap = Bitmap.createScaledBitmap(bitmap, resizeWidth, resizeHeight, true);

            Bitmap maskBitmap = AppUtil.applyIconMask(fragment.activity, resizeBitmap);

            fragment.iconView.setImageBitmap(maskBitmap);

            BitmapUtil.saveBitmap(resizeBitmap, fragment.iconPath);

        }
    }
}
