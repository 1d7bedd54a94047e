/*
 * A long press on a text message opens a menu of copy, delete, report and cancel. Voice messages
 * get no menu. Returning false leaves the press unconsumed.
 */
package com.calvovo.activity;

import android.app.AlertDialog;
import android.view.View;

/**
 * 消息内容长按事件监听器
 *
 */
class MessageLongClickListener implements View.OnLongClickListener
{

    final ChatAdapter adapter;
    private final ChatMessage message;
    private final int position;

    MessageLongClickListener(ChatAdapter chatadapter, ChatMessage clientmessage, int i)
    {
        super();
        adapter = chatadapter;
        message = clientmessage;
        position = i;
    }

    public boolean onLongClick(View view)
    {
        if (!message.getContent().contains(".amr"))
        {
            // The order must match the indexes MessageMenuClickListener switches on: 0 copy, 1
            // delete, 2 report, and 3 cancel, which has no case.
            CharSequence acharsequence[] = new CharSequence[4];
            acharsequence[0] = "复制";
            acharsequence[1] = "删除";
            acharsequence[2] = "举报";
            acharsequence[3] = "取消";
            (new AlertDialog.Builder(adapter.context)).setItems(acharsequence, new MessageMenuClickListener(this, message, position)).create().show();
        }
        return false;
    }
}
