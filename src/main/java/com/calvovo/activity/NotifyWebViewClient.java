/*
 * Keeps every link inside the web view by loading it there and returning true. When a page
 * finishes, it dismisses the progress dialog and hides the loading layout.
 */
package com.calvovo.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class NotifyWebViewClient extends WebViewClient {
	final NotifyActivity activity;

	NotifyWebViewClient(NotifyActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.progressDialog.dismiss();
		activity.loadingLayout.setVisibility(View.GONE);
	}
}
