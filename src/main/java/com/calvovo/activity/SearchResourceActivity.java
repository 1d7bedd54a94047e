/*
 * Lists resources for a search keyword or a category and loads pages on background threads through
 * loadTask. Results show through a hand-bound SimpleAdapter over the shared items list. onCreate
 * reads the optional keyword, catname, packageId and fromTag extras before the first refresh
 * starts its thread. A category bar built from navItems opens another instance of this same
 * activity for the chosen category and passes packageId along. Tapping a row opens it in
 * AlbumActivity, and tapping an avatar opens SpaceActivity.
 */
package com.calvovo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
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

public class SearchResourceActivity extends Activity implements XListView.XListViewListener {

	Activity activity;
	RelativeLayout noneTipLayout;
	private Button backButton;
	private TextView titleView;
	private RelativeLayout navbarLayout;
	LinearLayout catNavbar;

	boolean refreshing = false;
	int page = 1;
	int maxItems = 50000;
	String keyword;
	private String catName;
	private String fromTag;
	private ImageFetcher imageLoader;

	/**
	 * refresh shows this dialog when a network is available; it stays null until such a refresh
	 * happens.
	 */
	Dialog loadingDialog;

	private int selectedIndex;

	XListView listView = null;
	ResourceAdapter adapter = null;
	ArrayList items = new ArrayList();
	ArrayList navItems = new ArrayList();
	@SuppressLint("HandlerLeak")
	Handler dataHandler = new SearchDataHandler(this);
	Runnable loadTask = new SearchLoadTask(this);

	/**
	 * It stays empty when the intent has no packageId. It is forwarded unchanged to category pages
	 * opened from the nav bar.
	 */
	String packageId = "";

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		this.setContentView(R.layout.activity_search_resource);

		backButton = (Button) findViewById(R.id.backBtn);
		titleView = (TextView) findViewById(R.id.titleTv);
		noneTipLayout = (RelativeLayout) findViewById(R.id.noneTip);
		navbarLayout = (RelativeLayout) findViewById(R.id.catNavbarView);
		catNavbar = (LinearLayout) findViewById(R.id.catNavbar);

