/*
 * Shows the user's conversation list, reloads it each time the fragment resumes, and lets the user
 * open a chat or act on a conversation. refreshMessages empties the shared messages list and
 * either shows the login tip or starts loadRunnable on a new thread, then sends "check_msg" to
 * MainActivity's tickHandler. MessageAdapter renders each message map and loads avatars through
 * ImageLoader. A tap opens ChatActivity, and a long press offers actions that sendMessageAction
 * hands to MessageActionThread. Results return through loadHandler and actionHandler, and
 * uiHandler runs the pull-down refresh and load-more tasks after 1.5 seconds.
 */
package com.calvovo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calvovo.R;
import com.calvovo.util.AppUtil;
import com.calvovo.util.ImageLoader;
import com.calvovo.view.PullDownListView;
import com.calvovo.view.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageFragment extends BaseFragment implements PullDownListView.PullDownListViewListener {
	private View rootView;
	Activity activity;
	MessageAdapter listAdapter;
	Button loginButton;
	PullDownListView pullDownList;
	ListView listView;
	RelativeLayout noneTipLayout;
	Dialog loadingDialog;
	private Handler uiHandler = new Handler();
	/**
	 * Selects which pull-down indicator refreshMessages completes when not logged in: "refresh"
	 * ends the refresh, "" ends neither, and any other value ends load-more.
	 */
	String loadMode = "refresh";
	/**
	 * page goes back to 1 on each refresh. selectedIndex holds the messages index of the last
	 * long-pressed row.
	 */
	int page = 1, selectedIndex = 0, defaultTotal = 500;
	private boolean loaded = false;
	/**
	 * The adapter holds this same list object, so changes made here show up after
	 * notifyDataSetChanged.
	 */
	ArrayList<Map<String, String>> messages = new ArrayList<Map<String, String>>();

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.fragment_message, null);
		this.initViews();
		// Set only after initViews, so onResume() never refreshes before the views exist.
		this.loaded = true;
		return this.rootView;
	}

	public void initViews() {
		this.activity = getActivity();
		noneTipLayout = (RelativeLayout) this.rootView.findViewById(R.id.noneTip);
		loginButton = (Button) this.rootView.findViewById(R.id.loginBtn);
		pullDownList = (PullDownListView) this.rootView.findViewById(R.id.pullDownList);
		pullDownList.setRefreshListioner(this);
		// Load-more starts switched off and automatic, and pull-to-refresh is disabled, so
		// reloading happens through onResume.
		pullDownList.setMore(false);
		pullDownList.setAutoLoadMore(true);
		listView = pullDownList.listView;
		listAdapter = new MessageAdapter(activity, messages, R.layout.layout_message_item);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new ItemClickListener());
		listView.setOnItemLongClickListener(new DeleteDialogListener());
		pullDownList.setRefreshEnabled(false);
		loginButton.setOnClickListener(new LoadMessagesClickListener(this));
	}

	@Override
	public void onResume() {
		if (this.loaded)
			this.refreshMessages();
		super.onResume();
	}

	final void refreshMessages() {
		// Clearing the list and notifying the adapter empties the view before any reload, so old
		// rows never stay next to new ones.
		messages.clear();
		page = 1;
		pullDownList.setMore(false);
		listAdapter.notifyDataSetChanged();
		noneTipLayout.setVisibility(View.GONE);
		// When not logged in, no load starts, so this branch ends the indicator named by loadMode
		// itself.
		if (!AppUtil.getPreference(activity, "logined").equals("YES")) {
			noneTipLayout.setVisibility(View.VISIBLE);
			loginButton.setVisibility(View.VISIBLE);
			if (!loadMode.equals("")) {
				if (loadMode.equals("refresh")) {
					pullDownList.onRefreshComplete();
				} else {
					pullDownList.onLoadMoreComplete();
				}
			}
		} else {
			noneTipLayout.setVisibility(View.GONE);
			loginButton.setVisibility(View.GONE);
			// Each call starts a new thread running the same loadRunnable instance.
			new Thread(loadRunnable).start();
		}
		// The value from getActivity() is cast to MainActivity, so it must be one or this throws
		// ClassCastException.
		MainActivity mainActivity = (MainActivity) getActivity();
		// A message with what 0 and obj "check_msg" is sent on every refresh, whether or not the
		// user is logged in.
		Message m = new Message();
		m.what = 0;
		m.obj = "check_msg";
		mainActivity.tickHandler.sendMessage(m);
	}

	@Override
	public void onRefresh() {
		// Both pull-down callbacks only post their task on uiHandler 1500 ms later.
		uiHandler.postDelayed(new RefreshMessagesTask(this), 1500);
	}

	@Override
	public void onLoadMore() {
		uiHandler.postDelayed(new LoadMoreMessagesTask(this), 1500);
	}

	@SuppressLint("HandlerLeak")
	Handler loadHandler = new MessageListHandler(this);

	Runnable loadRunnable = new MessageListFetcher(this);

	void showError(String msg) {
		ToastUtil.showToast(activity, msg, "error");
	}

	void sendMessageAction(int messageAction) {
		String action = "";
		// Example: 2 maps to "clear_message". Any value outside 0 to 3 returns before a dialog or
		// thread is created.
		switch (messageAction) {
		case 0:
			action = "unread_message";
			break;
		case 1:
			action = "top_message";
			break;
		case 2:
			action = "clear_message";
			break;
		case 3:
			action = "forbidden_send_message";
			break;
		default:
			return;
		}
		// Each call replaces loadingDialog with a new dialog.
		loadingDialog = ToastUtil.showLoadingDialog(activity, "");
		new MessageActionThread(this, action, messageAction).start();
	}

	@SuppressLint("HandlerLeak")
	Handler actionHandler = new ActionResultHandler(this);

	class MessageAdapter extends SimpleAdapter {
		private List<?> data;
		final MessageFragment fragment = MessageFragment.this;
		LayoutInflater inflater;
		ImageLoader imageLoader = new ImageLoader();
		/**
		 * One holder field shared by all rows. It is reassigned on each getView call, so it only
		 * refers to the row currently being bound.
		 */
		MessageAdapter.ViewHolder holder = null;

		public MessageAdapter(Context context, List<? extends Map<String, ?>> list, int resource) {
			// Passing null for from and to leaves all row binding to getView.
			super(context, list, resource, null, null);
			inflater = LayoutInflater.from(context);
			this.data = list;
		}

		@SuppressLint("InflateParams")
		public View getView(int i, View view, ViewGroup parent) {
			if (view == null) {
				holder = new MessageAdapter.ViewHolder();
				view = inflater.inflate(R.layout.layout_message_item, null);
				holder.iconView = (ImageView) view.findViewById(R.id.icon);
				holder.nicknameView = (TextView) view.findViewById(R.id.nickname);
				holder.countView = (TextView) view.findViewById(R.id.cnt);
				holder.contentView = (TextView) view.findViewById(R.id.content);
				holder.timeView = (TextView) view.findViewById(R.id.time);
				view.setTag(holder);
			} else {
				holder = (MessageAdapter.ViewHolder) view.getTag();
			}
			holder.nicknameView.setText((String)((Map<?, ?>) data.get(i)).get("nickname"));
			holder.contentView.setText((String)((Map<?, ?>) data.get(i)).get("last_message"));
			holder.timeView.setText((String)((Map<?, ?>) data.get(i)).get("time"));
			// Map values are strings parsed as ints. Example: is_unread "1" with cnt_unread "0"
			// shows the badge with empty text, while "1" with "4" shows "4". Non-numeric values
			// throw NumberFormatException.
			if (Integer.parseInt((String)((Map<?, ?>) data.get(i)).get("is_unread")) == 1) {
				holder.countView.setVisibility(View.VISIBLE);
				holder.countView.setText(Integer.parseInt((String)((Map<?, ?>) data.get(i))
						.get("cnt_unread")) > 0 ? (String)((Map<?, ?>) data.get(i))
						.get("cnt_unread") : "");
			} else {
				holder.countView.setVisibility(View.GONE);
				holder.countView.setText("");
			}
			// Every row needs an "icon" value. An empty string shows the bundled icon instead of
			// loading one.
			if (((Map<?, ?>) data.get(i)).get("icon").equals("")) {
				holder.iconView.setImageResource(R.drawable.icon);
			} else {
				// Example: row 3 gets the tag "icon3". It is set on the ImageView and passed to
				// loadImage with the callback, and a recycled view gets the tag of the row it now
				// shows.
				String tag = "icon" + i;
				holder.iconView.setTag(tag);
				try {
					imageLoader.loadImage(activity, (String)((Map<?, ?>) data.get(i)).get("icon"), tag,
							new MessageAvatarCallback(this));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			return view;
		}

		class ViewHolder {
			ImageView iconView;
			TextView nicknameView;
			TextView countView;
			TextView contentView;
			TextView timeView;
		}
	}

	class DeleteDialogListener implements AdapterView.OnItemLongClickListener {
		final MessageFragment fragment = MessageFragment.this;
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// The list position is shifted by one before messages is indexed, so position 1 maps
			// to messages[0]. The same offset is used on tap.
			selectedIndex = position - 1;
			// The first four items are in the same order as the action codes 0 to 3 in
			// sendMessageAction. Their labels follow the row's is_unread and is_forbidden values,
			// and the fifth item cancels.
			CharSequence[] items = {
					((Map<?, ?>) messages.get(selectedIndex)).get("is_unread").equals("1") ? "标为已读"
							: "标为未读",
					"置顶该聊天",
					"删除并清空记录",
					((Map<?, ?>) messages.get(selectedIndex)).get("is_forbidden").equals("0")
							? "屏蔽骚扰" : "取消屏蔽", "取消" };
			new AlertDialog.Builder(activity).setItems(items, new MessageActionDialogListener(this))
					.create().show();
			return true;
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Map<?, ?> dataSet = (Map<?, ?>) messages.get(position - 1);
			// Tapping a row whose uid equals the stored "uid" preference shows an error toast
			// instead of opening a chat.
			if (AppUtil.getPreference(activity, "uid").equals(dataSet.get("uid"))) {
				ToastUtil.showToast(activity, "不能和自己私聊", "error");
			} else {
				Intent intent = new Intent(activity, ChatActivity.class);
				intent.putExtra("uid", (String)dataSet.get("uid"));
				intent.putExtra("nickname", (String)dataSet.get("nickname"));
				intent.putExtra("icon", (String)dataSet.get("icon"));
				startActivity(intent);
				activity.overridePendingTransition(R.anim.page_move_in_left,
						R.anim.page_move_out_left);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a login (request 0, result code 1, non-null data) only hides the tip: onResume,
		// which follows, loads the list.
		if (requestCode == 0 && resultCode == 1) {
			if (data != null) {
				try {
					noneTipLayout.setVisibility(View.GONE);
					loginButton.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
