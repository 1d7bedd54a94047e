/*
 * Decides from the status-check response whether the chat screen may open. On status ok it builds
 * the views and marks the chat ready. A null body, a JSON error or any other status shows a toast
 * and closes the screen.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;

import com.calvovo.R;
import com.calvovo.view.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 状态检查Handler
 *
 */
class ChatStatusHandler extends Handler
{

    final ChatActivity activity;

    ChatStatusHandler(ChatActivity chatactivity)
    {
        super();
        activity = chatactivity;
    }

    public void handleMessage(Message message)
    {
        super.handleMessage(message);
        // A failed request or a JSON error shows the request error and closes the activity.
        activity.loadingDialog.dismiss();
        if (message.obj == null)
        {
            ToastUtil.showToast(activity.activity, activity.getString(R.string.request_error), "error");
            activity.closeActivity();
            return;
        }
        try
        {
            JSONObject json = new JSONObject((String)message.obj);
            String status = json.getString("status");
            // message is read even on success, so a response without it fails as a JSON error and
            // closes the screen.
            String text = json.getString("message");
            if (status.equals("ok"))
            {
                // Views are built first, and only then is chatReady set.
                activity.initViews();
                activity.chatReady = true;
            }
            else
            {
                ToastUtil.showToast(activity.activity, text, "error");
                activity.closeActivity();
            }
        }
        catch (JSONException jsonexception)
        {
            jsonexception.printStackTrace();
            ToastUtil.showToast(activity.activity, activity.getString(R.string.request_error), "error");
            activity.closeActivity();
        }
    }
}
