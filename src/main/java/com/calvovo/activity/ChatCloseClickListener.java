/*
 * Sends a tap on a close control to ChatActivity.closeActivity; the listener keeps no state beyond
 * the activity.
 */
package com.calvovo.activity;

import android.view.View;

/**
 * Click handler that closes the chat screen.
 */
class ChatCloseClickListener implements View.OnClickListener {

    final ChatActivity activity;

    ChatCloseClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Closing is left to the activity.
        this.activity.closeActivity();
    }
}
