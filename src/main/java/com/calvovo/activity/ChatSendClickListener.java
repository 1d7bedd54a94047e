package com.calvovo.activity;

import android.view.View;

/**
 * Click handler that closes the chat screen.
 */
class ChatSendClickListener implements View.OnClickListener {

    final ChatActivity activity;

    ChatSendClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Closing is left to the activity.
        this.activity.closeActivity();
    }
}
