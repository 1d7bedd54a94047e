/*
 * Lists the users that ownerUid follows (tag 1, titled "关注") or its fans (any other tag). The uid
 * defaults to "0" when no extra is given. The items list of maps is shared between FollowAdapter
 * and the fetch runnable; reloadList empties it, resets page to 1 and refetches on a new thread,
 * and pull-to-refresh and load-more post runnables 1500 ms later. Tapping a row opens
 * SpaceActivity. The follow button records the row in selectedPosition, then either follows at
 * once or asks for confirmation before starting FollowRequestThread.
 */
package com.calvovo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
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

public class FollowActivity extends Activity implements
		PullDownListView.PullDownListViewListener {

	Activity activity;

	private Button backButton;
	PullDownListView pullDownList;
	ListView listView;

	FollowAdapter adapter;
	RelativeLayout noneTipLayout;
	/**
	 * An adapter position into items, with no header offset. FollowClickListener writes it before
	 * calling toggleFollow, and toggleFollow then reads it.
	 */
	int selectedPosition;

	private TextView titleView;

	private Handler handler = new Handler();

	String refreshMode = "refresh";
	int page = 1;
	int pageSize = 500;
	int listTag = 1;
	/**
	 * 1 means a follow is requested and 0 an unfollow. It is set before the request thread starts
	 * or the confirm dialog opens.
	 */
	int pendingAction = 0;
	/**
	 * This is compared with the stored own uid in getView to choose between the arrow and the
	 * follow button.
	 */
	String ownerUid = "0";

	ArrayList<Map<String, String>> items = new ArrayList<Map<String, String>>();

	@SuppressLint("HandlerLeak")
	Handler refreshHandler = new FollowActionHandler(this);
	@SuppressLint("HandlerLeak")
	Handler loadHandler = new FollowListHandler(this);
	Runnable loadRunnable = new FetchFollowListRunnable(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_follow);

		backButton = (Button) this.findViewById(R.id.backBtn);
		noneTipLayout = (RelativeLayout) this.findViewById(R.id.noneTip);
		titleView = (TextView) this.findViewById(R.id.titleTv);

		Intent intent = getIntent();
		if (intent.hasExtra("uid")) {
			ownerUid = intent.getStringExtra("uid");
		}
		if (intent.hasExtra("tag")) {
			listTag = intent.getIntExtra("tag", 1);
		}
		titleView.setText((listTag == 1) ? "关注" : "粉丝");

		pullDownList = (PullDownListView) this
				.findViewById(R.id.pullDownList);

		pullDownList.setRefreshListioner(this);
		pullDownList.setMore(false);
		pullDownList.setAutoLoadMore(true);

		listView = pullDownList.listView;

		adapter = new FollowAdapter(activity, items, R.layout.layout_follow_item);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new SpaceOpenListener());

		bindBackButton();
		pullDownList.startRefresh(false);
	}

	/**
	 * The list is cleared and redrawn empty, and the none-tip is hidden, before the background
	 * fetch starts, so rows never mix old and new pages.
	 */
	final void reloadList() {
		items.clear();
		page = 1;
		pullDownList.setMore(false);
		adapter.notifyDataSetChanged();
		noneTipLayout.setVisibility(RelativeLayout.GONE);
		// refresh list
		new Thread(loadRunnable).start();
	}

	@Override
	public void onRefresh() {
		handler.postDelayed(new RefreshFollowRunnable(this), 1500);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new LoadMoreFollowRunnable(this), 1500);
	}

	// back button events
	private void bindBackButton() {
		backButton.setOnClickListener(new FollowBackClickListener(this));
	}

	final void finishPage() {
		FollowActivity.this.finish();
		FollowActivity.this.overridePendingTransition(R.anim.page_move_in_right, R.anim.page_move_out_right);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finishPage();
		}
		return false;
	}

	class SpaceOpenListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			// The clicked row position is one ahead of the items index: position 1 reads items[0].
			Map item = items.get(position - 1);
			// 跳转到Activity
			Intent intent = new Intent(activity, SpaceActivity.class);
			intent.putExtra("uid", (String) item.get("uid"));
			intent.putExtra("nickname", (String) item.get("nickname"));
			startActivity(intent); // 启动Activity

			FollowActivity.this.overridePendingTransition(
					R.anim.page_move_in_left,
					R.anim.page_move_out_left);
		}
	}

	// 显示错误信息
	final void showError(String mess) {
		ToastUtil.showToast(activity, mess, "error");
	}

	/**
	 * Tag "0" follows immediately. Any other tag (1 or 2) asks for confirmation first. A tag that
	 * is not a number makes parseInt throw.
	 */
	private void toggleFollow() {
		if (Integer.parseInt((String) ((Map) items.get(selectedPosition))
				.get("tag")) == 0) {
			pendingAction = 1;
			requestFollowChange();
		} else {
			pendingAction = 0;

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.tip);
			builder.setMessage("确定取消关注吗？");
			builder.setPositiveButton(R.string.confirm,
					new FollowConfirmListener(this));
			builder.setNegativeButton(R.string.cancel,
					new DismissDialogListener(this));

			AlertDialog dialog = builder.create();
			dialog.show();

		}
	}

	final void requestFollowChange() {
		new FollowRequestThread(this).start();
	}

	class FollowAdapter extends SimpleAdapter {

		FollowActivity followActivity = FollowActivity.this;
		private List items;
		/**
		 * A single holder field is reused and reassigned on every getView call rather than kept
		 * per row.
		 */
		ViewHolder holder = null;
		ImageLoader imageLoader = new ImageLoader();
		LayoutInflater inflater;

		public FollowAdapter(Context context, List data, int resource) {
			super(context, data, resource, null, null);
			inflater = LayoutInflater.from(context);
			this.items = data;
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the holder stored in their tag, so the findViewById lookups run
			// only when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.layout_follow_item,
						null);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.icon);
				holder.arrow = (ImageView) convertView
						.findViewById(R.id.arrow);
				holder.nicknameView = (TextView) convertView
						.findViewById(R.id.nickname);
				holder.rankView = (TextView) convertView
						.findViewById(R.id.rank);
				holder.followButton = (Button) convertView
						.findViewById(R.id.followBtn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.nicknameView.setText((String) ((Map) items.get(position))
					.get("nickname"));
			holder.rankView.setText("女神" + (String) ((Map) items.get(position))
					.get("rank") + "级");

			// 他人的列表只显示箭头，自己的列表显示关注按钮
			if (!ownerUid.equals(AppUtil.getPreference(activity,
					"uid"))) {
				holder.arrow.setVisibility(View.VISIBLE);
				holder.followButton.setVisibility(View.GONE);
			} else {
				holder.arrow.setVisibility(View.GONE);
				holder.followButton.setVisibility(View.VISIBLE);				
			}

			// A new listener is attached each time a row is bound, so a recycled row acts on its
			// current position.
			holder.followButton.setOnClickListener(new FollowClickListener(
					position));

			// Tag 1 shows ic_ok and tag 2 shows ic_following2, both labelled "已关注"; every other
			// tag shows ic_add with "加关注". The bounds are set because setCompoundDrawables draws
			// using each drawable's bounds.
			if (Integer.parseInt((String) ((Map) items.get(position))
					.get("tag")) == 1) {
				Drawable okimg = getResources().getDrawable(R.drawable.ic_ok);
				okimg.setBounds(0, 0, okimg.getMinimumWidth(),
						okimg.getMinimumHeight());
				holder.followButton.setCompoundDrawables(okimg, null, null,
						null);
				holder.followButton.setText("已关注");
			} else if (Integer.parseInt((String) ((Map) items.get(position))
					.get("tag")) == 2) {
				Drawable okimg = getResources().getDrawable(
						R.drawable.ic_following2);
				okimg.setBounds(0, 0, okimg.getMinimumWidth(),
						okimg.getMinimumHeight());
				holder.followButton.setCompoundDrawables(okimg, null, null,
						null);
				holder.followButton.setText("已关注");
			} else {
				Drawable okimg = getResources().getDrawable(R.drawable.ic_add);
				okimg.setBounds(0, 0, okimg.getMinimumWidth(),
						okimg.getMinimumHeight());
				holder.followButton.setCompoundDrawables(okimg, null, null,
						null);
				holder.followButton.setText("加关注");
			}

			// An empty icon URL shows the default icon. Otherwise the view is tagged
			// "icon"+position (e.g. "icon3"), and the same id is passed to the loader together
			// with the callback.
			if (((Map) items.get(position)).get("icon").equals("")) {
				holder.icon.setImageResource(R.drawable.icon);
			} else {
				final String imgid = "icon" + position;
				holder.icon.setTag(imgid);
				try {
					imageLoader.loadImage(activity, (String) ((Map) items
							.get(position)).get("icon"), imgid,
							new FollowAvatarCallback(this));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView nicknameView;
			TextView rankView;
			ImageView arrow;
			Button followButton;
		}

		class FollowClickListener implements View.OnClickListener {

			private int position;

			FollowClickListener(int pos) {
				position = pos;
			}

			@Override
			public void onClick(View v) {
				selectedPosition = position;
				toggleFollow();
			}

		}

	}

}
