/*
 * Displays a web page opened from a notification. onCreate reads the url, title and message_type
 * extras and records message_id as read in preferences. Only the "sysmsg_page" type inflates the
 * page layout and runs initWebView; every other type goes straight to exitActivity. initWebView
 * sets up the WebView with a script bridge named "android", dialog-based alert and confirm
 * handling and a download listener, then calls loadUrl. The back button and the back key both end
 * in the same rule: return to SplashActivity or simply finish, depending on whether SysApplication
 * reports other activities.
 */
package com.calvovo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvovo.R;
import com.calvovo.util.AppUtil;
import com.calvovo.util.SysApplication;

public class NotifyActivity extends Activity{
	WebView webView;
	RelativeLayout loadingLayout;
    ProgressDialog progressDialog = null;
    /**
     * Defaults to "" so loadUrl and setText still get a value when the intent carries no extras
     * bundle.
     */
    private String url = "";
    private   String title = "";
	private TextView titleView;
	private Button backButton;
	
	/**
	 * Stays empty unless the extra is present, and an empty type makes onCreate exit at once.
	 */
	private String messageType = "";
    
	/**
	 * Created during field initialization on the main thread, so runnables posted from the bridge,
	 * whose methods WebView calls off the UI thread, run on the UI thread.
	 */
	private final Handler handler = new Handler();
    
    @Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// Each key is checked first, so an absent key gives "" rather than null; a bundle
			// holding only "url" leaves title and messageType empty.
			url = bundle.containsKey("url") ? bundle.getString("url") : "";
			title = bundle.containsKey("title") ? bundle.getString("title") : "";
			messageType = bundle.containsKey("message_type") ? bundle.getString("message_type") : "";
			if (bundle.containsKey("message_id")) {
				// Stored under "readMessageID" before the type check, so the message counts as
				// read even when the activity then exits without showing anything.
				AppUtil.putPreference(this, "readMessageID", bundle.getString("message_id"));
			}
		}
		// setContentView must come before initWebView, which looks up its views in this layout.
		if (messageType.equals("sysmsg_page")) {
			this.setContentView(R.layout.activity_page);
			initWebView();
		} else {
			exitActivity();
		}

	}
    
    @SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	public void initWebView() {
    	loadingLayout = (RelativeLayout) findViewById(R.id.page_loading);
		backButton = (Button) 	findViewById(R.id.backBtn);
		titleView = (TextView) 	findViewById(R.id.titleTv);
		titleView.setText(title);
		webView = (WebView) 	findViewById(R.id.webView);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// Page script reaches AndroidBridge as the global "android", for example android.open(url)
		// or android.userInfo(str).
		webView.addJavascriptInterface(new AndroidBridge(), "android");
		webView.setWebChromeClient(new JsDialogChromeClient());
		WebSettings settings = webView.getSettings();  
		settings.setSaveFormData(false);  
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setJavaScriptEnabled(true); 
		webView.requestFocus(); 
		webView.setDownloadListener(new PageDownloadListener(NotifyActivity.this));
    	// Decided once at setup, following the same rule as exitActivity: with no other activities
    	// the button leads to the splash screen, otherwise it only closes.
    	if (!SysApplication.getInstance().hasActivities()) {
    		backButton.setOnClickListener(new NotifyOpenSplashClickListener(NotifyActivity.this));
    	} else {
    		backButton.setOnClickListener(new NotifyCloseClickListener(NotifyActivity.this));
    	}
		if (webView != null) {
			// The client is installed before the first load so that load already goes through
			// NotifyWebViewClient.
			webView.setWebViewClient(new NotifyWebViewClient(NotifyActivity.this));
			loadUrl(url);
		}
	}
    
    public void loadUrl(final String url) {
		if (webView != null) {
			// With no network only a toast appears; the overlay is left as it was and nothing
			// loads.
			if (!AppUtil.isNetworkAvailable(NotifyActivity.this)) {
			    	Toast.makeText(getApplicationContext(), getString(R.string.network_unavailabel).toString(), Toast.LENGTH_SHORT).show();
			} else {
				loadingLayout.setVisibility(View.VISIBLE);
				webView.loadUrl(url);
                // The dialog is indeterminate and cancelable, and the field keeps it reachable
                // outside this method.
                progressDialog = ProgressDialog.show(NotifyActivity.this, null,getString(R.string.page_loading).toString(), true, true);
                webView.reload();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Replaces the default back handling so leaving follows the splash-or-finish rule.
		exitActivity();
	}

	private void exitActivity() {
		// With no other activities, the screen finishes and SplashActivity is started; otherwise
		// it only finishes.
		if (!SysApplication.getInstance().hasActivities()) {
			finish();
			Intent intent = new Intent(NotifyActivity.this, SplashActivity.class);
			startActivity(intent);
		} else {
			finish();
		}
	}
	
	/**
	 * Returning true tells WebView that the client handles the dialog, so the JsResult handed to
	 * the button listeners has to be completed; until then the page's script waits for an answer.
	 */
	final class JsDialogChromeClient extends WebChromeClient {
		 @Override
		 public boolean onJsAlert(WebView view, String url, String message, final JsResult result) { 
			 AlertDialog.Builder b = new AlertDialog.Builder(NotifyActivity.this)
			 .setTitle(R.string.tip)
			 .setMessage(message)
			 .setPositiveButton(R.string.confirm, new NotifyJsAlertListener(this, result));
			 // Not cancelable, so the dialog cannot be dismissed without going through a button
			 // listener that holds the JsResult.
			 b.setCancelable(false);
			 b.create();
			 b.show();
			 return true; 
		}
		 
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			// Confirm gets both an OK and a Cancel button, and each listener is given the same
			// JsResult.
			AlertDialog.Builder b = new AlertDialog.Builder(NotifyActivity.this)
			.setTitle(R.string.tip)
			.setMessage(message)
			.setPositiveButton(R.string.confirm, new NotifyJsConfirmListener(this, result))
			.setNegativeButton(R.string.cancel, new NotifyJsCancelListener(this, result));
			b.setCancelable(false);
			b.create();
			b.show();
			return true;
		}

	}
	
	public class AndroidBridge {
		/**
		 * Gives the posted tasks, which receive this bridge, a path to the owning activity.
		 */
		final NotifyActivity activity = NotifyActivity.this;
		@JavascriptInterface
		public void open(final String url) {
			handler.post(new NotifyOpenUrlTask(this, url));
		}
		
		@JavascriptInterface
		public void userInfo(final String userInfoStr) {
			handler.post(new NotifyUserInfoTask(this, userInfoStr));
		}
	}

}