		listView = (XListView) findViewById(R.id.list);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);

		adapter = new ResourceAdapter(this, items, R.layout.layout_resource_item);
		listView.setAdapter(adapter);

		imageLoader = new ImageFetcher(activity, AppUtil.getScreenWidth(activity) / 2);
		imageLoader.setLoadingImage(R.drawable.ic_empty_picture);

		bindListeners();

		// Extras are read after the listeners are bound but before refresh(), so keyword, catName
		// and packageId are set before loadTask first runs. catname also becomes the screen title.
		Intent i = getIntent();
		if (i.hasExtra("keyword")) {
			keyword = i.getStringExtra("keyword");
		}
		if (i.hasExtra("catname")) {
			catName = i.getStringExtra("catname");
			titleView.setText(catName);
		}
		if (i.hasExtra("packageId")) {
			packageId = i.getStringExtra("packageId");
		}
		if (i.hasExtra("fromTag")) {
			fromTag = i.getStringExtra("fromTag");
		}
		refresh();
	}

	private void bindListeners() {
		backButton.setOnClickListener(new SearchBackListener(this));
		listView.setOnItemClickListener(new SearchItemListener(this));
	}

	final void closeWithAnimation() {
		finish();
		overridePendingTransition(R.anim.page_move_in_right, R.anim.page_move_out_right);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			closeWithAnimation();
		}
		return false;
	}

	private void refresh() {
		// Unlike load-more, a refresh checks connectivity first. The items list is not cleared
		// here; only page is reset to 1 and refreshing set to true.
		listView.setFooterVisibility(View.GONE);
		page = 1;
		refreshing = true;

		if (AppUtil.isNetworkAvailable(activity)) {
			// The loading dialog opens on this thread before the worker starts, and its reference
			// is kept in loadingDialog.
			loadingDialog = ToastUtil.showLoadingDialog(activity, getString(R.string.requesting).toString());
			Thread thread = new Thread(loadTask);
			thread.start();
		} else {
			// With no network, any dialog held from an earlier refresh is dismissed and an error
			// toast is shown. No thread starts, so the list keeps its current rows.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			showError(getString(R.string.request_error));
		}
	}

	@SuppressLint("InflateParams")
	protected void buildNavBar() {
		navbarLayout.setVisibility(View.VISIBLE);
		// Removing the old views makes a repeat call rebuild the bar instead of appending
		// duplicate icons.
		catNavbar.removeAllViews();
		LayoutInflater inflater = this.getLayoutInflater();

		ImageLoader downloader = new ImageLoader();

		for (int i = 0; i < navItems.size(); i++) {
			@SuppressWarnings("static-access")
			View itemView = inflater.inflate(R.layout.layout_navbar_icon_item, null);
			((ImageView) itemView.findViewById(R.id.thumbnail)).setTag("nav" + i);
			// Each icon gets the tag "nav" + i, for example "nav0". The tag is set on its
			// ImageView and passed to the loader with that item's img URL.
			downloader.loadImage(activity, (String) ((Map) navItems.get(i)).get("img"), "nav" + i, new NavIconCallback(this));
			((TextView) itemView.findViewById(R.id.label)).setText((String) ((Map) navItems.get(i)).get("cat_name"));
			// The listener holds index i, which must still be valid in navItems when the icon is
			// tapped.
			itemView.setOnClickListener(new NavItemListener(this, i));
			catNavbar.addView(itemView);
		}
	}

	// Lets the package's listener classes reach the private method.
	static void callOpenNavItem(SearchResourceActivity activity, int position) {
		activity.openNavItem(position);
	}

	private void openNavItem(int position) {
		// Logs the tapped category name, then starts a new SearchResourceActivity with that
		// category's keyword and cat_name. packageId is carried over unchanged.
		AppUtil.trackEvent(activity, "searchResource", "navLabel", (String) ((Map) navItems.get(position)).get("cat_name"), "");
		Intent intent = new Intent(activity, SearchResourceActivity.class);
		intent.putExtra("fromTag", "search_resource");
		intent.putExtra("keyword", (String) ((Map) navItems.get(position)).get("keyword"));
		intent.putExtra("catname", (String) ((Map) navItems.get(position)).get("cat_name"));
		intent.putExtra("packageId", packageId);
		activity.startActivity(intent);
		overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
	}

	final void openItem(int position) {
		selectedIndex = position;

		// The tracking event is sent only when track_event exists and is non-empty. album_id is
		// concatenated with "", so a missing id is sent as "null".
		if (((Map) items.get(selectedIndex)).containsKey("track_event") && !((String) ((Map) items.get(selectedIndex)).get("track_event")).equals("")) {
			AppUtil.trackEvent(activity, "searchResource", "list", ((String) ((Map) items.get(selectedIndex)).get("track_event")) + "", ((String) ((Map) items.get(selectedIndex)).get("album_id")) + "");
		}

		Map showAlbum = (Map) items.get(selectedIndex);
		List showItem = new ArrayList();
		showItem.add(showAlbum);

		Bundle bundle = new Bundle();
		bundle.putSerializable("showItem", (Serializable) showItem);
		Intent intent = new Intent(activity, AlbumActivity.class);
		// fromTag falls back to "search_resource" when the intent had none. The "keyword" extra
		// carries catName, which is null if no catname extra arrived.
		intent.putExtra("fromTag", this.fromTag == null ? "search_resource" : fromTag);
		intent.putExtra("keyword", this.catName);
		intent.putExtras(bundle);
		startActivity(intent);
		activity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void onLoadMore() {
		// Load-more skips the network check and loading dialog that refresh uses. It clears
		// refreshing and starts loadTask again, leaving page unchanged here.
		refreshing = false;
		Thread thread = new Thread(loadTask);
		thread.start();
	}

	// Lets the package's handler classes reach the private method.
	static void callShowError(SearchResourceActivity activity, String message) {
		activity.showError(message);
	}

	private void showError(String error) {
		ToastUtil.showToast(activity, error, "error");
	}

	/**
	 * Binds rows the same way as the favourites adapter but has no delete button; only the avatar
	 * is clickable.
	 */
	class ResourceAdapter extends SimpleAdapter {
		ImageLoader downloader = new ImageLoader();
		final SearchResourceActivity owner = SearchResourceActivity.this;
		LayoutInflater inflater;
		private List items;
		ViewHolder holder = null;

		class ViewHolder {
			ScaleImageView thumbnail;
			ImageView icon;
			TextView title;
			TextView nickname;
		}

		public ResourceAdapter(Context context, List items, int resource) {
			super(context, items, resource, null, null);
			inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row brings its ViewHolder in the view tag, so views are looked up only on
			// first inflation.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.layout_resource_item, null);
				holder.thumbnail = (ScaleImageView) convertView.findViewById(R.id.thumbnail);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.nickname.setText((String) ((Map) items.get(position)).get("nickname") + "");

			holder.title.setText((String) ((Map) items.get(position)).get("title"));
			// An empty title hides the TextView; any other value shows it.
			holder.title.setVisibility(((Map) items.get(position)).get("title").equals("") ? View.GONE : View.VISIBLE);
			// thumb_w and thumb_h must parse as decimal integers, for example "300", or parseInt
			// throws.
			holder.thumbnail.setImageWidth(Integer.parseInt((String) ((Map) items.get(position)).get("thumb_w")));
			holder.thumbnail.setImageHeight(Integer.parseInt((String) ((Map) items.get(position)).get("thumb_h")));
			imageLoader.loadImage(((Map) items.get(position)).get("thumb"), holder.thumbnail);
			// The listener is replaced on every bind because a recycled view may now show a
			// different position.
			holder.icon.setOnClickListener(new ResourceSpaceListener(position));

			if (((Map) items.get(position)).get("icon").equals("")) {
				holder.icon.setImageResource(R.drawable.icon);
			} else {
				// The tag, for example "icon5", is stored on the ImageView and passed to the
				// loader with the list view.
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

		class ResourceSpaceListener implements View.OnClickListener {
			private int position;

			ResourceSpaceListener(int pos) {
				position = pos;
			}

			@Override
			public void onClick(View v) {
				Map item = (Map) items.get(position);
				AppUtil.trackEvent(activity, "album", "recommand", "visitSpaceByIcon", item.get("uid") + "");
				Intent i = new Intent(activity, SpaceActivity.class);
				// uid is passed as stored, with no "" appended, so a missing uid becomes a null
				// extra.
				i.putExtra("uid", (String) item.get("uid"));
				i.putExtra("nickname", (String) item.get("nickname"));
				startActivity(i);
				activity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
			}
		}
	}
}
