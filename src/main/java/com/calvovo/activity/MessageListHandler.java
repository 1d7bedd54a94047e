/*
 * Applies a message-list reply on the handler's thread. It ends the pull-down list's refresh or
 * load-more spinner according to loadMode. On a null reply it shows an error, plus the empty tip
 * if no rows are loaded. Otherwise it appends each JSON item to fragment.messages as a string map,
 * and on "ok" updates the adapter, decides whether more pages may load and advances fragment.page.
 * Rows are only appended, never replaced.
 */
package com.calvovo.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.calvovo.R;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MessageListHandler extends Handler{
	final MessageFragment fragment;
	MessageListHandler(MessageFragment fragment){
		this.fragment = fragment;
	}
	@SuppressLint("SimpleDateFormat")
	@Override
	public void handleMessage(Message message){
		// Drops any pending post of loadRunnable on loadHandler, so a queued load does not run
		// after this reply is applied.
		fragment.loadHandler.removeCallbacks(fragment.loadRunnable);
		super.handleMessage(message);
		// With an empty loadMode neither completion callback runs; any value other than "refresh"
		// ends a load-more.
		if(!fragment.loadMode.equals("")){
			if(fragment.loadMode.equals("refresh")) fragment.pullDownList.onRefreshComplete();
			else fragment.pullDownList.onLoadMoreComplete();
		}
		if(message.obj == null){
			if(fragment.messages.size() == 0) fragment.noneTipLayout.setVisibility(View.VISIBLE);
			fragment.showError(fragment.getString(R.string.request_error));
		}
		else {
			try {
				JSONObject result = new JSONObject((String)message.obj);
				String status = result.getString("status");
				// data is read before status is checked, so a reply without a data array throws
				// into the catch even when status is "fail".
				JSONArray items = result.getJSONArray("data");
				if(status.equals("ok")){
					for(int i = 0; i < items.length(); i++){
						JSONObject jItem = (JSONObject) items.opt(i);
						HashMap<String, String> itemHash = new HashMap<>();
						Iterator<?> keys = jItem.keys();
						while (keys.hasNext()) {
							String key = (String) keys.next();
							// Every value is stored through getString, so numbers arrive as text;
							// 1 becomes "1", matching the "1" comparisons in MessageActionThread.
							itemHash.put(key, jItem.getString(key));
						}
						fragment.messages.add(itemHash);
					}
					try {
						fragment.listAdapter.notifyDataSetChanged();
						// More is allowed only while the count is above 0 and below the reply's total
						// (defaultTotal when the reply has none).
						if(fragment.messages.size() > 0 && fragment.messages.size() < result.optInt("total", fragment.defaultTotal)){
							fragment.pullDownList.setMore(true);
						}
						else {
							fragment.pullDownList.setMore(false);
						}
						// The page advances only after an "ok" reply; an exception earlier in this
						// block is swallowed and skips the increment.
						fragment.page++;
					} catch (Exception e) { }
				}
				else if(status.equals("fail") && fragment.messages.size() == 0){
					fragment.noneTipLayout.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse failure shows the empty tip and disables more loading only during a
				// refresh.
				if(fragment.loadMode.equals("refresh")){
					fragment.noneTipLayout.setVisibility(View.VISIBLE);
					fragment.pullDownList.setMore(false);
				}
			}
		}
	}
}
