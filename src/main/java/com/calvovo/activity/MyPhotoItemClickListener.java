/*
 * Passes a tap on a photo row to the activity's openPreview with the reported position lowered by
 * one. Any exception from opening the preview is printed and ignored.
 */
package com.calvovo.activity;

import android.view.View;

class MyPhotoItemClickListener implements com.a.a.a.a.d.c {
	final MyPhotoActivity activity;

	MyPhotoItemClickListener(MyPhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(com.a.a.a.a.d parent, View view, int position, long id) {
		try {
			// the list has a header row, so item positions start at 1
			activity.openPreview(position - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
