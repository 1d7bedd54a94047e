/*
 * Image-loader callback that scales a loaded bitmap to 150 px high, keeping its aspect ratio. It
 * applies the icon mask and shows the result in the ImageView passed in at construction. A null
 * bitmap leaves the view unchanged.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.calvovo.util.AppUtil;
import com.calvovo.util.ImageLoader;

class ScaledImageCallback implements ImageLoader.ImageCallback {
    final DressupActivity activity;
    private final ImageView view;

    ScaledImageCallback(DressupActivity activity, ImageView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String tag) {
        if (bitmap != null) {
            int newHeight = 150;
            // The width uses integer math. For example, a 400x300 bitmap gives 400*150/300 = 200
            // px.
            int newWidth = bitmap.getWidth() * newHeight / bitmap.getHeight();
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
            resizedBitmap = AppUtil.applyIconMask(activity.activity, resizedBitmap);
            view.setImageBitmap(resizedBitmap);
        }
    }
}
