/*
 * Lists the user's retouch requests in a paged pull-to-refresh list filtered by three status tabs,
 * and every page is loaded by loadRunnable on a new thread. refreshList clears requests and resets
 * pageIndex before starting a load, while onLoadMore starts one without clearing. Opening a row
 * previews it in ViewPsActivity when status is 0. For other statuses it shows a loading dialog and
 * starts MyRequestPsInfoThread. The row's delete button sets selectedIndex and asks for
 * confirmation, and deleteSelected runs MyRequestPsDeleteThread.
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
import com.calvovo.view.ScaleImageView;
import com.calvovo.view.ToastUtil;
import com.calvovo.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的修图请求
 * 
 */
public class MyRequestPsActivity extends Activity implements XListView.XListViewListener {
	/**
	 * Same object as this, used as the Context for preferences, toasts, dialogs and intents.
	 */
	Activity activity;

	private Button backButton;
	private Button closeButton;
	private LinearLayout categoryNavbar;  
	private ImageFetcher imageLoader;
	
	/**
	 * True for a reload from refreshList and false for onLoadMore; each is set before its load
	 * thread starts.
	 */
	boolean refreshing = false;
	boolean loggedIn = false;
	/**
	 * Page to request next; refreshList resets it to 1.
	 */
	int pageIndex = 1;
	int pageSize = 500;
	int selectedIndex = 0;
	/**
	 * Selected tab id: 0, 1 or 2. openItem branches on 0 versus the rest, and initNavbar
	 * highlights the tab whose id matches.
	 */
	int status = 0;
	String userId = "0";
	
	XListView listView = null;
	RequestAdapter photoAdapter = null;
	ArrayList requests = new ArrayList();
	ArrayList categories = new ArrayList();
	
	RelativeLayout emptyTipLayout;
	Dialog loadingDialog;
	
	@SuppressLint("HandlerLeak")
	Handler infoHandler = new MyRequestPsInfoHandler(this);
    @SuppressLint("HandlerLeak")	
    Handler deleteHandler = new MyRequestPsDeleteResultHandler(this);
    @SuppressLint("HandlerLeak")	
    Handler listHandler = new MyRequestPsListHandler(this);
    /**
     * A single shared runnable; each refresh or load-more starts it on its own new Thread, so two
     * loads can run at once.
     */
    Runnable loadRunnable = new MyRequestPsListRequest(this);

