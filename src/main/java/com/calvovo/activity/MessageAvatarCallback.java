/*
 * Image-load callback for the message list's avatars. The row is looked up by its tag rather than
 * held, so a result that arrives late goes to whichever row still carries that URL, or nowhere.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.calvovo.util.AppUtil;
import com.calvovo.util.ImageLoader;

/**
 * Sets a loaded avatar on the list row whose tag is the image URL.
 */
class MessageAvatarCallback implements ImageLoader.ImageCallback {
	final MessageFragment.MessageAdapter owner;
	MessageAvatarCallback(MessageFragment.MessageAdapter owner){
		this.owner = owner;
	}
	@Override
	public void onImageLoaded(Bitmap imageBitmap, String imageUrl) {
		// Finds nothing if no row with that tag is currently in the list, and the bitmap is
		// dropped.
		ImageView imageView = (ImageView) owner.fragment.listView.findViewWithTag(imageUrl);
		if(imageView != null && imageBitmap != null){
			// Width becomes 100 and the aspect ratio is kept with integer math, so 200x300 becomes
			// 100x150.
			imageBitmap = Bitmap.createScaledBitmap(imageBitmap, 100,
				100*imageBitmap.getHeight()/imageBitmap.getWidth(), true);
			// Masking runs after scaling, so applyIconMask always receives a bitmap 100 pixels
			// wide.
			imageBitmap = AppUtil.applyIconMask(owner.fragment.activity, imageBitmap);
			imageView.setImageBitmap(imageBitmap);
		}
	}
}
