/*
 * Keeps every link inside the web view by loading it there and returning true. When a page
 * finishes, it hides PageActivity's loading layout; this client has no progress dialog to dismiss.
 */
package com.calvovo.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PageWebViewClient extends WebViewClient {
    final PageActivity activity;

    PageWebViewClient(PageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.loadingLayout.setVisibility(View.GONE);
    }
}
