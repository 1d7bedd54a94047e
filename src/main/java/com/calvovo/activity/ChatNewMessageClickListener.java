/*
 * Sends a tap on the new-message control to ChatActivity.scrollToBottom; the listener holds only a
 * reference to the activity.
 */
package com.calvovo.activity;

import android.view.View;

/**
 * Click handler that scrolls the chat to its newest message.
 */
class ChatNewMessageClickListener implements View.OnClickListener {

    final ChatActivity activity;

    ChatNewMessageClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Scrolling is left to the activity.
        activity.scrollToBottom();
    }
}
