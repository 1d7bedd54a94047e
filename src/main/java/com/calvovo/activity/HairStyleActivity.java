/*
 * Shows a pull-to-refresh, load-more list of hairstyle thumbnails whose rows are string maps in
 * hairStyles. reload and onLoadMore both show a loading dialog and run the same loadTask on a new
 * thread. loadType and page are the shared fields that tell a fresh load from an append, and the
 * task and handler objects are built with this activity so they can reach that state. buildNavBar
 * draws one tab per entry in categories, and item clicks, the back button and big-image loads go
 * to separate listener and callback objects given this activity.
 */
package com.calvovo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.calvovo.R;
import com.calvovo.util.AppUtil;
import com.calvovo.util.ImageFetcher;
import com.calvovo.util.ImageLoader;
import com.calvovo.view.ScaleImageView;
import com.calvovo.view.ToastUtil;
import com.calvovo.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class HairStyleActivity extends FragmentActivity implements XListView.XListViewListener {
	Activity activity;
	
	/**
	 * 1 for a fresh load from page 1, 2 for the next page; it is set before loadTask is started.
	 */
	int loadType = 1;
	int page = 1;
	int actualPageSize = 20;
	int delayMillis = 500;
	int selectedTab = 0;
	
	private Button backButton;
	private LinearLayout navBar;
	RelativeLayout emptyTip;
	
	Dialog loadingDialog;
	
	String itemId = "";
	String categoryName = "";
	String face = "";
	
	ArrayList<Map<String, String>> hairStyles = new ArrayList<Map<String, String>>();
	ArrayList<Map<String, String>> categories = new ArrayList<Map<String, String>>();
	
	XListView listView = null;

	HairStyleAdapter adapter = null;
	
	private ImageFetcher imageLoader;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new HairStyleListHandler(this);
	
	Runnable loadTask = new HairStyleListFetcher(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hair_style);
		this.activity = this;
		
		this.backButton = (Button) this.findViewById(R.id.backBtn);
		this.navBar = (LinearLayout) this.findViewById(R.id.catNavbar);
		this.emptyTip = (RelativeLayout) this.findViewById(R.id.noneTip);
		this.listView = (XListView) this.findViewById(R.id.list);
		
		this.listView.setPullLoadEnable(true);
		this.listView.setXListViewListener(this);
		this.listView.setRefreshTime(AppUtil.getPreference(this.activity, "hairstyle_last_update"));
		
		this.adapter = new HairStyleAdapter(this, hairStyles, R.layout.layout_thumb_item);
		this.listView.setAdapter(this.adapter);
		
		// Thumbnails are requested at half the screen width, with a placeholder shown while they
		// load.
		imageLoader = new ImageFetcher(this, AppUtil.getScreenWidth(activity) / 2);
		imageLoader.setLoadingImage(R.drawable.ic_empty_picture);
		
		this.readIntent();
		
		this.reload();
	}
	
	private void readIntent() {
		Intent intent = getIntent();
		
		if (intent.hasExtra("itemId")) {
			this.itemId = intent.getStringExtra("itemId");
		}
		if (intent.hasExtra("face")) {
			this.face = intent.getStringExtra("face");
		}
		
		this.backButton.setOnClickListener(new HairStyleBackListener(this));
		
		listView.setOnItemClickListener(new HairStyleItemClickListener(this));
	}

	final void closeWithAnim() {
		this.finish();
		overridePendingTransition(R.anim.page_move_in_right, R.anim.page_move_out_right);
	}

	@Override
	public boolean onKeyDown(int i, KeyEvent keyevent) {
		// A back key-down closes the activity with the right-slide transition; the method returns
		// false for every key and never calls the base onKeyDown.
		if (keyevent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyevent.getAction() == KeyEvent.ACTION_DOWN)
			this.closeWithAnim();
		return false;
	}
	
	final void reload() {
		this.loadingDialog = ToastUtil.showLoadingDialog(this.activity, "");
		// Rows are cleared only when the network is available, so an offline reload keeps the
		// current rows on screen while the task runs; page is reset to 1 either way.
		if (AppUtil.isNetworkAvailable(this.activity)) {
			this.hairStyles.clear();
			this.adapter.notifyDataSetChanged();
		}
		this.page = 1;
		new Thread(this.loadTask).start();
	}

	@SuppressLint("InflateParams")
	protected void buildNavBar() {
		this.navBar.removeAllViews();
		
		LayoutInflater inflater = this.getLayoutInflater();
		
		for (int i = 0; i < this.categories.size(); i++) {
			View view = inflater.inflate(R.layout.layout_hair_navbar_item, null);
			
			Button tab = (Button) view.findViewById(R.id.name);
			tab.setText((CharSequence)((Map)this.categories.get(i)).get("name"));
			tab.setPadding(0, 0, 0, 0);
			// Tabs split the screen width evenly, so 1080 px with 4 categories gives 270 px each;
			// the division runs only inside the loop, so an empty category list never divides by
			// zero.
			tab.setWidth(AppUtil.getScreenWidth(this.activity) / this.categories.size());
			// Only the tab at selectedTab gets the highlighted background.
			if (this.selectedTab == i)
				tab.setBackgroundResource(R.drawable.navbar_item_bg);
			else {
				tab.setBackgroundResource(R.drawable.navbar_item_bg_un);
			}
			tab.setOnClickListener(new HairCategoryClickListener(this, i));
			
			this.navBar.addView(view);
		}
	}

	@Override
	public void onRefresh() {
		this.loadType = 1;
		reload();
	}

	@Override
	public void onLoadMore() {
		// Unlike reload, this leaves page and hairStyles untouched before starting the task.
		this.loadType = 2;
		this.loadingDialog = ToastUtil.showLoadingDialog(this.activity, "");
		new Thread(this.loadTask).start();
	}
	
	void showBigImage(int index) {
		this.loadingDialog = ToastUtil.showLoadingDialog(this.activity, "");
		// The "big" URL of the row at index is loaded with a null view tag, and the callback
		// carries index.
		String url = (String)((Map)this.hairStyles.get(index)).get("big");
		ImageLoader downloader = new ImageLoader();
		downloader.loadImage(this.activity, url, null, new HairStyleImageCallback(this, index));
	}
	
	/**
	 * Passes null from/to arrays to SimpleAdapter and binds each row itself in getView.
	 */
	class HairStyleAdapter extends SimpleAdapter {
		private List items;
		LayoutInflater inflater;
		ViewHolder holder = null;
		
		public HairStyleAdapter(Context context, List data, int resource) {
			super(context, data, resource, null, null);
			this.inflater = LayoutInflater.from(context);
			this.items = data;
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				this.holder = new ViewHolder();
				convertView = this.inflater.inflate(R.layout.layout_thumb_item, null);
				
				this.holder.thumb = (ScaleImageView) convertView.findViewById(R.id.thumbnail);
				
				convertView.setTag(this.holder);
			} else {
				// holder is an adapter field reassigned on every call, so it always points at the
				// holder of the row being bound.
				this.holder = (ViewHolder) convertView.getTag();
			}

			// thumb_w and thumb_h must hold decimal integers; they give the ScaleImageView its
			// image size before the thumbnail URL is loaded into it.
			this.holder.thumb.setImageWidth(Integer.parseInt((String)((Map)this.items.get(position)).get("thumb_w")));
			this.holder.thumb.setImageHeight(Integer.parseInt((String)((Map)this.items.get(position)).get("thumb_h")));
			
	        imageLoader.loadImage(((Map)this.items.get(position)).get("thumb"), this.holder.thumb);
			
			return convertView;
		}

		class ViewHolder {
			ScaleImageView thumb;
		}
	}

}
