/*
 * Shows the user's photos in a paged pull-to-refresh list with two tabs: local photos read from
 * PhotoDatabase (filterType 0) and published photos loaded by loadRunnable on a new thread
 * (filterType 1). refreshList resets paging and either calls loadPhotos on the calling thread or
 * starts loadRunnable, and onLoadMore loads the next page the same way without clearing. Picked or
 * captured images come back through onActivityResult. They are resized, saved under the photos
 * path with a thumbnail, recorded in the database and shown by switching to the local tab. Row
 * buttons set selectedIndex before the delete confirmation or upload starts, so later steps that
 * read it, such as deleteLocalPhoto, act on that row.
 */
package com.calvovo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.calvovo.R;
import com.calvovo.model.PhotoDatabase;
import com.calvovo.model.StorageSetup;
import com.calvovo.util.AppUtil;
import com.calvovo.util.BitmapUtil;
import com.calvovo.util.ImageFetcher;
import com.calvovo.view.ScaleImageView;
import com.calvovo.view.ToastUtil;
import com.calvovo.view.XListView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的照片
 * 
 */
public class MyPhotoActivity extends Activity implements XListView.XListViewListener {
	/**
	 * Same object as this, set first in onCreate and used as the Context for preferences, toasts,
	 * dialogs and intents.
	 */
	Activity activity;

	private Button backButton;
	private Button createButton;
	private Button uploadButton;
	private LinearLayout categoryNavbar;
	
	private ImageFetcher imageLoader;
	
	/**
	 * True for a full reload from refreshList and false for onLoadMore; loadPhotos reads it to
	 * stop the matching list indicator.
	 */
	boolean refreshing = false;
	boolean loggedIn = false;
	/**
	 * Next page number for loadPhotos; refreshList resets it to 1, and loadPhotos increments it
	 * after each read where the database opened.
	 */
	int pageIndex = 1;
	int pageSize = 500;
	/**
	 * Row targeted by the last preview, delete or publish action; deleteLocalPhoto reads it, so it
	 * must be set before deleteSelected runs.
	 */
	int selectedIndex = 0;
	/**
	 * Selected tab: 0 lists local photos from the database and 1 lists published photos loaded in
	 * the background. The adapter, refresh, load-more, preview and delete paths all branch on it.
	 */
	int filterType = 0;
	String userId = "0";
	
	XListView listView = null;
	PhotoAdapter photoAdapter = null;
	ArrayList photos = new ArrayList();
	ArrayList categories = new ArrayList();
	
	RelativeLayout emptyTipLayout;
	String tempPhotoPath;
	Dialog loadingDialog;
	
	@SuppressLint("HandlerLeak")
	Handler publishHandler = new PhotoPublishHandler(this);

    @SuppressLint("HandlerLeak")
	Handler deleteHandler = new PhotoDeleteHandler(this);
    
    @SuppressLint("HandlerLeak")
	Handler listHandler = new PhotoListHandler(this);
    
    /* Runnable for photo list fetching */
    Runnable loadRunnable = new PhotoListFetcher(this);

