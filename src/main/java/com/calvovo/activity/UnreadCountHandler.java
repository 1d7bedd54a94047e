/*
 * Parses an unread-message reply on the UI thread and updates the badge on the third tab of
 * MainActivity.
 */
package com.calvovo.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.calvovo.R;

import org.json.JSONException;
import org.json.JSONObject;

class UnreadCountHandler extends Handler{
	
	final MainActivity activity;

	UnreadCountHandler(MainActivity activity){
		this.activity = activity;
	}
	
	@Override
	@SuppressLint("SimpleDateFormat")
	public void handleMessage(Message msg) {
		// Cancels any pending post of startupRunnable on messageHandler before the reply is
		// handled.
		activity.messageHandler.removeCallbacks(activity.startupRunnable);

		super.handleMessage(msg);
		
		if(msg.obj != null){
			try {
				
				JSONObject jo = new JSONObject((String) msg.obj);
				String status = jo.getString("status");
				int is_unread = Integer.parseInt(jo.getString("is_unread"));
				int cnt_unread = Integer.parseInt(jo.getString("cnt_unread"));
				// Only index 2 is ever changed; the other tab badges are left as they are.
				for (int i = 0; i < activity.tabSwitcher.tabs.size(); i++) {
					View v = activity.tabHost.getTabWidget().getChildAt(i);
					TextView cnt = (TextView) v.findViewById(R.id.cnt);
					// the third tab shows the unread message badge
					if(i == 2){
						// The badge shows only when status is "ok" and is_unread is 1. For
						// example, cnt_unread 3 shows "3", while cnt_unread 0 shows the badge with
						// empty text. Any other case hides it and clears the text.
						if(status.equals("ok") && is_unread == 1){	
							cnt.setVisibility(View.VISIBLE);
							cnt.setText((cnt_unread>0)?cnt_unread+"":"");
						} else {
							cnt.setVisibility(View.GONE);
							cnt.setText("");
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
