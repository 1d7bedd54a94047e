/*
 * Starts loading the image named by the activity's targetIcon; ChatAvatarCallback then sets up the
 * message list and starts polling.
 */
package com.calvovo.activity;

import com.calvovo.util.ImageLoader;

class ChatAvatarRunnable implements Runnable {

    final ChatActivity activity;

    ChatAvatarRunnable(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        new ImageLoader().loadImage(activity.activity, activity.targetIcon, "", new ChatAvatarCallback(this));
    }
}
