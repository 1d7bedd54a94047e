/*
 * Tab click handler for the my-photo screen, with one instance per tab position. Only tab 1
 * requires login; any other tab, or tab 1 when logged in, sets filterType and then rebuilds the
 * nav bar before reloading the list.
 */
package com.calvovo.activity;

import android.view.View;

import com.calvovo.view.ToastUtil;
import java.util.Map;

class MyPhotoTabClickListener implements View.OnClickListener {
	final MyPhotoActivity activity;
	private final int position;

	MyPhotoTabClickListener(MyPhotoActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		if (position == 1 && !activity.loggedIn) {
			ToastUtil.showToast(activity.activity, "请先登录", "error");
			activity.startLogin();
		} else {
			// position must index categories, and the entry's id must be a numeric string, or
			// parseInt throws.
			activity.filterType = Integer.parseInt((String) ((Map) activity.categories
					.get(position)).get("id"));
			activity.initNavbar();
			activity.refreshList();
		}
	}
}
