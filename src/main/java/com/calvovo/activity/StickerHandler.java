/*
 * Handler of EditResourceActivity for the sticker reply. It reads the raw body from msg.obj,
 * checks status, rebuilds the category list, picks the category to show and appends the matching
 * rows, then renders both.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;

import com.calvovo.R;
import com.calvovo.view.ToastUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the sticker categories and the stickers of the shown category (the first one while none
 * is chosen) and draws both.
 */
class StickerHandler extends Handler {
	final EditResourceActivity activity;

	StickerHandler(EditResourceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Loading is hidden first, so every path, the error returns included, ends it.
		activity.hideLoading();
		try {
			// A null body becomes empty text, which JSONObject rejects. That lands in the catch
			// and shows request_error.
			JSONObject json = new JSONObject(msg.obj == null ? "" : (String) msg.obj);
			if (!"ok".equals(json.optString("status"))) {
				ToastUtil.showToast(activity.activity, json.optString("message").equals("") ? activity.getString(R.string.request_error)
						: json.optString("message"), "error");
				return;
			}
			JSONArray cat = json.optJSONArray("cat");
			// The categories are rebuilt from cat each time. A missing cat leaves the list empty.
			activity.stickerCategories.clear();
			for (int i = 0; cat != null && i < cat.length(); i++) {
				activity.stickerCategories.add(cat.getString(i));
			}
			// Example: with no category chosen and cat [a, b], shown is a. With no category chosen
			// and no cat, shown stays empty and every row is kept.
			String shown = activity.selectedStickerCategory.equals("") && activity.stickerCategories.size() > 0
					? (String) activity.stickerCategories.get(0) : activity.selectedStickerCategory;
			for (Map<String, String> row : SearchDataHandler.rows(json.optJSONArray("data"))) {
				// A row with no cat value is kept only when shown is empty.
				if (shown.equals("") || shown.equals(row.get("cat"))) {
					activity.stickerItems.add(row);
				}
			}
			activity.renderStickerCategories();
			activity.renderStickerItems();
		} catch (JSONException e) {
			ToastUtil.showToast(activity.activity, activity.getString(R.string.request_error), "error");
		}
	}
}
