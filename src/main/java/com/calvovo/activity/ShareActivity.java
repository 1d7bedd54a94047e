/*
 * Shows a scored picture before it is shared, exported or published, and builds the image that
 * gets shared. onCreate binds the views and listeners, starts the social-button check and, 300 ms
 * later, initFromIntent reads the extras and loads the picture and album icon. layoutPreview then
 * sizes the preview and calls refreshImages, which writes the current image to tmpPath.
 * exportImage and shareToWeibo both read that one file, so a change to showWatermark or showIcon
 * reaches them only after refreshImages runs again. Share results come back through onComplete,
 * onCancel and onError as Messages whose arg1 code handleMessage turns into toasts.
 */
package com.calvovo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.calvovo.R;
import com.calvovo.model.AlbumDao;
import com.calvovo.model.StorageSetup;
import com.calvovo.util.BitmapUtil;
import com.calvovo.util.AppUtil;
import com.calvovo.util.ImageLoader;
import com.calvovo.view.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own Handler.Callback for share-result messages and as the PlatformActionListener
 * passed to the Weibo platform in shareToWeibo.
 */
public class ShareActivity extends Activity implements Handler.Callback, PlatformActionListener {

	/**
	 * When false, onCreate sets the share title and hides the view-album button.
	 */
	private boolean savePreview;

	/**
	 * True when the intent carries "file_name". That selects the local-album path in
	 * initFromIntent: the icon is read from disk and the publish button depends on whether the
	 * album is public.
	 */
	boolean hasFileName;
	boolean isEnabled;
	
	String tmpPath;
	
	/**
	 * Set by selectPlatform just before shareViaSdk starts the share check.
	 */
	int platformIndex;
	
	Button snsButton1;
	Button snsButton2;
	Button snsButton3;
	Button snsButton4;
	Button snsButton5;
    
	/**
	 * Replaced by initSnsButtons, submitPublish and shareViaSdk each time they show a loading
	 * dialog, so only the latest dialog is referenced.
	 */
	Dialog loadingDialog;
	
	private ToggleButton toggleButton;
    private ToggleButton compToggle;
    private ImageView bigImage;
	
    /**
     * With either flag on, refreshImages composes overlays onto the picture; with both off it
     * shows and saves the plain picture.
     */
    boolean showWatermark = true;
    boolean showIcon = false;
    
	/**
	 * Drawn underneath the overlays by composeWatermark; in the local-album path it is decoded
	 * from bigImagePath.
	 */
	Bitmap originalBitmap = null;
    /**
     * Drawn only when showIcon is on and this is non-null; a missing icon file leaves it null.
     */
    Bitmap iconBitmap = null;
    
	/**
	 * Parsed from the "score" extra and drawn as "score%" on the badge.
	 */
	int score;
	
	String bigImagePath;
	String fileName;
	
	String makeup;

	String itemId;
	String albumId;
	
	private Button backButton;
	private Button cancelButton;
    private Button weiboPublishButton;
	Button publishButton;
	private Button exportButton;
    private Button viewButton;
    
	private RelativeLayout showLayout;
	private RelativeLayout toggleLayout;
	private RelativeLayout snsLayout;
	
    RelativeLayout weiboShareLayout;
    
	private TextView titleView;
	private TextView compLabel;
	
	private ImageView thumbImage;
	
    EditText shareEditText;
	
	/**
	 * Shared by submitPublish (5 s guard) and shareToWeibo (2 s guard), so a tap on one also
	 * starts the other's waiting window.
	 */
	private long lastClickTime = 0;

	Activity activity;
	
    WebView introWebView;
    
    @SuppressLint("HandlerLeak")
    Handler uiHandler = new SharePublishHandler(this);
    
	@SuppressLint("HandlerLeak")
	Handler loadHandler = new ShareStatusHandler(this);
	
	@SuppressLint("HandlerLeak")
	Handler saveHandler = new ShareResponseHandler(this);
	
	String scores;
	
	Map extras = new HashMap();

	
	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.activity = this;
		
		setContentView(R.layout.activity_share);
		
        // Keeps the keyboard closed on entry, even though the page holds shareEditText.
        this.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  

