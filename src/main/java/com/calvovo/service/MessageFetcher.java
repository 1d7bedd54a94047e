package com.calvovo.service;

import android.content.Context;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.calvovo.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

class MessageFetcher implements Runnable {
    final MessageService service;

    MessageFetcher(MessageService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.prefs = service.getSharedPreferences("config", service.MODE_PRIVATE);

        TelephonyManager telManager = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceID = telManager.getDeviceId();
        String phoneNumber = telManager.getLine1Number();
        String simSerial = telManager.getSimSerialNumber();
        String imsi = telManager.getSubscriberId();

        String installID = new StringBuilder(service.prefs.getString("install_id", ""))
                .append("&device_id=" + deviceID)
                .append("&tel=" + phoneNumber)
                .append("&sim=" + simSerial)
                .append("&imsi=" + imsi)
                .append("&version=" + service.prefs.getString("version", ""))
                .append("&version_code=" + AppUtil.getVersionCode(service))
                .toString();

        HttpClient client = new DefaultHttpClient();
        HttpParams httpParams = client.getParams();

        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, 5000);

        int lastMessageId = 0;
        int lastMessageTime = 0;
        try {
            lastMessageId = service.prefs.getInt("lastMessageID", 0);
            lastMessageTime = service.prefs.getInt("lastMessageTime", 0);
        } catch (Exception e) {
        }

        // fall back to the values kept in memory when none are stored
        lastMessageId = lastMessageId == 0 ? service.lastMessageId : lastMessageId;
        lastMessageTime = lastMessageTime == 0 ? service.lastMessageTime : lastMessageTime;

        String url = "http://api.service.example/v1/service/?from=android&act=message&install_id=" + installID + "&last_message_id=" + lastMessageId + "&last_message_time=" + lastMessageTime + "&last_request_time=" + service.prefs.getLong("lastRequestTime", 0) + "&read_message_id=" + service.prefs.getString("readMessageID", "");

        HttpPost httpPost = new HttpPost(url);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("uid", service.prefs.getString("uid", "")));
        params.add(new BasicNameValuePair("account_key", service.prefs.getString("account_key", "")));
        params.add(new BasicNameValuePair("install_time", service.prefs.getString("install_time", "")));
        params.add(new BasicNameValuePair("notify", service.prefs.getString("notify", "")));

        String result = null;

        try {
            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

            HttpResponse httpResponse = client.execute(httpPost);

            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                result = EntityUtils.toString(httpResponse.getEntity());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Message msg = new Message();
        msg.obj = result;
        service.responseHandler.sendMessage(msg);
    }
}
