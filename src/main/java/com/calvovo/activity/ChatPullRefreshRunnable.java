/*
 * Sets the chat screen's refresh mode to refresh, then calls loadMoreMessages, so that call sees
 * the new mode.
 */
package com.calvovo.activity;

/**
 * 下拉刷新历史记录的Runnable
 *
 */
class ChatPullRefreshRunnable implements Runnable
{

    final ChatActivity activity;

    ChatPullRefreshRunnable(ChatActivity chatactivity)
    {
        super();
        activity = chatactivity;
    }

    public void run()
    {
        activity.refreshMode = "refresh";
        activity.loadMoreMessages();
    }

}
