/*
 * Sets the chat screen's refresh mode to loadmore, then calls refreshMessages, so that call sees
 * the new mode.
 */
package com.calvovo.activity;

/**
 * 上拉加载更多历史记录的Runnable
 *
 */
class ChatLoadMoreRunnable implements Runnable
{

    final ChatActivity activity;

    ChatLoadMoreRunnable(ChatActivity chatactivity)
    {
        super();
        activity = chatactivity;
    }

    public void run()
    {
        activity.refreshMode = "loadmore";
        activity.refreshMessages();
    }

}
