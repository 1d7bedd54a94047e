/*
 * Tab click handler for the request screen. Unlike the my-photo tabs, every tab here needs login:
 * a logged-in click sets status from the tab's category id, then rebuilds the nav bar and reloads.
 */
package com.calvovo.activity;

import android.view.View;

import com.calvovo.view.ToastUtil;
import java.util.Map;

class MyRequestPsTabClickListener implements View.OnClickListener {
	final MyRequestPsActivity activity;
	private final int position;

	MyRequestPsTabClickListener(MyRequestPsActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		if (activity.loggedIn) {
			// parseInt throws if the category id is not a numeric string.
			activity.status = Integer.parseInt((String) ((Map) activity.categories
					.get(this.position)).get("id"));
			activity.initNavbar();
			activity.refreshList();
			return;
		}
		ToastUtil.showToast(activity.activity, "请先登录", "error");
		activity.startLogin();
	}
}
