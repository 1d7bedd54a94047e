/*
 * Switches ChatActivity between voice input and text input on each click, flipping voiceEnabled
 * and swapping which input area and mode icon are shown.
 */
package com.calvovo.activity;

import android.view.View;

import com.calvovo.R;

class ChatVoiceToggleClickListener implements View.OnClickListener {
    final ChatActivity activity;

    ChatVoiceToggleClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Exactly one input area is shown at a time.
        if (this.activity.voiceEnabled) {
            this.activity.recordButton.setVisibility(View.GONE);
            this.activity.bottomLayout.setVisibility(View.VISIBLE);
            this.activity.voiceEnabled = false;
            this.activity.popUpImage.setImageResource(R.drawable.chatting_setmode_msg_btn);
            // The early return keeps the voice-mode steps below from undoing the switch to text
            // mode.
            return;
        }
        // Text mode to voice mode: show the record button, hide the text bar and show the voice
        // mode icon.
        this.activity.recordButton.setVisibility(View.VISIBLE);
        this.activity.bottomLayout.setVisibility(View.GONE);
        this.activity.popUpImage.setImageResource(R.drawable.chatting_setmode_voice_btn);
        this.activity.voiceEnabled = true;
    }
}
