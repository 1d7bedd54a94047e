package com.calvovo.activity;

/**
 * 停止录音的Runnable
 *
 */
class ChatUpdateRunnable implements Runnable
{

    final ChatActivity activity;

    ChatUpdateRunnable(ChatActivity chatactivity)
    {
        super();
        activity = chatactivity;
    }

    public void run()
    {
        // Only delegates to stopRecord; whoever posts this runnable sets the timing.
        activity.stopRecord();
    }

}
