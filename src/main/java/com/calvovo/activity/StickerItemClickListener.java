/*
 * Each sticker cell gets one of these with its position. A tap records that row as selected, shows
 * loading and asks ImageLoader for the row's big image.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.calvovo.R;
import com.calvovo.util.ImageLoader;
import com.calvovo.view.ToastUtil;

import java.util.Map;

// Selects a sticker, fetches its full picture and places it on the image.
class StickerItemClickListener implements View.OnClickListener {
	final EditResourceActivity activity;
	private final int index;

	StickerItemClickListener(EditResourceActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		Map item = (Map) activity.stickerItems.get(index);
		activity.selectedStickerIndex = index;
		// resplus_id must be integer text. A missing or non-numeric value makes parseInt throw
		// before loading starts.
		activity.selectedStickerId = Integer.parseInt((String) item.get("resplus_id"));
		activity.showLoading();
		// The callback ignores its tag and always hides loading, so the loader is needed only
		// until the picture arrives.
		new ImageLoader().loadImage(activity.activity, (String) item.get("big"), null, new ImageLoader.ImageCallback() {
			@Override
			public void onImageLoaded(Bitmap bitmap, String tag) {
				activity.hideLoading();
				// On a null bitmap, setStickerBitmap is not called, so the current sticker stays
				// and request_error is shown.
				if (bitmap == null) {
					ToastUtil.showToast(activity.activity, activity.getString(R.string.request_error), "error");
				} else {
					activity.setStickerBitmap(bitmap);
				}
			}
		});
	}
}
