/*
 * Finishes the icon maker after a save. It dismisses any progress dialog and returns the saved
 * file title under the "file" extra with result code 1. It then closes the activity and plays the
 * slide transition.
 */
package com.calvovo.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.calvovo.R;

class SaveResultHandler extends Handler{
	final MakeIconActivity activity;
	SaveResultHandler(MakeIconActivity activity){
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg){
		if(activity.progressDialog != null) activity.progressDialog.dismiss();
		String fileTitle = (String) msg.obj;
		Intent returnIntent = activity.getIntent();
		returnIntent.putExtra("file", fileTitle);
		activity.activity.setResult(1, returnIntent);
		activity.activity.finish();
		activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}
}
