package com.calvovo.activity;

import android.view.View;

/**
 * Click handler that scrolls the chat to its newest message.
 */
class ChatBackClickListener implements View.OnClickListener {

    final ChatActivity activity;

    ChatBackClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Scrolling is left to the activity.
        activity.scrollToBottom();
    }
}
