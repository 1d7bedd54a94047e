package com.calvovo.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;

import com.calvovo.model.StorageSetup;
import com.calvovo.util.BitmapUtil;
import com.calvovo.util.ImageLoader;

/**
 * Caches the partner avatar, then sets up the list and starts message polling.
 */
class ChatAvatarCallback implements ImageLoader.ImageCallback {

    final ChatAvatarRunnable task;

    ChatAvatarCallback(ChatAvatarRunnable task) {
        this.task = task;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String tag) {
        // The list and polling start once the avatar request has answered. Without an avatar the
        // icon cached for an earlier partner is dropped, so the default icon shows.
        if (bitmap == null) {
            new java.io.File(StorageSetup.getTmpPath() + "/icon_chat.jpg").delete();
        } else {
            int new_width = 100;
            Bitmap new_image = Bitmap.createScaledBitmap(bitmap, new_width, bitmap.getHeight() * new_width / bitmap.getWidth(), true);
            // Saves the icon as a 100 px wide copy in the temporary directory.
            BitmapUtil.saveBitmap(new_image, new StringBuilder(String.valueOf(StorageSetup.getTmpPath())).append("/icon_chat.jpg").toString());
        }
            this.task.activity.setupListAdapter();
            // Polling gets its own thread because ChatPollRunnable blocks its looper until alive
            // is cleared.
            HandlerThread mHandlerThread = new HandlerThread("MyHandlerThread");
            mHandlerThread.start();
            // Each call replaces timerHandler and starts a new thread.
            task.activity.timerHandler = new Handler(mHandlerThread.getLooper());
            task.activity.timerHandler.post(task.activity.pollRunnable);
    }
}
