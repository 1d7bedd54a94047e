package com.calvovo.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

class ChatScrollListener implements OnScrollListener {
	final ChatActivity activity;

	ChatScrollListener(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// More than 5 rows below the visible range counts as scrolled up. With total 30, first 10
		// and 8 visible, that is 12 rows. The first time, maxMessageId is saved as the baseline for
		// the new-message button.
		if (totalItemCount - firstVisibleItem - visibleItemCount > 5) {
			if (!activity.showNewHint) {
				activity.seenMaxMessageId = activity.maxMessageId;
				activity.showNewHint = true;
			}
		} else {
			activity.newMsgButton.setVisibility(View.GONE);
			activity.showNewHint = false;
		}
	}
}