		backButton = (Button) findViewById(R.id.backBtn);
        cancelButton = (Button) findViewById(R.id.cancelBtn);
        weiboPublishButton = (Button) findViewById(R.id.weiboPublishBtn);
		compToggle = (ToggleButton) findViewById(R.id.mCompBtn);
		toggleButton = (ToggleButton) findViewById(R.id.mTogBtn);
        introWebView = (WebView) findViewById(R.id.mWebView);
		publishButton = (Button) findViewById(R.id.publishBtn);
		snsButton1 = (Button) findViewById(R.id.snsBtn1);
		snsButton2 = (Button) findViewById(R.id.snsBtn2);
		snsButton3 = (Button) findViewById(R.id.snsBtn3);
		snsButton4 = (Button) findViewById(R.id.snsBtn4);
        snsButton5 = (Button) findViewById(R.id.snsBtn5);
		exportButton = (Button) findViewById(R.id.exportBtn);
		showLayout = (RelativeLayout) findViewById(R.id.showView);
		toggleLayout = (RelativeLayout) findViewById(R.id.toggleView);
		snsLayout = (RelativeLayout) findViewById(R.id.snsView);
        weiboShareLayout = (RelativeLayout) findViewById(R.id.weiboShareView);
		viewButton = (Button) findViewById(R.id.viewBtn);
		titleView = (TextView) findViewById(R.id.titleTv);
		compLabel = (TextView) findViewById(R.id.mCompTv);
        shareEditText = (EditText) findViewById(R.id.shareText);
		bigImage = (ImageView) findViewById(R.id.bigImageView);
		thumbImage = (ImageView) findViewById(R.id.thumbImageView);
		
		// These rows stay hidden until layoutPreview runs with a loaded picture.
		toggleLayout.setVisibility(View.GONE);
		snsLayout.setVisibility(View.GONE);
		compLabel.setVisibility(View.GONE);
		compToggle.setVisibility(View.GONE);
		
		compToggle.setChecked(false);
		
		// Read here as well: initFromIntent runs 300 ms later.
		savePreview = getIntent().getBooleanExtra("isSavePreview", false);
		if(!savePreview) {
			titleView.setText("分享");
			viewButton.setVisibility(View.GONE);
		}
		
		// Besides attaching listeners, this hides the social buttons, shows a loading dialog and
		// starts the social-button check thread.
		bindListeners();
		
		Handler handler = new Handler();
		
