/*
 * Image callback that writes a loaded bitmap to savePath, then finishes the album activity with
 * result code 1 and its own launch intent; a null bitmap only shows an error toast.
 */
package com.calvovo.activity;

import android.content.Intent;
import android.graphics.Bitmap;

import com.calvovo.util.BitmapUtil;
import com.calvovo.util.ImageLoader;
import com.calvovo.view.ToastUtil;

class BitmapSavedCallback implements ImageLoader.ImageCallback {
    final MyAlbumActivity activity;
    private final String savePath;

    BitmapSavedCallback(MyAlbumActivity activity, String savePath) {
        this.activity = activity;
        this.savePath = savePath;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String url) {
        if(bitmap != null) {
            BitmapUtil.saveBitmap(bitmap, this.savePath);
            // Saving comes first, so the file at savePath is written before the result is set.
            Intent intent = this.activity.getIntent();
            this.activity.activity.setResult(1, intent);
            this.activity.activity.finish();
        } else {
            ToastUtil.showToast(this.activity.activity, "图片不存在", "error");
        }

    }
}
