/*
 * Merges chat history replies into activity.messages on the UI thread. It cancels the queued
 * loadRunnable and completes the pull-down list state named by refreshMode. When isRefreshing is
 * set, rows already in messages are skipped and new ones are appended, which tracks maxMessageId.
 * Otherwise the batch is built in tempList and placed ahead of the existing messages, which sets
 * minMessageId. The list then either jumps to the newest row or, while the user is scrolled up,
 * stays in place and may show the new-message button.
 */
package com.calvovo.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.calvovo.model.StorageSetup;
import com.calvovo.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天记录
 */
class ChatMessageHandler extends Handler {
	final ChatActivity activity;

	ChatMessageHandler(ChatActivity activity) {
		this.activity = activity;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void handleMessage(Message msg) {

		activity.loadHandler.removeCallbacks(activity.loadRunnable);

		super.handleMessage(msg);
		
		// An empty refreshMode ends neither state, and any value other than refresh is treated as
		// load-more.
		if(!activity.refreshMode.equals("")){
			if(activity.refreshMode.equals("refresh")){
				activity.pullDownList.onRefreshComplete();				
			}else{
				activity.pullDownList.onLoadMoreComplete();
			}
		}
		
		if(msg.obj!=null){
			try {
				JSONObject json = new JSONObject((String) msg.obj);
				String status = json.getString("status");
				JSONArray jsonArr = json.getJSONArray("data");
				
				// Any status other than ok leaves the list unchanged.
				if (status.equals("ok")) {
					if(!activity.isRefreshing) activity.tempList.clear();
					
					JSONObject obj;
					int addTime;
					for(int i=0;i<jsonArr.length();i++){
						obj = (JSONObject) jsonArr.opt(i);							
						
						// 检查已接收消息
						if(activity.isRefreshing && activity.messages.size()>0){
							boolean received = false;
							for(int j=0;j<activity.messages.size();j++){
								if(((ChatMessage) activity.messages.get(j)).getMessageId().equals(obj.getString("message_id"))){
									received = true;
								}
							}
							if(received) continue;
						}
						
						String displayTime = "";
						addTime = Integer.parseInt(obj.getString("add_time"));
						// A time header appears on the first message, or when add_time is more
						// than 300 past the last header: with a header at 1000, rows at 1200 and
						// 1350 give no header and then a header at 1350, which becomes the new
						// base.
						if(activity.lastHeaderTime==0 || addTime-activity.lastHeaderTime>300){
							activity.lastHeaderTime = addTime;
							displayTime = obj.getString("time");
						}
						
						String uid = obj.getString("uid");
						// isLeft is true for any sender other than the stored uid, and it also
						// picks the avatar file.
						boolean isLeft = !AppUtil.getPreference(activity.activity, "uid").equals(uid);							
						
						ChatMessage message = new ChatMessage();
						message.setMessageId(obj.getString("message_id"));
						message.setSendTime(displayTime);
						message.setUid(obj.getString("uid"));
						message.setNickname(obj.getString("nickname"));
						message.setAvatarUrl(StorageSetup.getTmpPath()+(isLeft?"/icon_chat.jpg":"/icon.jpg"));
						message.setContent(obj.getString("content"));
						message.setLeft(isLeft);
						
						// Refresh appends newer messages and records the newest id in maxMessageId.
						// Load-more collects the batch first, and its first id becomes minMessageId.
						if(activity.isRefreshing){
							activity.messages.add(message);
							// On refresh, minMessageId is set only while it is still 0.
							if(activity.minMessageId==0){
								activity.minMessageId = Integer.parseInt(obj.getString("message_id"));
							}
							
							// maxMessageId changes only if the last row of the batch was not
							// skipped as already received.
							if(i==jsonArr.length()-1){
								activity.maxMessageId = Integer.parseInt(obj.getString("message_id"));
							}
						}else{							
							activity.tempList.add(message);
							if(i==0){
								activity.minMessageId = Integer.parseInt(obj.getString("message_id"));
							}
						}
					}
					
					// Older batch first, then the current messages, copied back into the same
					// messages list, so tempList is empty again for the next call.
					if(!activity.isRefreshing){
						for(int i=0;i<activity.messages.size();i++){
							activity.tempList.add(activity.messages.get(i));
						}
						activity.messages.clear();
						
						for(int i=0;i<activity.tempList.size();i++){
							activity.messages.add(activity.tempList.get(i));
						}
						activity.tempList.clear();							
					}
					
					try{
						// While scrolled up and not loading more, the list stays put, and the
						// button appears when maxMessageId exceeds the saved baseline.
						if(activity.showNewHint && !activity.isLoadingMore){
							activity.chatAdapter.notifyDataSetChanged();
							if(activity.maxMessageId>activity.seenMaxMessageId) activity.newMsgButton.setVisibility(View.VISIBLE);
						}else{
							activity.chatAdapter.notifyDataSetChanged();
							// Selecting the last index scrolls to the newest message and hides the
							// button.
							activity.listView.setSelection(activity.listView.getCount()-1);
							activity.newMsgButton.setVisibility(View.GONE);
							activity.isLoadingMore = false;
						}
					}catch(Exception e){
											
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
	}
}
