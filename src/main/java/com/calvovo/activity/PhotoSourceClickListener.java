package com.calvovo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

class PhotoSourceClickListener implements DialogInterface.OnClickListener {
	
	final MyPhotoActivity activity;
	
	PhotoSourceClickListener(MyPhotoActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int pos) {
		switch(pos) {
		case 0:
			Intent intent0 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent0.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(activity.tempPhotoPath)));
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
