package com.calvovo.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.calvovo.R;
import com.calvovo.activity.NotifyActivity;
import com.calvovo.util.AppUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageService extends Service {
    SharedPreferences prefs;
    private PollingThread pollingThread = null;

    int lastMessageTime = 0;
    int lastMessageId = 0;
    private int pollCount = 0;

    private Notification notification = null;
    private NotificationManager notificationManager = null;

    Runnable requestTask = new MessageCheckTask(this);


    @SuppressLint("HandlerLeak")
    Handler responseHandler = new ResponseHandler(this);
    Runnable fetchTask = new MessageFetcher(this);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int ret = 0;
        if (pollingThread == null) {
            Log.i("Service", "onStartCommand");
            pollCount = 0;
            pollingThread = new PollingThread();
            pollingThread.running = true;
            pollingThread.start();
            ret = super.onStartCommand(intent, flags, startId);
        } else {
            Log.i("Service", "userPresent");
            new Thread(requestTask).start();
        }

        return ret;
    }

    @Override
    public void onDestroy() {
        Log.i("Service", "onDestroy");
        pollingThread.running = false;
        super.onDestroy();
    }

    final void showNotification(JSONObject obj) {
        String title = "";
        String message = "";
        Bundle bundle = new Bundle();

        try {
            // every field of the message is passed on to NotifyActivity
            Iterator it = obj.keys();
            String key;
            while (it.hasNext()) {
                key = (String) it.next();
                bundle.putString(key, obj.getString(key));
            }

            title = obj.getString("title");
            message = obj.getString("message");

        } catch (JSONException e) {
            e.printStackTrace();
        }


        notification = new Notification.Builder(
                this)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_launcher).build();


        notification.flags = Notification.FLAG_AUTO_CANCEL; // 通知标志

        notification.icon = R.drawable.ic_launcher;
        notification.tickerText = title + ":" + message;
        notification.when = System.currentTimeMillis();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(this, NotifyActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtras(bundle);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = pendingIntent;
        notificationManager.notify(0, notification);
    }

    @SuppressLint("SimpleDateFormat")
    public void fetchMessages() {
        if (AppUtil.isNetworkAvailable(this)) {
            new Thread(this.fetchTask).start();

            prefs = getSharedPreferences("config", MODE_PRIVATE);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("lastRequestTime", System.currentTimeMillis());
            editor.commit();
        }
    }

    // polls every five minutes and stops once more than ten polls were made
    class PollingThread extends Thread {
        public boolean running = true;

        @Override
        public void run() {
            while (running) {
                try {
                    pollCount++;
                    fetchMessages();
                    Thread.sleep(5 * 60 * 1000);

                    if (pollCount > 10) {
                        running = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
