/*
 * Publishes an album from a background thread. It gathers account and album fields, attaches the
 * album's mask and icon PNGs as Base64 when they exist, and writes an 800-pixel-wide JPEG copy of
 * bigImagePath. It then uploads that file with the fields to publish_album and posts the raw reply
 * to uiHandler. The mask and icon files are looked up by fileName in the albums folder, so
 * fileName must be set before the thread starts.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import com.calvovo.model.StorageSetup;
import com.calvovo.util.AppUtil;
import com.calvovo.util.HttpUploader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class SharePublishThread extends Thread {

    final ShareActivity activity;

    SharePublishThread(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", AppUtil.getPreference(activity.activity, "uid"));
        params.put("account_key", AppUtil.getPreference(activity.activity, "account_key"));

        params.put("item_id", activity.itemId);
        params.put("file_name", activity.fileName);
        params.put("is_showicon", activity.showIcon ? "YES" : "NO");
        params.put("makeup", activity.makeup);
        params.put("score", activity.score + "");
        params.put("scores", activity.scores);
        params.put("album_dsc", "");

        String mask = "";

        try {
            String mask_path = StorageSetup.getAlbumsPath() + "/" + activity.fileName + "_mask.png";
            File mask_file = new File(mask_path);

            // A missing mask, or any failure reading it, leaves mask as the empty string, which is
            // still sent.
            if (mask_file.exists()) {
                mask = AppUtil.encodeFileBase64(mask_path);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        params.put("mask", mask);
        String icon = "";

        try {
            String icon_path = StorageSetup.getAlbumsPath() + "/" + activity.fileName + "_icon.png";
            File icon_file = new File(icon_path);

            if (icon_file.exists()) {
                icon = AppUtil.encodeFileBase64(icon_path);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        params.put("icon_file", icon);

        // 取得临时图片路径
        // Not tmp.jpg: that file holds the share screen's composed picture, which export and share send.
        String path = StorageSetup.getTmpPath() + "/tmp_publish.jpg";

        // 根据尺寸计算缩放大小
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this pass only fills in the image size without allocating
        // pixels.
        BitmapFactory.decodeFile(activity.bigImagePath, options);
        final int REQUIRED_SIZE = 800;
        int widthTmp = options.outWidth;
        int scale = 1;

        if (widthTmp > REQUIRED_SIZE) {
            // Integer division gives the subsample factor: a 2000-pixel-wide image gets scale 2
            // and decodes about 1000 wide, while anything up to 800 wide keeps scale 1.
            scale = widthTmp / REQUIRED_SIZE;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;

        Bitmap bitmap = BitmapFactory.decodeFile(activity.bigImagePath, options);
        int width = 800;
        // Height keeps the aspect ratio in integer math, so a 1000x1500 decode becomes 800x1200;
        // images narrower than 800 are enlarged to this width.
        int height = 800 * bitmap.getHeight() / bitmap.getWidth();
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);

        // 文件保存
        File file = new File(path);
        FileOutputStream outputStream = null;

        try {
            outputStream = new FileOutputStream(file);
            // The stream is flushed only when compression succeeds, and closed either way.
            if (newBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)) {
                outputStream.flush();
            }
            outputStream.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        // 释放内存
        newBitmap.recycle();

        // 通信端处理
        String url = AppUtil.buildApiUrl(activity.activity, "publish_album");
        // The upload sends the JPEG written above together with every field in params, and its
        // reply string becomes the message object.
        String response = HttpUploader.upload(file, url, params);

        Message msg = new Message();
        msg.obj = response;
        activity.uiHandler.sendMessage(msg);
    }

}
