/*
 * Image-loader callback for a downloaded hair image. On success it saves the bitmap as
 * tmp_hair.png and hides loading. It then applies the hair through a Bundle holding the file path
 * and a one-item config list with the entry at hairIndex. A null bitmap hides loading and shows
 * the request-error toast.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.calvovo.R;
import com.calvovo.model.StorageSetup;
import com.calvovo.util.BitmapUtil;
import com.calvovo.util.ImageLoader;
import com.calvovo.view.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class HairResultCallback implements ImageLoader.ImageCallback {
    final DressupActivity activity;

    HairResultCallback(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String tag) {
        if (bitmap != null) {
            String savePath = StorageSetup.getTmpPath() + "/tmp_hair.png";
            BitmapUtil.saveBitmap(bitmap, savePath);
            // The bitmap is recycled right after saving, so only the file path is passed on.
            bitmap.recycle();
            activity.hideLoading();
            List<Map<String, Object>> data = new ArrayList<>();
            // hairIndex must still name the chosen item when the image arrives. The list is an
            // ArrayList, so the Bundle can take it as Serializable.
            data.add(activity.hairItems.get(activity.hairIndex));
            Bundle args = new Bundle();
            args.putSerializable("config", (Serializable) data);
            args.putString("file", savePath);
            activity.applyHairFromBundle(args);
        } else {
            activity.hideLoading();
            ToastUtil.showToast(activity.activity, activity.getString(R.string.request_error).toString(), "error");
        }
    }
}
