/*
 * Wraps ChatActivity.stopRecord in a Runnable so it can be posted to a handler or run later.
 */
package com.calvovo.activity;

/**
 * 停止录音的Runnable
 *
 */
class ChatStopRecordRunnable implements Runnable
{

    final ChatActivity activity;

    ChatStopRecordRunnable(ChatActivity chatactivity)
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
