/*
 * Shows the user's favourited albums in a pull-to-refresh list. Refresh and load-more each start a
 * new thread that runs loadTask, and they set the refreshing flag and the page field before that
 * thread starts. The adapter reads the same items list that the activity holds, so the screen
 * changes when that list is cleared or filled and the adapter is notified. Tapping a row opens it
 * in AlbumActivity, and tapping the avatar or nickname opens SpaceActivity. The delete button
 * stores the row in selectedIndex and asks for confirmation before a delete can run.
 */
package com.calvovo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calvovo.R;
import com.calvovo.util.AppUtil;
import com.calvovo.util.ImageFetcher;
import com.calvovo.util.ImageLoader;
import com.calvovo.view.ToastUtil;
import com.calvovo.view.ScaleImageView;
import com.calvovo.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyFavActivity extends Activity implements XListView.XListViewListener {

	Activity activity;
	private Button backButton;
	RelativeLayout emptyTipLayout;
	private LinearLayout catNavbar;
	boolean refreshing = false;
	int page = 1;
	int maxItems = 50000;
	private ImageFetcher imageLoader;

	int selectedIndex = 0;

	private int offset = 0;

	XListView listView = null;
	FavAdapter adapter = null;
	/**
	 * The adapter receives this list by reference, so it always shows exactly these maps. getView
	 * expects each map to hold string values for title, nickname, thumb, thumb_w, thumb_h and
	 * icon.
	 */
	ArrayList items = new ArrayList();
	private ArrayList extraItems = new ArrayList();
	@SuppressLint("HandlerLeak")
	Handler dataHandler = new DataHandler(this);
	@SuppressLint("HandlerLeak")
	Handler deleteHandler = new DeleteHandler(this);
	Runnable loadTask = new LoadTask(this);

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		this.setContentView(R.layout.activity_myfav);

		emptyTipLayout = (RelativeLayout) findViewById(R.id.noneTip);
		backButton = (Button) findViewById(R.id.backBtn);
		catNavbar = (LinearLayout) findViewById(R.id.catNavbar);
		listView = (XListView) findViewById(R.id.list);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);

		adapter = new FavAdapter(this, items, R.layout.layout_myfav_item);
		listView.setAdapter(adapter);

		// The fetcher is sized to half the screen width, for example 540 on a 1080-wide screen.
		imageLoader = new ImageFetcher(this, AppUtil.getScreenWidth(activity) / 2);
		imageLoader.setLoadingImage(R.drawable.ic_empty_picture);

		bindListeners();
		// The first load starts only after the adapter and listeners are in place, so there is a
		// list ready for results to fill.
		refresh();
	}

	private void bindListeners() {
		backButton.setOnClickListener(new MyFavBackListener(this));
		listView.setOnItemClickListener(new MyFavItemListener(this));
	}

	// Lets the package's listener classes reach the private method.
	static void callOpenItem(MyFavActivity activity, int position) {
		activity.openItem(position);
	}

	private void openItem(int position) {
		selectedIndex = position;
		// The map is read from the activity's current items, so position must be a valid index
		// into that list. selectedIndex keeps the position afterwards.
		openAlbum((Map) items.get(selectedIndex));
	}

	private void openAlbum(Map item) {
		Map map = item;
		List showItem = new ArrayList();
		showItem.add(map);

		Bundle bundle = new Bundle();
		// The single map is wrapped in a one-element list. The cast holds because showItem is an
		// ArrayList, but the map's values must also be serializable when the bundle is written.
		bundle.putSerializable("showItem", (Serializable) showItem);
		Intent intent = new Intent(activity, AlbumActivity.class);
		intent.putExtra("fromTag", "myFav");
		intent.putExtras(bundle);
		startActivity(intent);
		activity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
	}

	final void startDeleteTask() {
		DeleteTask dtask = new DeleteTask(this);
		dtask.start();
	}

	final void closeWithAnimation() {
		finish();
		overridePendingTransition(R.anim.page_move_in_right, R.anim.page_move_out_right);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key-down finishes the activity with the reverse slide animation. super is never
		// called, and false is returned for every key, Back included.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			closeWithAnimation();
		}
		return false;
	}

	final void refresh() {
		// reset list
		items.clear();
		// Items are cleared and the adapter notified before the thread starts, so the list empties
		// at once instead of showing stale rows while loading.
		listView.setFooterVisibility(View.GONE);
		adapter.notifyDataSetChanged();

		// page and refreshing are set before the thread starts, so they are already in place when
		// loadTask runs.
		page = 1;
		refreshing = true;
		Thread thread = new Thread(loadTask);
		thread.start();
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void onLoadMore() {
		// Load-more leaves items and page untouched here and only clears refreshing before
		// starting loadTask again.
		refreshing = false;
		Thread thread = new Thread(loadTask);
		thread.start();
	}

	// Lets the package's handler classes reach the private method.
	static void callShowError(MyFavActivity activity, String message) {
		activity.showError(message);
	}

	private void showError(String error) {
		ToastUtil.showToast(activity, error, "error");
	}

	/**
	 * The from and to mappings are null, so nothing is bound automatically. getView fills each row
	 * by hand from the map at its position.
	 */
	class FavAdapter extends SimpleAdapter {
		ImageLoader downloader = new ImageLoader();
		final MyFavActivity owner = MyFavActivity.this;
		LayoutInflater inflater;
		private List items;
		/**
		 * One holder field is reused by every getView call. It points at the ViewHolder of
		 * whichever row is being bound at that moment.
		 */
		ViewHolder holder = null;

		class ViewHolder {
			ScaleImageView thumbnail;
			Button deleteButton;
			ImageView icon;
			TextView title;
			TextView nickname;
		}

		public FavAdapter(Context context, List items, int resource) {
			super(context, items, resource, null, null);
			inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its ViewHolder in the view tag, so findViewById runs only when
			// a row view is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.layout_myfav_item, null);
				holder.thumbnail = (ScaleImageView) convertView.findViewById(R.id.thumbnail);
				holder.deleteButton = (Button) convertView.findViewById(R.id.delBtn);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Appending "" turns a missing nickname into the text "null" instead of passing null
			// to setText.
			holder.nickname.setText((String) ((Map) items.get(position)).get("nickname") + "");

			holder.title.setText((String) ((Map) items.get(position)).get("title"));
			holder.title.setVisibility(((Map) items.get(position)).get("title").equals("") ? View.GONE : View.VISIBLE);
			// thumb_w and thumb_h must be decimal integer strings such as "300"; anything else
			// makes parseInt throw a NumberFormatException.
			holder.thumbnail.setImageWidth(Integer.parseInt((String) ((Map) items.get(position)).get("thumb_w")));
			holder.thumbnail.setImageHeight(Integer.parseInt((String) ((Map) items.get(position)).get("thumb_h")));
			imageLoader.loadImage(((Map) items.get(position)).get("thumb"), holder.thumbnail);
			holder.deleteButton.setVisibility(View.VISIBLE);
			// New listeners are attached on every bind because a recycled view may now stand for a
			// different position. Each listener keeps the position it was bound with.
			holder.deleteButton.setOnClickListener(new FavDeleteListener(position));
			holder.nickname.setOnClickListener(new FavSpaceListener(position));
			holder.icon.setOnClickListener(new FavSpaceListener(position));

			// An empty icon URL shows the bundled default icon; any other value starts a download.
			if (((Map) items.get(position)).get("icon").equals("")) {
				holder.icon.setImageResource(R.drawable.icon);
			} else {
				// The tag, for example "icon3" for row 3, is set on the ImageView and passed to
				// the loader along with the list view.
				String tag = "icon" + position;
				holder.icon.setTag(tag);
				try {
					downloader.loadImage(activity, (String) ((Map) items.get(position)).get("icon"), tag, new FavIconCallback(owner, owner.listView));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			return convertView;
		}

		class FavDeleteListener implements View.OnClickListener {
			private int position;
			final MyFavActivity owner = MyFavActivity.this;

			FavDeleteListener(int pos) {
				position = pos;
			}

			@Override
			public void onClick(View v) {
				// selectedIndex is set before the dialog appears, so it names the row the
				// confirmation is about.
				selectedIndex = position;
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(R.string.tip);
				builder.setMessage(R.string.delete_confirm);
				builder.setPositiveButton(R.string.confirm, new ConfirmDeleteListener(this));
				builder.setNegativeButton(R.string.cancel, new CancelDeleteListener(this));
				AlertDialog dialog = builder.create();
				dialog.show();
			}

		}

		class FavSpaceListener implements View.OnClickListener {
			private int position;

			FavSpaceListener(int pos) {
				position = pos;
			}

			@Override
			public void onClick(View v) {
				Map item = (Map) items.get(position);
				// uid is concatenated with "" both for tracking and for the extra, so a missing
				// uid is sent as the string "null".
				AppUtil.trackEvent(activity, "home", "visitSpaceByIcon", "", item.get("uid") + "");
				Intent i = new Intent(activity, SpaceActivity.class);
				i.putExtra("uid", (String) item.get("uid") + "");
				i.putExtra("nickname", (String) item.get("nickname"));
				startActivity(i);
				activity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
			}
		}
	}
}
