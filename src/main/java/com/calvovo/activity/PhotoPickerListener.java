/*
 * Starts one of three image sources by list position: 0 the app's album screen, 1 the camera, 2
 * the system image picker. Any other position does nothing.
 */
package com.calvovo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.calvovo.R;

import java.io.File;

class PhotoPickerListener implements android.content.DialogInterface.OnClickListener {
	
	final SettingActivity activity;
	
	PhotoPickerListener(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int pos) {
		switch(pos) {
		case 0:
			Intent intent0 = new Intent(activity.activity, MyAlbumActivity.class);
			intent0.putExtra("tag", 0);
			intent0.putExtra("selphoto", 1);
			// Album and camera both use request code 1, so the result code alone does not tell
			// them apart; the picker uses 2.
			activity.startActivityForResult(intent0, 1);
			activity.activity.overridePendingTransition(R.anim.page_move_in_up, 0);
			break;
		case 1:
			Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes its photo straight to tmpImagePath, the same file the upload
			// threads and the avatar handler read.
			intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(activity.tmpImagePath)));
			activity.startActivityForResult(intent1, 1);
			break;
		case 2:
			Intent intent2 = new Intent(Intent.ACTION_PICK, null);
			intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			activity.startActivityForResult(intent2, 2);
			break;
		}
	}
	
}
