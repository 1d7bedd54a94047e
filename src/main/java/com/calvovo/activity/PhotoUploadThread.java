/*
 * Prepares and publishes the selected photo in one background pass. The entry at
 * photos[selectedIndex] supplies file_name for the form and the path of the big image. The scaled
 * copy goes into the photos directory from StorageSetup and the bitmap is recycled. HttpUploader
 * then sends the file with uid and account_key from preferences, and its return value becomes
 * message.obj.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import com.calvovo.model.StorageSetup;
import com.calvovo.util.AppUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Shrinks the selected photo's "big" file to a 640 px wide JPEG in tmp.jpg, uploads it through
 * publish_photo and posts the result to publishHandler.
 */
class PhotoUploadThread extends Thread {
    final MyPhotoActivity activity;

    PhotoUploadThread(MyPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        HashMap params = new HashMap();
        params.put("uid", AppUtil.getPreference(this.activity.activity, "uid"));
        params.put("account_key", AppUtil.getPreference(this.activity.activity, "account_key"));
        params.put("file_name", (String)((Map)this.activity.photos.get(this.activity.selectedIndex)).get("file_name"));
        String bigPath = (String)((Map)this.activity.photos.get(this.activity.selectedIndex)).get("big");
        String photosPath = StorageSetup.getPhotosPath();
        String tmpPath = photosPath + "/tmp.jpg";
        BitmapFactory.Options options = new BitmapFactory.Options();
        // first pass only reads the image size
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(bigPath, options);
        // outWidth / 640 gives the sample size. A 2000 px wide image gives 3, which the decoder
        // rounds down to 2, so it decodes at 1000 px wide. Widths under 640 give 0, which is
        // treated as 1.
        int sampleSize = options.outWidth / 640;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        bitmap = BitmapFactory.decodeFile(bigPath, options);
        // Height keeps the aspect ratio in integer math: a 1000 x 750 decode becomes 640 x (640 *
        // 750 / 1000) = 640 x 480.
        bitmap = Bitmap.createScaledBitmap(bitmap, 640, 640 * bitmap.getHeight() / bitmap.getWidth(), true);
        File file = new File(tmpPath);

        try {
            FileOutputStream stream = new FileOutputStream(file);
            if(bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream)) {
                stream.flush();
                stream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Pixel memory is released after compressing and before the slower upload.
        bitmap.recycle();
        String url = AppUtil.buildApiUrl(this.activity.activity, "publish_photo");
        String result = com.calvovo.util.HttpUploader.upload(file, url, params);
        Message message = new Message();
        message.obj = result;
        this.activity.publishHandler.sendMessage(message);
    }
}
