/*
 * Sets a loaded bitmap on the list's image view tagged with the image key, scaled to 100 pixels
 * wide and masked by applyIconMask.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.calvovo.util.AppUtil;
import com.calvovo.util.ImageLoader.ImageCallback;

class ResourceImageCallback implements ImageCallback {
    final ResourceFragment.ResourceAdapter holder;

    ResourceImageCallback(final ResourceFragment.ResourceAdapter resourceAdapter) {
        super();
        this.holder = resourceAdapter;
    }

    @Override
    public void onImageLoaded(final Bitmap bitmap, final String s) {
        final ImageView imageView = (ImageView) this.holder.fragment.mListView.findViewWithTag(s);
        if (imageView != null && bitmap != null) {
            // Height keeps the aspect ratio with integer math: 200x300 becomes 100x150, and
            // 300x200 becomes 100x66.
            imageView.setImageBitmap(AppUtil.applyIconMask(this.holder.fragment.activity, Bitmap.createScaledBitmap(bitmap, 100, 100 * bitmap.getHeight() / bitmap.getWidth(), true)));
        }
    }
}
