/*
 * Click listener that forwards every click on its view to ChatActivity.sendMessage, with no logic
 * of its own.
 */
package com.calvovo.activity;

import android.view.View;

class ChatSendClickListener implements View.OnClickListener {

    final ChatActivity activity;

    ChatSendClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.sendMessage();
    }
}
