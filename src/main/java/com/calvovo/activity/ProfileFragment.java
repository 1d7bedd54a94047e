/*
 * The profile tab. onCreateView inflates the layout, looks up the views, binds click listeners and
 * zeroes the count texts. Each onResume rereads the login flag and uid from preferences and
 * schedules ProfileRefreshRunnable 300 ms later. refreshProfile runs requestRunnable on a new
 * thread behind a loading dialog. loadUserInfo draws the userInfo JSON into the header, while
 * resetUserInfo puts back the logged-out look and recounts local photos and albums.
 * onActivityResult handles the return from login (request 0) and from request 1, which either logs
 * out or reloads the avatar and header from temp files. Package-visible fields such as logined,
 * userId, userInfo and requestDialog are shared with the helper listener, task and handler
 * classes.
 */
package com.calvovo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import com.calvovo.R;
import com.calvovo.model.AlbumDao;
import com.calvovo.model.PhotoDatabase;
import com.calvovo.model.StorageSetup;
import com.calvovo.util.AppUtil;
import com.calvovo.util.ImageLoader;
import com.calvovo.view.ToastUtil;

public class ProfileFragment extends BaseFragment {
	
	private View rootView;
	ImageView iconView, headerView;
	private TextView nicknameView, pointView, followingView, followerView;
	private TextView photoLabelView, photoCountView, albumCountView;
	private Button settingButton, rankButton, loginButton, searchButton;
	private RelativeLayout requestLayout, albumLayout, photoLayout;
	/**
	 * These defaults hold only until bindListeners and onResume read the stored values.
	 */
	boolean logined = false;
	String userId = "0";
	private int photoCount, albumCount;
	JSONObject userInfo;
	Dialog requestDialog;
	Activity activity;
	/**
	 * Both paths lie under StorageSetup.getTmpPath() and are set in initViews; loadUserInfo
	 * deletes both files before loading new images.
	 */
	String iconPath, spacePicturePath;
	
