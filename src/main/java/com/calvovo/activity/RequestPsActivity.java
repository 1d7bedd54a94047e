/*
 * Shows an image design request page for the item and icon file passed in the Intent, and submits
 * the request on a background thread. A missing icon_file extra closes the page right after the
 * views are set up. Submitting needs a logged-in preference flag and is throttled to once per five
 * seconds.
 */
package com.calvovo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.calvovo.R;
import com.calvovo.util.AppUtil;
import com.calvovo.view.ToastUtil;

/**
 *
 * 表示图片设计征集页面
 * 从Intent中读取item_id与icon_file，若没有icon_file则直接退回上一页面。
 *
 *
 */
public class RequestPsActivity extends Activity {

	/**
	 * Stays null when the Intent has no item_id extra.
	 */
	String itemId = null;
    private Button backButton, requestButton, helpButton;
    private WebView webView;
    String iconFile = null;
    Dialog progressDialog;
    @SuppressLint("HandlerLeak") Handler handler = new RequestPsResultHandler(this);
    private long lastSubmitTime = 0;
    
    Activity activity;

	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_requestps);
        
        Intent intent = getIntent();
    	if (intent.hasExtra("item_id")) 
    		itemId = intent.getStringExtra("item_id");
    	if (intent.hasExtra("icon_file")) 
			iconFile = intent.getStringExtra("icon_file");

        initViews();

        // Views are built before this check, so the intro page has already started loading when
        // finish runs.
        if (iconFile == null)
        	goBack();
    }
    
    public void initViews(){
        backButton = (Button) this.findViewById(R.id.backBtn);
        requestButton = (Button) this.findViewById(R.id.requestPsBtn);
        webView = (WebView) this.findViewById(R.id.mWebView);
        helpButton = (Button) this.findViewById(R.id.help);
        
        int width = AppUtil.getScreenWidth(activity);
        // The help banner keeps a 600:150 ratio of the screen width, e.g. 1080 pixels wide gives
        // 270 high.
        int height = width * 150 / 600;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.setMargins(0, AppUtil.dipToPx(activity, 50.0F), 0, 0);
        helpButton.setLayoutParams(params);
        
		webView.setBackgroundColor(Color.TRANSPARENT);
		// The intro page URL gets the stored uid preference appended as a query parameter.
		webView.loadUrl(AppUtil.buildApiUrl(activity, "requestps_intro") + "&uid=" + AppUtil.getPreference(activity, "uid"));
	        
    	backButton.setOnClickListener(new RequestPsBackListener(this));
    	requestButton.setOnClickListener(new RequestPsSubmitListener(this));
    	helpButton.setOnClickListener(new RequestPsTutorialListener(this));
    }
    
	//捕获键：后退
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (e.getAction() == KeyEvent.ACTION_DOWN) {
				goBack();
			}

			return false;
		}
		return false;
	}
    
	//退回上一页面
	final void goBack() {
		finish();
		overridePendingTransition(R.anim.page_move_in_right, R.anim.page_move_out_right);
	}
	
	//检查登录状态后，启动后台线程提交设计请求；5秒内不重复提交。
	final void submitRequest() {
		// Without the "YES" login flag, the user is sent to LoginActivity and this page stays in
		// the back stack.
		if (!AppUtil.getPreference(activity, "logined").equals("YES")) {
			ToastUtil.showToast(activity, "请先登录", "error");
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivity(intent);
			activity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
			return;
		}
		// Zero means nothing was submitted yet. A submit at time t blocks another until t + 5000
		// ms, e.g. one at t + 3000 is rejected.
		if (lastSubmitTime > 0 && System.currentTimeMillis() - lastSubmitTime < 5000) {
			ToastUtil.showToast(activity, "提交中，请稍后再试", "error");
			return;
		}
		
		// The time is recorded before the thread starts, so the throttle applies whatever the
		// result of the request.
		lastSubmitTime = System.currentTimeMillis();
		
		progressDialog = ToastUtil.showLoadingDialog(activity, "提交中，请稍后");	
		new PsRequestThread(this).start();
	}
}
