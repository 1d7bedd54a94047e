/*
 * ImageLoader callback for the avatars in the SpecialActivity list. It finds the row's ImageView
 * by the load tag, shrinks the bitmap, and passes it through AppUtil.applyIconMask before showing
 * it.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.calvovo.util.AppUtil;
import com.calvovo.util.ImageLoader;

/**
 * Puts a downloaded avatar, scaled and masked, into its list row.
 */
class SpecialAvatarSetter implements ImageLoader.ImageCallback {

    final SpecialActivity.FollowAdapter holder;

    SpecialAvatarSetter(SpecialActivity.FollowAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String tag) {
        // The row may have been recycled since the load began, so the lookup by tag can return
        // null.
        ImageView photo_image = (ImageView) holder.outer.listView.findViewWithTag(tag);

        // A missing row or a null bitmap skips the update, so a failed load leaves the old image
        // in place.
        if (photo_image != null && bitmap != null) {
            // The height rounds down in integer math: 150x101 gives 100x67.
            int new_width = 100;
            // Scales to 100 px wide and keeps the aspect ratio, e.g. 400x300 becomes 100x75.
            Bitmap new_image = Bitmap.createScaledBitmap(bitmap, new_width, bitmap.getHeight() * new_width / bitmap.getWidth(), true);
            // The mask is applied after scaling, so it works on the 100 px copy.
            photo_image.setImageBitmap(AppUtil.applyIconMask(holder.outer.activity, new_image));
        }
    }
}