	/**
	 * One Runnable instance is reused; each refresh wraps it in a new Thread.
	 */
	Runnable requestRunnable = new ProfileInfoRequestTask(this);
	@SuppressLint("HandlerLeak")
	Handler handler = new	ProfileInfoHandler(this);
	
	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout params are not resolved against the
		// container.
		rootView = inflater.inflate(R.layout.fragment_profile, null);
		initViews();
		// Must run after initViews, because it writes to views found there.
		setDefaultTexts();
		return rootView;
	}
	
	@Override
	public void onResume() {
		// Reread on every resume so a login or logout in another screen shows up; any stored value
		// other than "YES" counts as logged out.
		logined = AppUtil.getPreference(activity, "logined").equals("YES");
		userId = AppUtil.getPreference(activity, "uid");
		Handler handler = new Handler();
		// A new main-thread Handler is made on each resume, and the refresh runs 300 ms later.
		handler.postDelayed(new ProfileRefreshRunnable(ProfileFragment.this), 300);
		super.onResume();
	}

	@SuppressLint("InflateParams")
	public void initViews() {
		iconPath = StorageSetup.getTmpPath() + "/icon.jpg";
		spacePicturePath = StorageSetup.getTmpPath() + "/space_picture.jpg";
		// activity is assigned here, before bindListeners, which reads preferences through it.
		activity = getActivity();
		settingButton 	= (Button)		rootView.findViewById(R.id.settingBtn);
		searchButton 	= (Button)		rootView.findViewById(R.id.searchBtn);
		iconView 		= (ImageView)	rootView.findViewById(R.id.icon);
		headerView 		= (ImageView)	rootView.findViewById(R.id.headerBg);
		nicknameView    = (TextView)	rootView.findViewById(R.id.nicknameTv);
		pointView       = (TextView)  	rootView.findViewById(R.id.pointTv);
		followingView   = (TextView)  	rootView.findViewById(R.id.followingTv);
		followerView    = (TextView)  	rootView.findViewById(R.id.followerTv);
		rankButton		= (Button)   rootView.findViewById(R.id.rankBtn);
		loginButton		= (Button)	rootView.findViewById(R.id.loginBtn);
		albumLayout     = (RelativeLayout) rootView.findViewById(R.id.albumView);
		photoLayout 	= (RelativeLayout) rootView.findViewById(R.id.photoView);
		requestLayout 	= (RelativeLayout) rootView.findViewById(R.id.requestPsView);
		photoLabelView  = (TextView)rootView.findViewById(R.id.photoLabel);
		photoCountView  = (TextView)rootView.findViewById(R.id.photoCount);
		albumCountView  = (TextView)rootView.findViewById(R.id.albumCount);
		// Nickname and rank stay hidden until loadUserInfo fills them.
		nicknameView.setVisibility(View.INVISIBLE);
		rankButton.setVisibility(View.INVISIBLE);
		pointView.setText("");
		bindListeners();
	}
	
	private void bindListeners() {
		// onCreateView runs before onResume, so this read gives the listeners a login state from
		// the start.
		logined = AppUtil.getPreference(activity, "logined").equals("YES");
		userId 	= AppUtil.getPreference(activity, "uid");
		settingButton.setOnClickListener(new ProfileSettingsListener(ProfileFragment.this));
		iconView.setOnClickListener(new ProfileSpaceListener(ProfileFragment.this));
		albumLayout.setOnClickListener(new ProfileAlbumListener(ProfileFragment.this));
		photoLayout.setOnClickListener(new ProfilePhotoListener(ProfileFragment.this));
		requestLayout.setOnClickListener(new ProfileRequestPsListener(ProfileFragment.this));
		rankButton.setOnClickListener(new ProfileRankRuleListener(ProfileFragment.this));
		followingView.setOnClickListener(new ProfileFollowingListener(ProfileFragment.this));
		followerView.setOnClickListener(new ProfileFollowersListener(ProfileFragment.this));
		loginButton.setOnClickListener(new ProfileLoginListener(ProfileFragment.this));
		searchButton.setOnClickListener(new ProfileSearchUserListener(ProfileFragment.this));
	}
	
	/**
	 * When logged out, an error toast is shown and login opens; otherwise FollowActivity starts
	 * with the uid and the tab index as the "tag" extra.
	 */
	void openFollowList(int tab) {
		if (!logined) {
			ToastUtil.showToast(activity, "请先登录", "error");
			openLogin();
		} else {
			Intent intent = new Intent(activity, FollowActivity.class);
			intent.putExtra("uid", "" + userId);
			intent.putExtra("tag", tab);
			startActivity(intent);
			activity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
		}
	}
	
	final void loadUserInfo() {
		// An empty JSON object clears the login flag both in memory and in preferences. Drawing
		// still continues below, and the first get on a missing key throws JSONException, which
		// the catch swallows.
		if (userInfo.length() ==0) {
			logined = false;
			AppUtil.putPreference(activity, "logined", "NO");
		}
		
		// Cached avatar and header files are removed so that only the newly loaded images are
		// used.
		File icon = new File(iconPath);
		if (icon.exists()) {
			icon.delete();
		}
		
		File space = new File(spacePicturePath);
		if (space.exists()) {
			space.delete();
		}

		try {
			ImageLoader loader = new ImageLoader();
			loader.loadImage(activity, (String)userInfo.get("icon"), "", new ProfileAvatarCallback(ProfileFragment.this));
			// The header image is requested only when space_picture is non-empty; otherwise
			// headerView keeps its current bitmap.
			if (!userInfo.get("space_picture").equals("")) {
				loader.loadImage(activity, (String)userInfo.get("space_picture"), "", new ProfileBackgroundCallback(ProfileFragment.this));
			}
			nicknameView.setVisibility(View.VISIBLE);
			rankButton.setVisibility(View.VISIBLE);
			nicknameView.setText("" + userInfo.get("nickname"));
			// The rank is placed between a fixed prefix and suffix; rank 3 becomes "女神3级".
			rankButton.setText("女神" + userInfo.get("rank") + "级");
			// The count comes before a newline, so a value of 12 reads as 12 on the first line and
			// the label on the second.
			followingView.setText(userInfo.get("cnt_following") + "\n关注");
			followerView.setText(userInfo.get("cnt_follower") + "\n粉丝");
			pointView.setText("" + userInfo.get("point"));
			pointView.setVisibility(View.VISIBLE);
			loginButton.setVisibility(View.GONE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	final void openLogin() {
		Intent intent = new Intent(activity, LoginActivity.class);
		// Started from the fragment with request code 0, so the result comes back to this
		// fragment's onActivityResult.
		this.startActivityForResult(intent, 0);
		activity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
	}
	
	private void resetUserInfo() {
		// Clears the in-memory state, shows the default bitmaps and zeroed texts, and hides the
		// logged-in views. setDefaultTexts then zeroes the counts, and loadCounts refills them
		// from the local databases.
		userInfo = null;
		logined = false;
		iconView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
		headerView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.space_header_bg));
		rankButton.setText("女神0级");
		pointView.setText("");
		followingView.setText("0\n关注");
		followerView.setText("0\n粉丝");
		loginButton.setVisibility(View.VISIBLE);
		rankButton.setVisibility(View.GONE);
		pointView.setVisibility(View.GONE);
		nicknameView.setVisibility(View.GONE);
		setDefaultTexts();
		loadCounts();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    // A return from login needs result code 1 and a non-null intent. The login state is then
	    // read from preferences, not from the intent.
	    if (requestCode == 0 && resultCode == 1 && intent != null) {
	    	try {
		    	if (AppUtil.getPreference(activity, "logined").equals("YES")) {
		    		logined = true;
					userId 	= AppUtil.getPreference(activity, "uid");
		    	}  else {
		    		resetUserInfo();
		    	}
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
		}
	    
	    // For request code 1, result 1 switches to the logged-out look and result 2 reloads the
	    // images.
	    if (requestCode == 1 && resultCode == 1) {
	    	resetUserInfo();
	    }
	    
	    if (requestCode == 1 && resultCode == 2) {
	    	// These paths match the iconPath and spacePicturePath fields; each image is reloaded
	    	// only if its file exists.
	    	String iconPath = StorageSetup.getTmpPath() + "/icon.jpg";
	    	String spacePicturePath = StorageSetup.getTmpPath() + "/space_picture.jpg";
	    	File iconFile = new File(iconPath);
	    	if (iconFile.exists()) {
	    		Bitmap fileBitmap = BitmapFactory.decodeFile(iconPath);
	    		// The avatar goes through AppUtil.applyIconMask, while the header bitmap is shown
	    		// unchanged.
	    		iconView.setImageBitmap(AppUtil.applyIconMask(activity, fileBitmap));
	    	}
	    	File spaceFile = new File(spacePicturePath);
	    	if (spaceFile.exists()) {
	    		Bitmap fileBitmap = BitmapFactory.decodeFile(spacePicturePath);
	    		headerView.setImageBitmap(fileBitmap);
	    	}
	    }
	}
	
	final void refreshProfile() {
		// Does nothing when logged out; otherwise a loading dialog is shown and the request starts
		// on a new thread.
		if (logined){
			requestDialog = ToastUtil.showLoadingDialog(activity, getString(R.string.requesting).toString());
			new Thread(requestRunnable).start();
		}	
	}
	
	private void setDefaultTexts() {
		photoLabelView.setText("上传靓照获得更多粉丝");
		photoCountView.setText("0");
		albumCountView.setText("0");
	}
	
	/**
	 * Each count updates only when its database opens; otherwise its text keeps its current value.
	 * Each database is closed right after counting.
	 */
	final void loadCounts() {
		PhotoDatabase photoDb = new PhotoDatabase();
		if (photoDb.openDatabase()) {
			photoCount = photoDb.countPhotos();
			photoDb.closeDatabase();
			photoCountView.setText("" + photoCount);
		}
		
		AlbumDao albumDb = new AlbumDao();
		if (albumDb.openDatabase()) {
			albumCount = albumDb.countAlbums();
			albumDb.close();
			albumCountView.setText("" + albumCount);
		}
	}
	
	/**
	 * Package-visible so helper classes can show an error toast through this fragment's activity.
	 */
	void showError(String error) {
		ToastUtil.showToast(activity, error, "error");
	}

}
