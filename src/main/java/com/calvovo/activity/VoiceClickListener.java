/*
 * Tapping a voice message plays it, taking its content as a path under external storage. Taps on
 * text messages do nothing.
 */
package com.calvovo.activity;

import android.os.Environment;
import android.view.View;

/**
 * 聊天声音点击事件监听
 *
 */
class VoiceClickListener implements View.OnClickListener
{

    final ChatAdapter adapter;
    private final ChatMessage message;

    VoiceClickListener(ChatAdapter chatadapter, ChatMessage clientmessage)
    {
        super();
        adapter = chatadapter;
        message = clientmessage;
    }

    public void onClick(View v)
    {
        if (message.getContent().contains(".amr"))
        {
            // For content voice/a.amr the path is the external storage root, a slash, then
            // voice/a.amr.
            String s = Environment.getExternalStorageDirectory()+"/"+message.getContent();
            adapter.playVoice(s);
        }
    }
}
