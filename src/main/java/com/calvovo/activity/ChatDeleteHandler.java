/*
 * Receives DeleteMessageThread's response on the thread that built the adapter. On status ok it
 * removes the selected row and refreshes the list. Otherwise it shows the server's message, or a
 * generic failure toast when the body is missing or not JSON.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;

import com.calvovo.view.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息删除Handler
 *
 */
class ChatDeleteHandler extends Handler
{

    final ChatAdapter adapter;

    ChatDeleteHandler(ChatAdapter chatadapter)
    {
        super();
        adapter = chatadapter;
    }

    public void handleMessage(Message message)
    {
        super.handleMessage(message);
        // The dialog is dismissed before any check, so every outcome closes it, parse errors
        // included.
        adapter.progressDialog.dismiss();
        // 请求失败时没有响应内容
        if (message.obj == null)
        {
            ToastUtil.showToast(adapter.context, "删除失败", "error");
            return;
        }
        try
        {
            JSONObject json = new JSONObject((String)message.obj);
            String status = json.getString("status");
            String text = json.getString("message");
            if (status.equals("ok"))
            {
                // Removal is by index, so the list must not have shifted since the menu stored
                // selectedPosition.
                adapter.messages.remove(adapter.selectedPosition);
                adapter.notifyDataSetChanged();
            }
            else
            {
                ToastUtil.showToast(adapter.context, text, "error");
            }
        }
        catch (JSONException jsonexception)
        {
            jsonexception.printStackTrace();
            ToastUtil.showToast(adapter.context, "删除失败", "error");
        }
    }
}
