package com.calvovo.service;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

class ResponseHandler extends Handler {
    final MessageService service;

    ResponseHandler(MessageService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        service.responseHandler.removeCallbacks(service.fetchTask);
        super.handleMessage(msg);

        if (msg.obj != null) {
            JSONObject result;
            try {
                result = new JSONObject((String) msg.obj);
                if (result.getString("status").equals("ok")) {
                    if (result.getInt("message_id") > 0) {
                        service.prefs = service.getSharedPreferences("config", service.MODE_PRIVATE);
                        SharedPreferences.Editor editor = service.prefs.edit();

                        service.lastMessageId = result.getInt("message_id");
                        service.lastMessageTime = result.getInt("message_time");

                        editor.putInt("lastMessageID", service.lastMessageId);
                        editor.putInt("lastMessageTime", service.lastMessageTime);

                        editor.commit();
                    }
                    service.showNotification(result);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
