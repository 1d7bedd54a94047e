/*
 * Calls resetTools(0) on the activity for any dialog button this listener is attached to, since
 * which is ignored.
 */
package com.calvovo.activity;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {
	final DressupActivity activity;
	
	DialogClickListener(DressupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.resetTools(0);
	}

}
