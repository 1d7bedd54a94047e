/*
 * A general in-app web page screen. initViews reads optional url and title extras, sets up the
 * WebView with the "android" script bridge, dialog-based alert and confirm handling and a download
 * listener, then loads the url. The back button and the back key both close the screen, the key
 * with a slide-out animation. The bridge lets the page open a url, pass user info, close the
 * screen with a message and start a phone dial. Every bridge call is posted to the main-thread
 * handler.
 */
package com.calvovo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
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

public class PageActivity extends Activity{
	WebView webView;
	RelativeLayout loadingLayout;
    /**
     * Stays null when the intent has no "url" extra, and in that case it is still passed to
     * loadUrl.
     */
    private String url;
	private TextView titleView;
	private Button backButton;
    
	/**
	 * Created on the main thread, so bridge calls that arrive on other threads can hand their work
	 * to the UI thread.
	 */
	private final Handler handler = new Handler();
    
    @Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, because initViews finds every view by id in it.
		this.setContentView(R.layout.activity_page);
		initViews();
	}
    
    @SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	public void initViews() {
		Intent intent = getIntent();
		if (intent.hasExtra("url")) {
			url = intent.getStringExtra("url");
		}
		titleView = (TextView)	this.findViewById(R.id.titleTv);
		// With no title extra, the title bar shows an empty string.
		if (intent.hasExtra("title")) {
			titleView.setText(intent.getStringExtra("title"));
		} else {
			titleView.setText("");
		}
		loadingLayout = (RelativeLayout) this.findViewById(R.id.page_loading);
		backButton = (Button) 	this.findViewById(R.id.backBtn);
		webView = (WebView) 	this.findViewById(R.id.webView);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// Page script calls these methods through the global name "android".
		webView.addJavascriptInterface(new AndroidBridge(), "android");
		webView.setWebChromeClient(new PageJsDialogChromeClient());
		WebSettings settings = webView.getSettings();  
		settings.setSaveFormData(false);  
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setJavaScriptEnabled(true); 
		webView.requestFocus(); 
		webView.setDownloadListener(new PageDownloadListener(PageActivity.this));
		// The back button here has no splash fallback, unlike the notification screen.
		backButton.setOnClickListener(new PageBackClickListener(PageActivity.this));
		if (webView != null) {
			// The client is installed before loadUrl, so the first navigation already uses
			// PageWebViewClient.
			webView.setWebViewClient(new PageWebViewClient(PageActivity.this));
			loadUrl(url);
		}
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key's down event closes the screen; returning false marks no key,
		// including back, as handled here.
		if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_BACK 
				&&  event.getAction() == KeyEvent.ACTION_DOWN) {
			finishWithAnimation();
		}
		return false;
	}
	
	final void finishWithAnimation() {
		this.finish();
		// Called right after finish so the close uses the right-slide animations instead of the
		// default transition.
		overridePendingTransition(R.anim.page_move_in_right, R.anim.page_move_out_right);
	}	
    
    public void loadUrl(final String url) {
		if (webView != null) {
			// With no network only a toast is shown and nothing loads.
			if (!AppUtil.isNetworkAvailable(PageActivity.this)) {
			    	Toast.makeText(getApplicationContext(), getString(R.string.network_unavailabel).toString(), Toast.LENGTH_SHORT).show();
			} else {
				// The loading overlay is shown before the load starts; nothing in this class hides
				// it.
				loadingLayout.setVisibility(View.VISIBLE);
				webView.loadUrl(url);
                webView.reload();
			}
		}
	}
	
	/**
	 * Each callback returns true, so WebView waits for the listeners to complete the JsResult; the
	 * dialogs are not cancelable, so a button must be pressed.
	 */
	final class PageJsDialogChromeClient extends WebChromeClient {
		 @Override
		 public boolean onJsAlert(WebView view, String url, String message, final JsResult result) { 
			 AlertDialog.Builder b = new AlertDialog.Builder(PageActivity.this)
			 .setTitle(R.string.tip)
			 .setMessage(message)
			 .setPositiveButton(R.string.confirm, new JsAlertListener(this, result));
			 b.setCancelable(false);
			 b.create();
			 b.show();
			 return true;
		}
		 
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			AlertDialog.Builder b = new AlertDialog.Builder(PageActivity.this)
			.setTitle(R.string.tip)
			.setMessage(message)
			.setPositiveButton(R.string.confirm, new JsConfirmListener(this, result))
			.setNegativeButton(R.string.cancel, new JsCancelListener(this, result));
			b.setCancelable(false);
			b.create();
			b.show();
			return true;
		}

	}
	
	public class AndroidBridge {
		final PageActivity pageActivity = PageActivity.this;
		
		@JavascriptInterface
		public void open(final String url) {
			handler.post(new PageOpenUrlTask(this, url));
		}
		
		@JavascriptInterface
		public void userInfo(final String userInfoStr) {
			handler.post(new PageUserInfoTask(this, userInfoStr));
		}
		
		/**
		 * Lets the page close this screen; ToastFinishTask receives the page's message together
		 * with the bridge.
		 */
		@JavascriptInterface
		public void back(final String msg) {
			handler.post(new ToastFinishTask(this, msg));
		}
		
		/**
		 * Passes the number given by the page to PageDialTask on the UI thread.
		 */
		@JavascriptInterface
		public void tel(final String tel) {
			handler.post(new PageDialTask(this, tel));
		}

	}

}
