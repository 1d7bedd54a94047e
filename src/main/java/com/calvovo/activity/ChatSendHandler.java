/*
 * Handles the send response on the chat screen. On status ok it clears the input, sets
 * isLoadingMore and reloads the messages. Any other outcome shows a toast and keeps the typed
 * text.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;

import com.calvovo.view.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息发送Handler
 *
 */
class ChatSendHandler extends Handler
{

    final ChatActivity activity;

    ChatSendHandler(ChatActivity chatactivity)
    {
        super();
        activity = chatactivity;
    }

    public void handleMessage(Message message)
    {
        super.handleMessage(message);
        // Dismissed first, so the dialog closes on every outcome.
        activity.loadingDialog.dismiss();
        // 请求失败时没有响应内容
        if (message.obj == null)
        {
            ToastUtil.showToast(activity.activity, "发送失败", "error");
            return;
        }
        try
        {
            JSONObject json = new JSONObject((String)message.obj);
            String status = json.getString("status");
            String text = json.getString("message");
            if (status.equals("ok"))
            {
                activity.inputEdit.setText("");
                // The flag is set just before refreshMessages, so that call can read it.
                activity.isLoadingMore = true;
                activity.refreshMessages();
            }
            else
            {
                ToastUtil.showToast(activity.activity, text, "error");
            }
        }
        catch (JSONException jsonexception)
        {
            jsonexception.printStackTrace();
            ToastUtil.showToast(activity.activity, "发送失败", "error");
        }
    }
}
