/*
 * Switches the space page to the category at the clicked position and relabels the request button.
 * tag is parsed from that nav item's "id" (a non-numeric id throws) and is set first, so
 * initNavbar and refreshAlbums run with the new category.
 */
package com.calvovo.activity;

import android.view.View;

class SpaceCategoryClickListener implements View.OnClickListener {
	private final int position;
	final SpaceActivity activity;
	
	SpaceCategoryClickListener(final SpaceActivity act, int pos) {
		activity = act;
		position = pos;
	}
	
	@Override
	public void onClick(View v) {
		activity.tag = Integer.parseInt(activity.navItems.get(position).get("id"));
    	activity.requestButton.setText((activity.tag == 1) ? "求大片" : "求靓照");
		activity.initNavbar();
		activity.refreshAlbums();
	}

}
