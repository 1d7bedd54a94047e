package com.calvovo.activity;

import android.view.View;

/**
 * Click handler that sends the typed message.
 */
class ChatRefreshClickListener implements View.OnClickListener {

    final ChatActivity activity;

    ChatRefreshClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Sending is left to the activity.
        activity.sendMessage();
    }
}