	/* Called when the activity is first created. */
    @SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_myphoto);
		
		emptyTipLayout = (RelativeLayout)findViewById(R.id.noneTip);
		backButton = (Button) findViewById(R.id.backBtn);
		createButton = (Button) findViewById(R.id.createBtn);
		uploadButton = (Button) findViewById(R.id.uploadBtn);
		emptyTipLayout = (RelativeLayout)findViewById(R.id.noneTip);
		categoryNavbar = (LinearLayout)findViewById(R.id.catNavbar);
		
		listView = (XListView)findViewById(R.id.list);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		photoAdapter = new PhotoAdapter(this, photos, R.layout.layout_myphoto_item);
		listView.setAdapter(photoAdapter);
		// Fetcher sized to half the screen width; in this class only published rows in the adapter
		// use it.
		imageLoader = new ImageFetcher(this, AppUtil.getScreenWidth(activity)/2);
		imageLoader.setLoadingImage(R.drawable.ic_empty_picture);
		
		/* Initialize the app */
		initData();
		// initNavbar highlights the tab matching filterType, which is 0 at start, before
		// refreshList loads page 1.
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
		// Single fixed capture path, handed to the source dialog listener and decoded in
		// onActivityResult for request code 1.
		tempPhotoPath = StorageSetup.getTmpPath() + "/tmp.jpg";
		
		backButton.setOnClickListener(new MyPhotoBackClickListener(this));	
		createButton.setOnClickListener(new MyPhotoCreateClickListener(this));
		uploadButton.setOnClickListener(new MyPhotoUploadClickListener(this));
		listView.setOnItemClickListener(new MyPhotoItemClickListener(this));
	}
	
	@SuppressLint("InflateParams")
	protected void initNavbar() {
		// Rebuilt from scratch on every call, so handlePickedImage can call it again after
		// changing filterType without duplicating tabs.
		categoryNavbar.removeAllViews();
		categories.clear();
		
		HashMap item0 = new HashMap();
		item0.put("id", "0");
		item0.put("name", "全部照片");
		categories.add(item0);

		HashMap item1 = new HashMap();
		item1.put("id", "1");
		item1.put("name", "已发布的");
		categories.add(item1);
		
		LayoutInflater inflater = this.getLayoutInflater();
		for(int i=0; i<categories.size(); i++){
			String name = (String)((Map)categories.get(i)).get("name");
			View view = inflater.inflate(R.layout.layout_navbar_item, null);
			
			Button btName = (Button) view.findViewById(R.id.name);
			btName.setText(name);

			// Tab ids are strings and are parsed here to compare with filterType; for example,
			// filterType 1 gives only the second tab the selected background.
			if(filterType == Integer.parseInt((String)((Map)categories.get(i)).get("id"))){
				btName.setBackgroundResource(R.drawable.topnav_selected);
			}
			
			// The listener gets the list index i, which equals the tab id for these two tabs.
			btName.setOnClickListener(new MyPhotoTabClickListener(this, i));
			categoryNavbar.addView(view);
		}
	}
	
	/**
	 * Start login activity
	 */
	final void startLogin(){
		Intent intent = new Intent(activity, LoginActivity.class);
    	// Request code 0 marks the login flow; onActivityResult treats result code 1 for it as a
    	// successful login.
    	startActivityForResult(intent, 0);
        activity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
	}
	
	/**
	 * Show dialog to let user choose photo source
	 */
	final void showPhotoSourceDialog(){
		CharSequence[] choice = {"拍照", "从图库选取", getString(R.string.cancel).toString()};
		// The listener receives tempPhotoPath, the file that onActivityResult decodes for request
		// code 1.
		new AlertDialog.Builder(activity)
			.setItems(choice, new PhotoSourceClickListener(this, tempPhotoPath))
			.create()
			.show();
	}
	
	/* Lets the helper classes open the preview */
	static void previewPhoto(MyPhotoActivity photoActivity, int index){
		photoActivity.openPreview(index);
	}
	
	final void openPreview(int index){
		this.selectedIndex = index;
	    Bundle bundle = new Bundle();
	    // The whole current list is sent as the serializable extra "data" along with currentIndex,
	    // rather than only the chosen item.
	    bundle.putSerializable("data", photos);
	    Intent intent = new Intent(activity, ViewPhotoActivity.class);		    
	    // Preview mode is flagged only for the published tab.
	    intent.putExtra("isPhotoPreview", filterType == 1);
	    intent.putExtra("currentIndex", index);
	    intent.putExtras(bundle);
	    this.startActivity(intent);
	    this.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
	}
	
	private void loadPhotos(){
		// Stops the indicator the caller started: pull-to-refresh when called through refreshList,
		// load-more otherwise.
		if(refreshing){
			listView.stopRefresh();
		}else{
			listView.stopLoadMore();
		}
		
		PhotoDatabase db = new PhotoDatabase();
		// If the database fails to open, no rows are added and pageIndex stays the same, so the
		// next load asks for that page again.
		if(db.openDatabase()){
			ArrayList response = db.getPhotoPage(pageIndex);
			if(response.size() > 0){
				for(int i=0; i<response.size(); i++){
					Map item = new HashMap();
					HashMap row = (HashMap)response.get(i);
					// Numeric columns are turned into strings with "" +, and the adapter later
					// parses them back with Integer.parseInt. A null column becomes the text
					// "null".
					item.put("file_id", "" + row.get("file_id"));
					item.put("file_name", row.get("file_name"));
					item.put("photo_id", "" + row.get("photo_id"));
					// Full image and thumbnail paths come from file_name; for example, p1 gives
					// <photos path>/p1.jpg and <photos path>/p1_thumb.jpg, the same pattern
					// handlePickedImage saves with.
					item.put("big", StorageSetup.getPhotosPath() + "/" + row.get("file_name") + ".jpg");
					item.put("thumb", StorageSetup.getPhotosPath() + "/" + row.get("file_name") + "_thumb.jpg");
					item.put("thumb_w", "" + row.get("thumb_w"));
					item.put("thumb_h", "" + row.get("thumb_h"));
					item.put("visit_auth", row.get("visit_auth"));
					photos.add(item);
				}
				/* Still has something to load */
				listView.setFooterVisibility(XListView.VISIBLE);//设置是否显示底部视图
			}else{
				/* There's no more items */
				listView.setFooterVisibility(XListView.GONE);//返回原始模式
			}

			db.closeDatabase();
			// Advanced even when the page came back empty, so a later load-more asks for the page
			// after it.
			pageIndex++;
		}
		
		/* Check if we got photos */
		emptyTipLayout.setVisibility(photos.size() > 0 ? View.GONE : View.VISIBLE);
		// Emptiness is judged on the whole list, not on this page, so an empty last page keeps the
		// tip hidden when rows were already loaded.
		photoAdapter.notifyDataSetChanged();
	}
	
	private void startUpload(){
    	// Without a login the user is sent to LoginActivity and nothing is uploaded. The login
    	// result only updates state, so the user has to tap publish again.
    	if(!loggedIn){
	    	ToastUtil.showToast(activity, "请先登录", "error");
			startLogin();
    	}else{
	    	// The dialog is stored in loadingDialog before PhotoUploadThread starts.
	    	loadingDialog = ToastUtil.showLoadingDialog(activity, "提交中，请稍后");
	    	(new PhotoUploadThread(this)).start();
    	}
	}
	
	private void deleteLocalPhoto(){
		/* Delete local copy of the photo */
		File file = new File((String)(((Map)photos.get(selectedIndex)).get("big")));
		if(file.exists()){
			file.delete();
		}
		file = new File((String)(((Map)photos.get(selectedIndex)).get("thumb")));
		if(file.exists()){
			file.delete();
		}
		
		/* Delete record from database */
		PhotoDatabase db = new PhotoDatabase();
		if(db.openDatabase()){
			// loadPhotos stored file_id as a string, so it is parsed back to an int for the
			// delete.
			db.deletePhoto(Integer.parseInt((String)(((Map)photos.get(selectedIndex)).get("file_id"))));
			db.closeDatabase();
		}
		
	}
    final void deleteSelected(){
		// On the local tab, the files and the database row are removed on this thread and the list
		// reloads from page 1. On the published tab, PhotoDeleteThread takes over.
		if(filterType == 0){
			/* Only have to delete locally */
			deleteLocalPhoto();
			refreshList();
    	}else{
    		new PhotoDeleteThread(this).start();
    	}
    }
	
	final void exitWithAnimation(){
		this.finish();
		this.overridePendingTransition(R.anim.page_move_in_right, R.anim.page_move_out_right);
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
		// Clearing and redrawing before the load drops stale rows at once. refreshing is set so
		// loadPhotos stops the pull-to-refresh indicator.
		photos.clear();
		listView.setFooterVisibility(XListView.GONE);//返回原始模式
		photoAdapter.notifyDataSetChanged();	
		pageIndex = 1;
		refreshing = true;
		
		// Published photos load on a new thread; local photos load on the calling thread.
		if(filterType == 1){
			/* Get published photos in the background */
			(new Thread(loadRunnable)).start();
		}else{
			/* Get local photos */
			loadPhotos();
		}
	}
	
	@Override
	public void onRefresh() {
		refreshList();
	}

	@Override
	public void onLoadMore() {
		// Cleared so loadPhotos stops the load-more indicator; photos and pageIndex are kept, so
		// new rows are appended.
		refreshing = false;
		if(filterType == 1){
			/* Get published photos in the background */
			(new Thread(loadRunnable)).start();
		}else{
			/* Get local photos */
			loadPhotos();
		}
	}
    
	/* Lets the helper classes show an error */
	static void reportError(MyPhotoActivity photoActivity, String err){
		photoActivity.showError(err);
	}
    
    final void showError(String err){
    	ToastUtil.showToast(activity, err, "error");
	}

	private void handlePickedImage(Uri imageUri){
		// A null bitmap from a failed read ends the method here with nothing saved.
		Bitmap photoBitmap = decodeSampledBitmap(imageUri);
		if(photoBitmap == null){
			return;
		}
		
		/* Scale it to a width of 640 */
		if(photoBitmap.getWidth() != 640){
			// Keeps the aspect ratio: a 1280x960 decode becomes 640x480, and integer division
			// truncates any fractional height.
			int height = 640 * photoBitmap.getHeight() / photoBitmap.getWidth();
			photoBitmap = BitmapUtil.scaleBitmap(photoBitmap, 640, height);
		}
		
		/* Get the thumbnail */
		int thumbWidth = 300;
    	// The thumbnail is 300 wide with a matching height, e.g. 640x480 gives 300x225. These
    	// sizes are what insertPhoto records.
    	int thumbHeight = photoBitmap.getHeight() * thumbWidth / photoBitmap.getWidth();
    	Bitmap thumb = Bitmap.createScaledBitmap(photoBitmap, thumbWidth, thumbHeight, true);
    	
    	/* Save it to file */
    	String timeStamp = AppUtil.getTimestamp();
		// Both files share one timestamp name, the pattern loadPhotos uses to rebuild the big and
		// thumb paths.
		BitmapUtil.saveBitmap(photoBitmap, StorageSetup.getPhotosPath() + "/" + timeStamp + ".jpg");
		BitmapUtil.saveBitmap(thumb, StorageSetup.getPhotosPath() + "/" + timeStamp + "_thumb.jpg");
		
		/* Save the picked photo into database */
		PhotoDatabase db = new PhotoDatabase();
		if(db.openDatabase()){
			db.insertPhoto(timeStamp, thumbWidth, thumbHeight);
			db.closeDatabase();
		}
		
		// Both bitmaps are recycled only after being saved and must not be used afterwards.
		photoBitmap.recycle();
		thumb.recycle();
		
		/* Refresh the view */
		filterType = 0;
		// filterType was just set to the local tab so the new photo shows. The tabs are rebuilt to
		// move the highlight, then page 1 reloads.
		initNavbar();
		refreshList();
	}
	
	private Bitmap decodeSampledBitmap(Uri imageUri) {
		Bitmap photoBitmap = null;
		
		try {  
			BitmapFactory.Options factoryOptions = new BitmapFactory.Options();  
			// The first pass reads only the dimensions, without allocating pixels.
			factoryOptions.inJustDecodeBounds = true;  
    
			/* Read only the bounds first */
			InputStream in = getContentResolver().openInputStream(imageUri);
			BitmapFactory.decodeStream(in, null, factoryOptions);
			// The bounds pass consumes the stream, so a second stream is opened for the real
			// decode.
			in.close();

			/* Resize it */
			int newWidth = 640;
			// The sample factor is the width divided by 640 with integer division; 1920 wide gives
			// 3 and 600 wide gives 0, and values of 1 or less decode at full size.
			int inSampleSize = (int) (factoryOptions.outWidth / newWidth);  
			factoryOptions.inJustDecodeBounds = false;  
			factoryOptions.inSampleSize = inSampleSize;  
			in = getContentResolver().openInputStream(imageUri);
			photoBitmap = BitmapFactory.decodeStream(in, null, factoryOptions);
			in.close();
		} catch (IOException e) {  
			// Any read failure returns null, which handlePickedImage treats as nothing to add.
			e.printStackTrace();  
		}  
		return photoBitmap;  
	}  
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The login result is handled first and returns, so it never reaches the switch.
		if(requestCode == 0 && resultCode == 1){
			loggedIn = true;
			userId = AppUtil.getPreference(activity, "uid");
			ToastUtil.showToast(this, "登录成功", "success");
			return;
		}
		
		switch (requestCode) {
			case 1:
				if (resultCode == Activity.RESULT_OK) {
					// Request 1 decodes the image at tempPhotoPath, and only when the result is
					// RESULT_OK.
					handlePickedImage(Uri.fromFile(new File(tempPhotoPath)));
				}
				break;
	        case 2:
	        	// Request 2 checks only that an intent came back, not resultCode, and decodes the
	        	// URI in its data.
	        	if (intent != null) {  
	        		handlePickedImage(intent.getData());
	        	}
	        	break;
	        default:
	        	break;
		}
	}

	/**
	 * Binds each photo map to a row with a sized thumbnail, a delete button and a publish button.
	 * The from/to arrays are null because getView does all the binding.
	 */
	class PhotoAdapter extends SimpleAdapter {
		LayoutInflater inflater;
		/**
		 * One holder field shared across calls; it refers only to the row bound in the current
		 * getView.
		 */
		ViewHolder holder = null;
		private List items;
		final MyPhotoActivity activity = MyPhotoActivity.this;
		
		public PhotoAdapter(Context context, List data, int resource) {
			super(context, data, resource, null, null);
			this.inflater = LayoutInflater.from(context);
			items = data;
		}
		
		@Override
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.layout_myphoto_item, null);
				holder.thumbnail = (ScaleImageView)convertView.findViewById(R.id.thumbnail);
				holder.deleteButton = (Button)convertView.findViewById(R.id.delBtn);
				holder.publishButton = (Button)convertView.findViewById(R.id.publishBtn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			/* Set the width and height */
			holder.thumbnail.setImageWidth(Integer.parseInt((String)((Map)items.get(position)).get("thumb_w")));
			holder.thumbnail.setImageHeight(Integer.parseInt((String)((Map)items.get(position)).get("thumb_h")));
			
			if(filterType == 1){
				/* Published photo, loaded through the image fetcher */
				holder.publishButton.setVisibility(View.INVISIBLE);
				// Published rows load their thumb value through the ImageFetcher and never show
				// the publish button.
				imageLoader.loadImage(((Map)items.get(position)).get("thumb"), holder.thumbnail);
			}else{
				/* Photo from the local storage */
				holder.publishButton.setVisibility((((Map)items.get(position)).get("visit_auth")).equals("public") ? View.INVISIBLE : View.VISIBLE);
				// Decodes the thumbnail file on the UI thread on every bind; a missing file gives
				// a null bitmap.
				holder.thumbnail.setImageBitmap(BitmapFactory.decodeFile((String)((Map)items.get(position)).get("thumb")));
			}
			
			holder.deleteButton.setVisibility(View.VISIBLE);
			// New listeners are made on each bind, so a recycled row always acts on its current
			// position.
			holder.deleteButton.setOnClickListener(new DeleteClickListener(position));
			holder.publishButton.setOnClickListener(new PublishClickListener(position));
			return convertView;
		}

        class ViewHolder {  
        	ScaleImageView thumbnail;
        	Button deleteButton;
        	Button publishButton;
        }

		class DeleteClickListener implements View.OnClickListener {
			final PhotoAdapter adapter = PhotoAdapter.this;
			private int position;
			
			DeleteClickListener(int position){
				this.position = position;
			}
			
			@Override
			public void onClick(View v) {
				// Set before the dialog so that the delete path reads this row from selectedIndex.
				selectedIndex = position;
				
				/* Confirm deletion */
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
				alertDialog.setTitle(R.string.tip);
				alertDialog.setMessage(R.string.delete_confirm);
				alertDialog.setPositiveButton(R.string.confirm, new MyPhotoDeleteConfirmListener(this));
				alertDialog.setNegativeButton(R.string.cancel, new MyPhotoDeleteCancelListener(this));
				alertDialog.create().show();
			}
		}

		class PublishClickListener implements View.OnClickListener {
			private int position;
			
			PublishClickListener(int position){
				this.position = position;
			}
			
			@Override
			public void onClick(View v) {
				// startUpload may send the user to login instead, but selectedIndex still records
				// this row.
				selectedIndex = position;
				startUpload();
			}
		}
	}
}
