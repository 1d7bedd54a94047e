/*
 * Acts on the choice from a message's long-press menu. Delete stores the row position and message
 * id on the adapter, then calls deleteMessage. Report opens a page screen on the feedback URL,
 * with the message id as outer_id. Copy puts the content on the clipboard. Index 3, cancel,
 * matches no case, so the item list's default dismissal is all that happens.
 */
package com.calvovo.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.calvovo.R;
import com.calvovo.util.AppUtil;
import com.calvovo.view.ToastUtil;

/**
 * 对话框菜单事件监听器
 *
 */
class MessageMenuClickListener implements DialogInterface.OnClickListener
{

    final MessageLongClickListener parent;
    private final ChatMessage message;
    private final int position;

    MessageMenuClickListener(MessageLongClickListener longclick, ChatMessage clientmessage, int i)
    {
        super();
        parent = longclick;
        message = clientmessage;
        position = i;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
    	Intent intent;
        switch (i)
        {
        case 1: // 删除
        	// Both values are stored before deleteMessage, so the delete thread and handler act on
        	// this message.
        	parent.adapter.selectedPosition = position;
        	parent.adapter.messageId = message.getMessageId();
            parent.adapter.deleteMessage();
        	break;
        	
        case 2: // 举报
                String s = AppUtil.buildApiUrl(parent.adapter.context, "feedback");
                // Appends the report parameters to the API URL; for uid 7 and message id 15 the
                // tail is &job=report_chat&uid=7&outer_id=15.
                s = (new StringBuilder()).append(s).append("&job=report_chat&uid=")
                        .append(AppUtil.getPreference(parent.adapter.context, "uid"))
                        .append("&outer_id=").append(message.getMessageId()).toString();
                intent = new Intent(parent.adapter.context, PageActivity.class);
                intent.putExtra("title", "举报");
                intent.putExtra("url", s);
                parent.adapter.context.startActivity(intent);
                ((Activity)parent.adapter.context).overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
        	break;
        	
        case 0: // 复制
            ClipboardManager clipboard = (ClipboardManager) 
            		parent.adapter.context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the full content text of the chosen message.
            clipboard.setText(message.getContent());
            ToastUtil.showToast(parent.adapter.context, "复制成功", "success");
            break;
            
            
        }
    }

}
