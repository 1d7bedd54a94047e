/*
 * ImageLoader calls this with the bitmap and the tag it was loaded under. The row's ImageView is
 * found by that tag in the listView of the outer activity.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.calvovo.util.ImageLoader;

/**
 * Puts a downloaded image, scaled without an icon mask, into its list row.
 */
class SpecialAlbumIconSetter implements ImageLoader.ImageCallback {

    final SpecialActivity.FollowAdapter holder;

    SpecialAlbumIconSetter(SpecialActivity.FollowAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String tag) {
        // Returns null once the tagged row is no longer in the list.
        ImageView photo_image = (ImageView)holder.outer.listView.findViewWithTag(tag);
        // A null bitmap, as from a failed load, leaves the image in the row unchanged.
        if(photo_image != null && bitmap != null) {
            // The height is integer math and rounds down: 500x333 gives 300x199.
            int new_width = 300;
            // Scales to 300 px wide and keeps the aspect ratio, e.g. 600x450 becomes 300x225.
            Bitmap new_image = Bitmap.createScaledBitmap(bitmap, new_width, bitmap.getHeight() * new_width / bitmap.getWidth(), true);
            photo_image.setImageBitmap(new_image);
        }
    }
}
