/*
 * Image-loader callback for follow-list avatars. It finds the ImageView that carries the load tag,
 * scales the bitmap to 100 px wide while keeping its aspect ratio, applies the icon mask and shows
 * the result.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.calvovo.util.AppUtil;
import com.calvovo.util.ImageLoader;

class FollowAvatarCallback implements ImageLoader.ImageCallback {
    final FollowActivity.FollowAdapter adapter;

    FollowAvatarCallback(FollowActivity.FollowAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String tag) {
        // The view is looked up by tag when the image arrives. If no view in the list carries that
        // tag now, or the bitmap is null, nothing is set.
        ImageView iconImage = (ImageView) adapter.followActivity.listView.findViewWithTag(tag);
        if (iconImage != null) {
            if (bitmap != null) {
                int newWidth = 100;
                // The height uses integer math. For example, a 300x450 bitmap gives 100*450/300 =
                // 150 px.
                int newHeight = newWidth * bitmap.getHeight() / bitmap.getWidth();
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                resizedBitmap = AppUtil.applyIconMask(this.adapter.followActivity.activity, resizedBitmap);
                iconImage.setImageBitmap(resizedBitmap);
            }
        }
    }
}
