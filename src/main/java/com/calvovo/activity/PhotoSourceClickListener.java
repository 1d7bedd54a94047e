/*
 * Dialog click handler shared by several screens. The chosen row starts the camera or the gallery
 * through startActivityForResult, and the result comes back later to the host activity's
 * onActivityResult under request code 1 or 2.
 */
package com.calvovo.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

// The {拍照, 从图库选取, 取消} dialog of the register, setting and my-photo screens: 0 camera into
// path (request 1), 1 gallery (request 2), 2 cancel.
class PhotoSourceClickListener implements DialogInterface.OnClickListener {
	
	final Activity activity;
	final String path;
	
	PhotoSourceClickListener(Activity activity, String path) {
		this.activity = activity;
		this.path = path;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int pos) {
		switch(pos) {
		case 0:
			Intent intent0 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera writes the full picture to path instead of returning
			// it, so path must name a writable file location.
			intent0.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
			activity.startActivityForResult(intent0, 1);
			break;
		case 1:
			Intent intent1 = new Intent(Intent.ACTION_PICK, null);
			intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			activity.startActivityForResult(intent1, 2);
			break;
		default:
			dialog.dismiss();
			break;
		}
	}
	
}
