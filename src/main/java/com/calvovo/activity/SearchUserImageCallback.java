/*
 * Puts a loaded bitmap on the userList image view tagged with the image key, scaled to 100 pixels
 * wide and masked by applyIconMask. Nothing happens when no view has that tag or the bitmap is
 * null.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.calvovo.util.AppUtil;
import com.calvovo.util.ImageLoader.ImageCallback;

class SearchUserImageCallback implements ImageCallback {
    final SearchUserActivity.UserAdapter adapter;

    SearchUserImageCallback(final SearchUserActivity.UserAdapter userAdapter) {
        super();
        this.adapter = userAdapter;
    }

    @Override
    public void onImageLoaded(final Bitmap bitmap, final String s) {
        final ImageView imageView = (ImageView) this.adapter.activity.userList.findViewWithTag(s);
        if (imageView != null && bitmap != null) {
            // Same integer scaling as ResourceImageCallback: 300x200 becomes 100x66.
            imageView.setImageBitmap(AppUtil.applyIconMask(this.adapter.activity.activity, Bitmap.createScaledBitmap(bitmap, 100, 100 * bitmap.getHeight() / bitmap.getWidth(), true)));
        }
    }
}
