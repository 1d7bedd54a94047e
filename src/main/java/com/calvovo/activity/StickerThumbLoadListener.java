/*
 * ImageLoader callback built with the position of a sticker. The parity of that position picks
 * which of the two layouts holds its cell.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.calvovo.util.ImageLoader.ImageCallback;

// Puts a sticker's thumbnail on the view tagged with the key it was loaded under, in either row.
class StickerThumbLoadListener implements ImageCallback {
	final EditResourceActivity activity;
	private final int index;

	StickerThumbLoadListener(EditResourceActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onImageLoaded(Bitmap bitmap, String tag) {
		// Even positions look in stickerListLayout and odd ones in stickerListLayout2: index 4
		// goes to the first and index 5 to the second.
		View view = (index % 2 == 0 ? activity.stickerListLayout : activity.stickerListLayout2).findViewWithTag(tag);
		// A missing view or a null bitmap leaves the cell as it is.
		if (view != null && bitmap != null) {
			((ImageView) view).setImageBitmap(bitmap);
		}
	}
}
