package com.calvovo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

class CoverPickerListener implements android.content.DialogInterface.OnClickListener {
	
	final SettingActivity activity;
	
	CoverPickerListener(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int pos) {
		// 0 camera into tmpImagePath (request 1), 1 gallery (request 2), 2 cancel.
		switch(pos) {
		case 0:
			Intent intent0 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent0.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(activity.tmpImagePath)));
			activity.startActivityForResult(intent0, 1);
			break;
		case 1:
			Intent intent1 = new Intent(Intent.ACTION_PICK, null);
			intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			activity.startActivityForResult(intent1, 2);
			break;
		}
	}
	
}
