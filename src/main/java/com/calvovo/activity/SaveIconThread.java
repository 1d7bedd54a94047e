/*
 * Works on the activity's shared bitmap field, replacing it first with a 640x640 scaled copy and
 * then with a tinted copy, and recycles it at the end, so nothing else may use activity.bitmap
 * while this runs. The database row is written before either file is saved.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;
import android.os.Message;

import com.calvovo.model.IconDao;
import com.calvovo.model.MakeupModel;
import com.calvovo.model.StorageSetup;
import com.calvovo.util.AppUtil;
import com.calvovo.util.BitmapUtil;

/**
 * Tints and saves the icon and its thumbnail, records it, then notifies saveHandler with the
 * file title.
 */
class SaveIconThread extends Thread {
	final MakeIconActivity activity;
	SaveIconThread(MakeIconActivity activity){
		this.activity = activity;
	}
	public void run(){
		String fileTitle = AppUtil.getTimestamp();
		// Fixed mask colour passed to applySoftLightMakeup with strength 0.5, together with
		// baseSkinColor; baseSkinColor must already be set, as FaceDetectThread does.
		int[] maskColor = new int[]{246, 212, 202, 220};
		activity.bitmap = Bitmap.createScaledBitmap(activity.bitmap, 640, 640, true);
		activity.bitmap = MakeupModel.applySoftLightMakeup(activity.activity, activity.bitmap, activity.baseSkinColor, maskColor, 0.5d);
		// Thumbnail width is 160, with height 160*h/w computed left to right in integers; a square
		// 640x640 bitmap gives 160x160.
		Bitmap thumbImage = Bitmap.createScaledBitmap(activity.bitmap, 640/4,
			640/4*activity.bitmap.getHeight()/activity.bitmap.getWidth(), true);

		IconDao iconDao = new IconDao();
		iconDao.openDatabase();
		// fileTitle fills the first two columns; the stored size is the thumbnail's.
		iconDao.insertIcon(fileTitle, fileTitle, "", activity.landmarkJson, thumbImage.getWidth(), thumbImage.getHeight());
		iconDao.close();

		BitmapUtil.saveBitmap(thumbImage, StorageSetup.getIconsPath()+"/"+fileTitle+"_thumb.png");
		BitmapUtil.saveBitmap(activity.bitmap, StorageSetup.getIconsPath()+"/"+fileTitle+".png");
		// Recycled after both saves, so activity.bitmap is left pointing at a recycled bitmap.
		activity.bitmap.recycle();
		thumbImage.recycle();
		Message message = new Message();
		message.obj = fileTitle;
		activity.saveHandler.sendMessage(message);
	}
}
