/*
 * Opens the clicked list entry, shifting the row position down by two first. tag 2 previews a
 * photo and other tags open an album; any exception is printed and ignored.
 */
package com.calvovo.activity;

import android.view.View;

class SpaceItemClickListener implements com.a.a.a.a.d.c {

	final SpaceActivity activity;
	
	SpaceItemClickListener(final SpaceActivity act) {
		activity = act;
	}
	
	@Override
	public void a(com.a.a.a.a.d adapterView, View view, int position, long id) {
		try {
			if (activity.tag == 2) {
				activity.openPhotoPreview(position - 2);
			} else {
				activity.openAlbum(position - 2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
