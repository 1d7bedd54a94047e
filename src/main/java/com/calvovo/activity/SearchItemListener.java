/*
 * Item-click handler for the search results list; a header click gives index -1, and any exception
 * from openItem is printed rather than passed on.
 */
package com.calvovo.activity;

import android.view.View;

class SearchItemListener implements com.a.a.a.a.d.c {
	final SearchResourceActivity activity;

	SearchItemListener(SearchResourceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(com.a.a.a.a.d parent, View view, int position, long id) {
		try {
			// the list has a header row, so item positions start at 1
			activity.openItem(position - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
