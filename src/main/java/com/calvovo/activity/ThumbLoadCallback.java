/*
 * Ends the video loading step: it shows the thumbnail, reveals the play button and closes the
 * loading dialog that PlayVideoHandler left open.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.calvovo.util.ImageLoader;

class ThumbLoadCallback implements ImageLoader.ImageCallback {
    final PlayVideoHandler parent;

    ThumbLoadCallback(PlayVideoHandler parent) {
        this.parent = parent;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String url) {
        parent.activity.thumbView.setImageBitmap(bitmap);
        parent.activity.playButton.setVisibility(View.VISIBLE);
        parent.activity.loadingDialog.dismiss();
    }
}
