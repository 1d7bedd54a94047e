/*
 * Receives an icon downloaded for a row of AlbumActivity's list, finds that row's icon view
 * through the tag AlbumAdapter gave it, and shows a 100 px wide copy run through
 * AppUtil.applyIconMask.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.calvovo.util.AppUtil;
import com.calvovo.util.ImageLoader;

/**
 * Puts a downloaded album image, scaled and masked, into its list row.
 */
class AlbumAvatarSetter implements ImageLoader.ImageCallback {

    /**
     * The adapter is kept only to reach the activity through its outer field.
     */
    final AlbumActivity.AlbumAdapter holder;

    AlbumAvatarSetter(AlbumActivity.AlbumAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String tag) {
        // The row may have been recycled, so the lookup by tag can return null.
        ImageView photo_image = (ImageView) holder.outer.listView.findViewWithTag(tag);

        if (photo_image != null && bitmap != null) {
            int new_width = 100;
            // Scales to 100 px wide and keeps the aspect ratio, e.g. 200x300 becomes 100x150.
            Bitmap new_image = Bitmap.createScaledBitmap(bitmap, new_width, bitmap.getHeight() * new_width / bitmap.getWidth(), true);
            // The mask is applied to the scaled copy, not to the downloaded bitmap.
            photo_image.setImageBitmap(AppUtil.applyIconMask(holder.outer.activity, new_image));
        }
    }
}
