/*
 * Tab button of EditResourceActivity that always passes the fixed name sticker to switchTab.
 */
package com.calvovo.activity;

import android.view.View;

class StickerTabClickListener implements View.OnClickListener {
	final EditResourceActivity activity;

	StickerTabClickListener(EditResourceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.switchTab("sticker");
	}
}
