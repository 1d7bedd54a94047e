/*
 * Receives the resource's big picture for EditResourceActivity, stores it as sourceBitmap and
 * shows it in resultImageView.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;

import com.calvovo.R;
import com.calvovo.util.ImageLoader.ImageCallback;
import com.calvovo.view.ToastUtil;

// The resource's picture becomes the source every filter and the save start from.
class BigImageLoadListener implements ImageCallback {
	final EditResourceActivity activity;

	BigImageLoadListener(EditResourceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onImageLoaded(Bitmap bitmap, String tag) {
		// A failed load only shows the request error; sourceBitmap keeps its earlier value, which
		// may still be null.
		if (bitmap == null) {
			ToastUtil.showToast(activity.activity, activity.getString(R.string.request_error), "error");
			return;
		}
		activity.sourceBitmap = bitmap;
		activity.resultImageView.setImageBitmap(bitmap);
	}
}