		handler.postDelayed(new ShareInitRunnable(this), 300L);
		
	}
	
	final void initFromIntent() {
		// Paired with ShareSDK.stopSDK in onDestroy.
		ShareSDK.initSDK(this);
		
		Intent intent = getIntent();
		
		// "0" is only a default: album_id is checked next and overrides it when both extras are
		// present.
		if(intent.hasExtra("item_id")) {
			itemId = intent.getStringExtra("item_id");
			albumId = "0";
		}
		
		if(intent.hasExtra("album_id")) {
			albumId = intent.getStringExtra("album_id");
		}
		
		if(intent.hasExtra("isSavePreview")) {
			savePreview = intent.getBooleanExtra("isSavePreview", false);
		}
		
		hasFileName = intent.hasExtra("file_name");
		
		// The "score" extra must be present as a decimal integer string.
		score = Integer.parseInt(intent.getStringExtra("score"));
		
		bigImagePath = intent.getStringExtra("big");
		
		// A fixed name, so each composition overwrites the same tmp.jpg.
		tmpPath = StorageSetup.getTmpPath() + "/tmp.jpg";
		
		String iconPath;
		
		if(hasFileName) {
			
			compLabel.setVisibility(View.VISIBLE);
			compToggle.setVisibility(View.VISIBLE);
			
			compToggle.setChecked(true);
			showIcon = true;

			fileName = intent.getStringExtra("file_name");
			makeup = intent.getStringExtra("makeup");
			scores = intent.getStringExtra("scores");
			
			boolean isPublic = false;
			
			AlbumDao albumDao = new AlbumDao();
			
			// If the database fails to open, isPublic stays false and the publish button is shown.
			if(albumDao.openDatabase()) {
				isPublic = albumDao.isPublicAlbum(fileName);
				albumDao.close();
			}
			
			if(isPublic) {
				publishButton.setVisibility(View.GONE);
			} else {
				publishButton.setVisibility(View.VISIBLE);
			}
			
			// The icon file is named after fileName plus "_icon.png" in the albums folder; when it
			// is absent, showIcon is still on but composeWatermark skips the icon.
			iconPath = StorageSetup.getAlbumsPath() + "/" + fileName + "_icon.png";
			
			if(new File(iconPath).exists()) {
				iconBitmap = BitmapFactory.decodeFile(iconPath);
			}
			
			originalBitmap = BitmapFactory.decodeFile(bigImagePath);
			layoutPreview(originalBitmap);
			
		} else {
			publishButton.setVisibility(View.GONE);
			
			// For a remote album, a non-empty album_icon shows the icon toggle, and is_showicon
			// equal to "1" turns it on.
			if(intent.hasExtra("album_icon") && !intent.getStringExtra("album_icon").equals("")) {
				
				compLabel.setVisibility(View.VISIBLE);
				compToggle.setVisibility(View.VISIBLE);
			
                if(intent.hasExtra("is_showicon") && intent.getStringExtra("is_showicon").equals("1")) {
                    compToggle.setChecked(true);
                    showIcon = true;
                }

				// Loaded asynchronously; the callback object receives the result instead of this
				// method.
				new ImageLoader().loadImage(activity, intent.getStringExtra("album_icon"), "", new ShareBitmapLoadCallback(this));
				
			} else {
				new ImageLoader().loadImage(activity, bigImagePath, "", new ShareBitmapSetCallback(this));
			}
		}
        
        // The publish intro page is visible exactly when the publish button is.
        introWebView.setVisibility(publishButton.getVisibility());
	}
	
	final void layoutPreview(Bitmap mBitmap){
		
		// A picture that failed to load or decode leaves the preview and share rows hidden.
		if (mBitmap == null) {
			return;
		}
		
		int mHeight = AppUtil.dipToPx(activity, 370F);
		// Scales the width to keep the aspect ratio at a fixed 370 dp height. For example, if 370
		// dp is 1110 px, a 1000x1500 bitmap gives 1000*1110/1500 = 740 px. Multiplying before
		// dividing keeps integer precision.
		int mWidth = mBitmap.getWidth() * mHeight/mBitmap.getHeight();
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth, mHeight);
		
		// Equal side margins of half the spare width center the preview. For example, a 1080 px
		// screen and a 740 px preview give 170 px on each side.
		params.setMargins((AppUtil.getScreenWidth(activity) - mWidth)/2, 0, (AppUtil.getScreenWidth(activity) - mWidth)/2, 0);
		
		showLayout.setLayoutParams(params);
		
		// Runs before the rows appear, so tmpPath is written by the time the export and share
		// buttons are visible.
		refreshImages();
		
		toggleLayout.setVisibility(View.VISIBLE);
		snsLayout.setVisibility(View.VISIBLE);
		
	}
	
	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
	
	final void refreshImages() {
		// tmpPath is what export and sharing send: the composition, or with both flags off the
		// plain picture.
		if(showWatermark || showIcon) {
			// composeWatermark also writes its result to tmpPath, matching the plain-picture save
			// in the else branch.
			Bitmap mBitmap = composeWatermark(originalBitmap);
			thumbImage.setImageBitmap(mBitmap);
            bigImage.setImageBitmap(mBitmap);
		} else {
			thumbImage.setImageBitmap(originalBitmap);
            bigImage.setImageBitmap(originalBitmap);
            BitmapUtil.saveBitmap(originalBitmap, tmpPath);
		}
	}
	
    private void bindListeners() {
        introWebView.setBackgroundColor(Color.TRANSPARENT);
        // The intro page URL carries the stored uid preference as a query parameter.
        introWebView.loadUrl(AppUtil.getUrl(activity, "publish_intro") + "&uid=" + AppUtil.getPreference(activity, "uid"));
		toggleButton.setOnCheckedChangeListener(new ShareWatermarkCheckedListener(this));
		compToggle.setOnCheckedChangeListener(new ShareShowIconCheckedListener(this));
        cancelButton.setOnClickListener(new ShareWeiboCancelClickListener(this));
        weiboPublishButton.setOnClickListener( new ShareWeiboPublishClickListener(this));
		exportButton.setOnClickListener(new ShareExportClickListener(this));
		backButton.setOnClickListener(new ShareBackClickListener(this));
		publishButton.setOnClickListener(new ShareSubmitClickListener(this));
		viewButton.setOnClickListener(new ShareOpenAlbumsClickListener(this));
		snsButton1.setOnClickListener(new ShareWechatMomentsClickListener(this));
		snsButton2.setOnClickListener(new ShareWechatClickListener(this));
		snsButton3.setOnClickListener(new ShareWeiboClickListener(this));
		snsButton4.setOnClickListener(new ShareQZoneClickListener(this));
        snsButton5.setOnClickListener(new ShareQQClickListener(this));
        this.initSnsButtons();
    }
    
    private void initSnsButtons() {
        // All five social buttons start hidden; the check thread started below runs while the
        // loading dialog is shown.
        snsButton1.setVisibility(View.GONE);
        snsButton2.setVisibility(View.GONE);
        snsButton3.setVisibility(View.GONE);
        snsButton4.setVisibility(View.GONE);
        snsButton5.setVisibility(View.GONE);
        
        loadingDialog = ToastUtil.showLoadingDialog(activity, "");
        new ShareSnsCheckThread(this).start();
    }
	
	final void exportImage() {

        File tmpFile = new File(tmpPath);
        
        // tmpPath is missing when no picture has been laid out yet, since refreshImages is what
        // writes it.
        if(!tmpFile.exists()) {
            ToastUtil.showToast(activity, "导出失败", "error");
        } else {
            // Timestamp names keep repeated exports from overwriting each other.
            File outputpath = new File(AppUtil.getExportDir() + "/" + AppUtil.getTimestamp() + ".jpg");

            AppUtil.copyFile(tmpFile, outputpath, true);

            try {
                
                // The media-scanner broadcast lets the gallery list the new file. A failure here
                // is only printed, and the success toast still follows.
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
           
                scanIntent.setData(Uri.fromFile(outputpath));
                
                sendBroadcast(scanIntent);
                
            } catch (Exception e) {
                e.printStackTrace();
            } 

            ToastUtil.showToast(activity, "已成功导出到相册Download目录", "success");
        }
        
	}

	final void openMyAlbum() {
        startActivity(new Intent(activity, MyAlbumActivity.class));
        overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
		
	}

	final void selectPlatform(int idx) {
        platformIndex = idx;
		shareViaSdk();
	}

	final void goBack() {
		
        // The first back press closes an open Weibo panel; only a later press leaves the page.
        if(this.weiboShareLayout.getVisibility() == View.VISIBLE) {
            this.weiboShareLayout.setVisibility(View.GONE);
        } else {
            Intent data = this.getIntent();
            // Returns the album id to the caller with result code 1. The id is "0" when only
            // item_id was given, and null when neither id extra was present.
            data.putExtra("album_id", albumId);
            activity.setResult(1, data);
            activity.finish();
            overridePendingTransition(R.anim.page_move_in_right, R.anim.page_move_out_right);
        }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Acts only on the back key's down event; every key returns false.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			goBack();
		}
		
		return false;
	}
	
	public Bitmap composeWatermark(Bitmap bitmap) {
		
		/* 合成打分图标到左上角 */
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		// The badge is drawn at 120 px and scaled to the picture afterwards. Its text starts at
		// (36, 72) px, that is 0.3 and 0.6 of 120.
		int size = 120;
		
		Bitmap iconMap = Bitmap.createBitmap(size, size, Config.ARGB_8888);
		Canvas cas = new Canvas(iconMap);
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_score_top);
		b = Bitmap.createScaledBitmap(b, size, size, true);
		
		cas.drawBitmap(b, 0.0F, 0.0F, null);
		Paint pnt = new Paint();
		pnt.setTextSize(30F);
		pnt.setColor(Color.BLACK);
		cas.drawText((score + "%"), (float) (size * 0.3), (float) (size * 0.6), pnt);

		Bitmap result = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        cas = new Canvas(result);
        cas.drawBitmap(bitmap, 0F, 0F, null);

		if(showWatermark) {
			// The scale factor is 0.2 × picture width ÷ 120, for example 200/120 for a 1000 px
			// wide picture. The badge is drawn 10 px in from the top-left corner.
			iconMap = BitmapUtil.scaleBitmap(iconMap, (float)(1 * bitmap.getWidth() * 0.2 / iconMap.getWidth()));
            cas.drawBitmap(iconMap, 0F + 10F, 0F + 10F, null);
		}
		
		if(showIcon && iconBitmap != null) {
            // The icon becomes a square 33% of the picture width in the bottom-right corner. For a
            // 1000×1500 picture that is 330 px at (670, 1170).
            Bitmap iconSquare  = Bitmap.createScaledBitmap(iconBitmap, (int) (width * 0.33), (int) (width * 0.33), true);
			cas.drawBitmap(iconSquare, width - iconSquare.getWidth(), height-iconSquare.getHeight(), null);
            iconSquare.recycle();
		}

		cas.save(Canvas.ALL_SAVE_FLAG);
		
		cas.restore();
		
        /* 合成发布小图 */
        BitmapUtil.saveBitmap(result, tmpPath);
        
        iconMap.recycle();

		return result;
    }
    
    final void submitPublish() {
        // Publishing requires the "logined" preference to equal "YES"; otherwise login opens with
        // request code 0.
        if(!AppUtil.getPreference(activity, "logined").equals("YES")) {
            ToastUtil.showToast(activity, "请先登录", "error");
            startActivityForResult(new Intent(activity, LoginActivity.class), 0);
            overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
        } else {
            
            // This checks the source picture at bigImagePath, not the composed tmpPath.
            File bigImage = new File(bigImagePath);
			if(!bigImage.exists()){
				ToastUtil.showToast(activity, "发布失败，文件不存在", "error");
			} else { // 防止用户快速点击
				// A 5 s guard: with the first tap at t, a tap at t+3 s is refused and one at t+6 s
				// goes through. A zero lastClickTime always passes.
				if (lastClickTime > 0 && (System.currentTimeMillis() - lastClickTime) < 5000){
					ToastUtil.showToast(activity, "提交中，请稍后再试", "error");
				} else {
					lastClickTime = System.currentTimeMillis();
					loadingDialog = ToastUtil.showLoadingDialog(activity, "提交中，请稍后");
					new SharePublishThread(this).start();
				}
			}
        }
    }
	
	final void startUploadThread() {
		new ShareShowIconThread(this).start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 0 is the login started by submitPublish, and result 1 is its success. Any other
        // result shows nothing.
        if(requestCode == 0 && resultCode == 1) {
            ToastUtil.showToast(activity, "登录成功", "success");	
		}
	}
	
	// 判断网络是否可用
	private void shareViaSdk() { 
		// Without a network, only an error toast appears; no dialog or thread starts.
		if(!AppUtil.isNetworkAvailable(activity)) {
			ToastUtil.showToast(activity, getString(R.string.request_error), "error");
		} else {
			loadingDialog = ToastUtil.showLoadingDialog(activity, "");
			new ShareCheckThread(this).start();
		}
	}
	
	final void shareToWeibo() {
        // A tap within 2 s of the previous one is ignored but still restarts the window, so taps
        // every 1.5 s never share.
        if (lastClickTime > 0 && (System.currentTimeMillis() - lastClickTime) < 2000){
            lastClickTime = System.currentTimeMillis();
        } else {
            lastClickTime = System.currentTimeMillis();
            WeiboShareParams sp = new WeiboShareParams();
            sp.setText(shareEditText.getText().toString());
            // Shares whatever refreshImages last wrote to tmpPath, together with the text typed in
            // shareEditText.
            sp.setImagePath(tmpPath);
            sp.setShareType(Platform.SHARE_IMAGE);
            
            Platform weibo = ShareSDK.getPlatform("SinaWeibo");
            weibo.setPlatformActionListener(this);
            weibo.share(sp);	
        }
	}
    
	@Override
	public void onComplete(Platform platform, int i, HashMap hashMap) {
		// Result codes in arg1 are 1 for complete, 2 for error and 3 for cancel. arg2 holds the
		// action and obj holds the platform.
		Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = i;
        msg.obj = platform;
        com.mob.tools.b.i.a(msg, this);
	}

	@Override
	public void onCancel(Platform platform, int i) {
		Message msg = new Message();
        msg.arg1 = 3;
        msg.arg2 = i;
        msg.obj = platform;
        com.mob.tools.b.i.a(msg, this);
	}

	@Override
	public void onError(Platform platform, int i, Throwable e) {
		Message msg = new Message();
        msg.arg1 = 2;
        msg.arg2 = i;
        msg.obj = platform;
        com.mob.tools.b.i.a(msg, this);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// A cancel (3) falls to the default branch and shows no toast.
		switch(msg.arg1) {
			case 1:
				ToastUtil.showToast(activity, "分享成功", "success");
				break;
			case 2:
				ToastUtil.showToast(activity, "分享失败", "error");
				break;
			default:
				break;
		}
		
		return false;
	}
    
	/**
	 * Stores the text and image path under the keys "text" and "imagePath" through the inherited
	 * set and get.
	 */
	public static class WeiboShareParams extends Platform.ShareParams {
		@Override
		public void setText(String text) {
			set("text", text);
		}
		
		@Override
		public String getText() {
			return this.get("text", String.class);
		}
		
		@Override
		public void setImagePath(String imagePath) {
			set("imagePath", imagePath);
		}
		
		@Override
		public String getImagePath() {
			return this.get("imagePath", String.class);
		}
	}
	
}
