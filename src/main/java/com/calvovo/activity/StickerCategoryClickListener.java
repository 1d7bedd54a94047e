/*
 * Category tab of EditResourceActivity. A tap records its index and the name at that index, then
 * reloads the stickers.
 */
package com.calvovo.activity;

import android.view.View;

class StickerCategoryClickListener implements View.OnClickListener {
	final EditResourceActivity activity;
	private final int index;

	StickerCategoryClickListener(EditResourceActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		activity.selectedCategoryIndex = index;
		// The cast relies on stickerCategories holding strings, which is how StickerHandler fills
		// it. Both fields are set before loadStickers so that the load sees them.
		activity.selectedStickerCategory = (String) activity.stickerCategories.get(index);
		activity.loadStickers();
	}
}
