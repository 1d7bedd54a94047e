/*
 * Reads previewView from its activity on each click, so this class stores no visibility state.
 */
package com.calvovo.activity;

import android.view.View;

// The help is the intro picture: the button shows or hides it.
class SelectHelpListener implements View.OnClickListener {
	final SelectResourceActivity activity;

	SelectHelpListener(SelectResourceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Only VISIBLE becomes GONE; any other state, INVISIBLE included, becomes VISIBLE.
		activity.previewView.setVisibility(activity.previewView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
