/*
 * Sends a password change to the "modifypwd" URL off the UI thread and hands the raw reply to the
 * activity's passwordHandler. The three passwords are captured at construction. run posts them
 * form-encoded with the stored uid and account_key, each password passed through
 * AppUtil.encodePassword. Once the request has been tried, one Message is sent whether it worked
 * or not. Its obj holds the body on HTTP 200 and null otherwise.
 */
package com.calvovo.activity;

import android.os.Message;

import com.calvovo.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

class ChangePasswordThread extends Thread {

	final SettingActivity activity;
	private final String oldPwd;
	private final String newPwd;
	private final String confirmPwd;
	
	ChangePasswordThread(SettingActivity activity, String oldPwd, String newPwd, String confirmPwd) {
		super();
		this.activity = activity;
		this.oldPwd = oldPwd;
		this.newPwd = newPwd;
		this.confirmPwd = confirmPwd;
	}

	@Override
	public void run() {
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();
		// Connect and read each wait at most 5000 ms, so a stalled server ends in the catch with a
		// null result rather than a blocked thread.
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 5000);
		String requestUrl = AppUtil.getUrl(activity.activity, "modifypwd");
		HttpPost request = new HttpPost(requestUrl);
		List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
        requestParams.add(new BasicNameValuePair("uid", AppUtil.getPreference(activity.activity, "uid")));
        requestParams.add(new BasicNameValuePair("account_key", AppUtil.getPreference(activity.activity, "account_key")));
        // passwords are encoded before they are sent
        requestParams.add(new BasicNameValuePair("oldpwd", AppUtil.encodePassword(oldPwd)));
        requestParams.add(new BasicNameValuePair("newpwd", AppUtil.encodePassword(newPwd)));
        requestParams.add(new BasicNameValuePair("confirmpwd", AppUtil.encodePassword(confirmPwd)));
        // Stays null on any status other than 200 and on any exception, so the receiver cannot
        // tell a timeout from a server error.
        String result = null;
        try {
            request.setEntity(new UrlEncodedFormEntity(requestParams,"UTF-8"));
            HttpResponse response = httpClient.execute(request);
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
               result = EntityUtils.toString(response.getEntity());
            }
        } catch(Exception e) {
           e.printStackTrace();
        }
        // The message is built outside the try, so it is sent on failure too. what is left at 0.
        Message msg = new Message();
        msg.obj = result;
        activity.passwordHandler.sendMessage(msg);
	}
	
}