	/* Called when the activity is first created. */
    @SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_myrequestps);

		emptyTipLayout = (RelativeLayout)findViewById(R.id.noneTip);
		backButton = (Button) findViewById(R.id.backBtn);
		closeButton = (Button) findViewById(R.id.closeBtn);
		emptyTipLayout = (RelativeLayout)findViewById(R.id.noneTip);
		categoryNavbar = (LinearLayout)findViewById(R.id.catNavbar);
		
		listView = (XListView)findViewById(R.id.list);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		photoAdapter = new RequestAdapter(this, requests, R.layout.layout_myrequestps_item);
		listView.setAdapter(photoAdapter);
		// Fetcher sized to half the screen width; the adapter uses it for row thumbnails.
		imageLoader = new ImageFetcher(this, AppUtil.getScreenWidth(activity)/2);
		imageLoader.setLoadingImage(R.drawable.ic_empty_picture);
		
		/* Initialize the app */
		initData();
		// initNavbar highlights the tab matching status, which is 0 at start, before refreshList
		// starts loading page 1.
		initNavbar();
		refreshList();
	}
	
	/**
	 * Read the login state and set up the click listeners
	 */
	private void initData(){
		// Login counts only when the stored "logined" value equals YES.
		loggedIn = AppUtil.getPreference(activity, "logined").equals("YES");
		userId = AppUtil.getPreference(activity, "uid");
		
		backButton.setOnClickListener(new MyRequestPsBackClickListener(this));	
		closeButton.setOnClickListener(new MyRequestPsCloseClickListener(this));
		listView.setOnItemClickListener(new MyRequestPsItemClickListener(this));
	}
	
	@SuppressLint("InflateParams")
	protected void initNavbar() {
		// Cleared first so repeated calls do not duplicate tabs.
		categoryNavbar.removeAllViews();
		categories.clear();
		
		HashMap item0 = new HashMap();
		item0.put("id", "0");
		item0.put("name", "已完成");
		categories.add(item0);
		
		HashMap item1 = new HashMap();
		item1.put("id", "1");
		item1.put("name", "待审核");
		categories.add(item1);

		HashMap item2 = new HashMap();
		item2.put("id", "2");
		item2.put("name", "未通过");
		categories.add(item2);
		
		LayoutInflater inflater = this.getLayoutInflater();
		for(int i=0; i<categories.size(); i++){
			String name = (String)((Map)categories.get(i)).get("name");
			View view = inflater.inflate(R.layout.layout_navbar_item, null);
			Button btName = (Button) view.findViewById(R.id.name);
			btName.setText(name);
			// Compares the parsed id with status; for example, status 2 highlights only the third
			// tab.
			if(status == Integer.parseInt((String)((Map)categories.get(i)).get("id"))){
				btName.setBackgroundResource(R.drawable.topnav_selected);
			}
			// The listener gets the list index i, which equals the tab id for these three tabs.
			btName.setOnClickListener(new MyRequestPsTabClickListener(this, i));
			categoryNavbar.addView(view);
		}
	}
	
	/* Lets the helper classes open an item */
	static void showItem(MyRequestPsActivity requestActivity, int index){
		requestActivity.openItem(index);
	}
	
	final void openItem(int index){
		this.selectedIndex = index;
		// Requests with a non-zero status load more data before anything opens. Completed ones
		// open ViewPsActivity with the whole list and the index.
		if(status != 0){
			/* Show a loading dialog and fetch in the background */
			startLoadingTask();
		}else{
			/* Preview the image directly */
		    Bundle bundle = new Bundle();
		    bundle.putSerializable("data", requests);
		    Intent intent = new Intent(activity, ViewPsActivity.class);
		    intent.putExtra("currentIndex", index);
		    intent.putExtras(bundle);
		    this.startActivity(intent);
		    activity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
		}
		// Runs for both branches, so the slide transition is also requested when only the loading
		// dialog appears.
		this.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
	}
	
	private void startLoadingTask(){
		// The dialog has an empty message and is stored in loadingDialog while
		// MyRequestPsInfoThread runs.
		loadingDialog = ToastUtil.showLoadingDialog(this, "");
		(new MyRequestPsInfoThread(this)).start();	
	}
	
	/* Lets the helper classes open the dress-up page */
	static void showDressup(MyRequestPsActivity requestActivity, Map item){
		requestActivity.openDressup(item);
	}
	
	final void openDressup(Map item){
        // The single item is wrapped in a one-element list under "showItem"; the list passed as
        // Serializable is an ArrayList.
        List showItem = new ArrayList();
        showItem.add(item);
		Bundle bundle = new Bundle();
		bundle.putSerializable("showItem", (Serializable)showItem);
		Intent intent = new Intent(activity, DressupActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		activity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
	}
	
	final void deleteSelected(){
		// Only starts the background thread, which reaches the row through selectedIndex, so that
		// index must already be set.
		new MyRequestPsDeleteThread(this).start();
	}
	
	final void exitWithAnimation(){
		this.finish();
		this.overridePendingTransition(R.anim.page_move_in_right, R.anim.page_move_out_right);
	}
	
	/**
	 * Start login activity
	 */
	final void startLogin(){
		Intent intent = new Intent(activity, LoginActivity.class);
    	// Request code 0; onActivityResult treats result code 1 for it as a successful login.
    	startActivityForResult(intent, 0);
        activity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
	}

	/**
	 * 返回事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		// Only the back key's down event closes the screen with the reverse slide; the method
		// returns false for every key.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			exitWithAnimation();
		}
		return false;
	}
	
	final void refreshList(){
		// Clears and redraws at once, then starts the background load for page 1.
		requests.clear();
		listView.setFooterVisibility(XListView.GONE);//返回原始模式
		photoAdapter.notifyDataSetChanged();	
		pageIndex = 1;
		refreshing = true;
		
		(new Thread(loadRunnable)).start();
	}
	
	@Override
	public void onRefresh() {
		refreshList();
	}

	@Override
	public void onLoadMore() {
		// Keeps requests and pageIndex, so the next page is appended.
		refreshing = false;
		(new Thread(loadRunnable)).start();
	}
    
	/* Lets the helper classes show an error */
	static void reportError(MyRequestPsActivity requestActivity, String err){
		requestActivity.showError(err);
	}
    
    final void showError(String err){
    	ToastUtil.showToast(activity, err, "error");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The two checks are independent. Request 10 with result code 1 reloads the list from page
		// 1.
		if(requestCode == 0 && resultCode == 1){
			loggedIn = true;
			userId = AppUtil.getPreference(activity, "uid");
			ToastUtil.showToast(this, "登录成功", "success");
		}
		if(requestCode == 10 && resultCode == 1){
			refreshList();
		}
	}

	/**
	 * Binds each request map to a row with remark text, a sized thumbnail, an icon and a delete
	 * button. getView does all the binding, hence the null from/to arrays.
	 */
	class RequestAdapter extends SimpleAdapter {
		LayoutInflater inflater;
		RequestViewHolder holder = null;
		/**
		 * A separate loader per adapter, used only for the icons; thumbnails go through the
		 * activity's ImageFetcher.
		 */
		ImageLoader asyncLoader = new ImageLoader();
		private List items;
		final MyRequestPsActivity activity = MyRequestPsActivity.this;
		
		public RequestAdapter(Context context, List data, int resource) {
			super(context, data, resource, null, null);
			this.inflater = LayoutInflater.from(context);
			items = data;
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new RequestViewHolder();
				convertView = inflater.inflate(R.layout.layout_myrequestps_item, null);
				holder.thumbnail = (ScaleImageView)convertView.findViewById(R.id.thumbnail);
				holder.deleteButton = (Button)convertView.findViewById(R.id.delBtn);
				holder.remark = (TextView)convertView.findViewById(R.id.remark);
				holder.iconView = (ImageView)convertView.findViewById(R.id.psIcon);
				convertView.setTag(holder);
			} else {
				holder = (RequestViewHolder) convertView.getTag();
			}
			
			// The "" + prefix turns a missing remark into the text "null" instead of throwing.
			holder.remark.setText("" + ((Map)items.get(position)).get("remark"));
			
			/* Set the width and height */
			holder.thumbnail.setImageWidth(Integer.parseInt((String)((Map)items.get(position)).get("thumb_w")));
			holder.thumbnail.setImageHeight(Integer.parseInt((String)((Map)items.get(position)).get("thumb_h")));
			
			/* Load the thumbnail */
			imageLoader.loadImage(((Map)items.get(position)).get("thumb"), holder.thumbnail);
			
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.deleteButton.setOnClickListener(new RequestDeleteClickListener(position));
			
			// The tag is reset on every bind, so a recycled iconView carries its current position.
			// The same tag string is passed to the loader together with the callback.
			String icon_tag = "icon" + position;                                  
		    holder.iconView.setTag(icon_tag);                                     
		    // Icon load failures are caught and printed, so the row is still returned.
		    try {                                                                 
		        asyncLoader.loadImage(activity, 
		        		(String)((Map)items.get(position)).get("icon_file"), 
		        		icon_tag, 
		        		new MyRequestPsImageCallback(this));
		    } catch (Exception e) {                                               
		        e.printStackTrace();                                              
		    }          
			return convertView;
		}

        class RequestViewHolder {  
        	ScaleImageView thumbnail;
        	Button deleteButton;
        	TextView remark;
        	ImageView iconView;
        }

		class RequestDeleteClickListener implements View.OnClickListener {
			final RequestAdapter adapter = RequestAdapter.this;
			private int position;
			
			RequestDeleteClickListener(int position){
				this.position = position;
			}
			
			@Override
			public void onClick(View v) {
				// Set before the confirmation so deleteSelected acts on this row.
				selectedIndex = position;
				
				/* Confirm deletion */
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
				alertDialog.setTitle(R.string.tip);
				alertDialog.setMessage(R.string.delete_confirm);
				alertDialog.setPositiveButton(R.string.confirm, new MyRequestPsConfirmDialogListener(this));
				alertDialog.setNegativeButton(R.string.cancel, new MyRequestPsCancelDialogListener(this));
				alertDialog.create().show();
			}
		}
	}
}
