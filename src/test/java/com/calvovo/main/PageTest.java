/*
 * Checks PageActivity against the server's rank rules page. The page is first fetched directly to
 * prove the server renders it with this user's name, and then the activity is built with the same
 * url and a title. The test then drives the WebView's client and download listener. It also calls
 * each method of the bridge registered as android: userInfo, tel, open and back, running the
 * queued work with idle(0) after every bridge call, since their effects only appear then.
 */
package com.calvovo.main;

import static com.calvovo.main.MainApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calvovo.AppTestRunner;
import com.calvovo.R;
import com.calvovo.activity.PageActivity;
import com.calvovo.util.AppUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A12: the in-app web page and its JavaScript bridge. */
@RunWith(AppTestRunner.class)
public class PageTest {
    @Test
    public void theRankRulesPageLoadsTheServersPageAndItsBridgeWorks() throws Exception {
        String name = unique("page");
        String[] me = login(name);
        // buildApiUrl yields the endpoint URL for the named act; uid and account_key are appended
        // so the server can look up the logged-in user.
        String url = AppUtil.buildApiUrl(app(), "rank_intro") + "&uid=" + me[0] + "&account_key=" + me[1];
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream html = new ByteArrayOutputStream();
        // transferTo copies the whole response body, so the name check sees the full page.
        in.transferTo(html);
        assertTrue(html.toString("UTF-8").contains(name));

        PageActivity page = Robolectric.buildActivity(PageActivity.class,
                new Intent(app(), PageActivity.class).putExtra("title", "等级规则").putExtra("url", url)).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webView);
        assertEquals("等级规则", ((TextView) page.findViewById(R.id.titleTv)).getText().toString());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        View loading = page.findViewById(R.id.page_loading);
        // The loading view stays shown until the client's onPageFinished runs, which the test
        // fires by hand because the WebView renders nothing here.
        assertEquals(View.VISIBLE, loading.getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, loading.getVisibility());
        // a link loads in place; a download goes to the browser
        String feedback = AppUtil.buildApiUrl(app(), "feedback") + "&uid=" + me[0];
        // A true result means the client took the link itself, loading it in the same WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, feedback));
        assertEquals(feedback, shadowOf(web).getLastLoadedUrl());
        // A download URL is handed to an ACTION_VIEW intent instead of being fetched in the view.
        shadowOf(web).getDownloadListener().onDownloadStart("http://api.service.example/files/x.apk", "", "", "", 0);
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());

        PageActivity.AndroidBridge bridge = (PageActivity.AndroidBridge) shadowOf(web).getJavascriptInterface("android");
        bridge.userInfo("{\"fields\":\"uid,nickname\"}");
        idle(0);
        String js = shadowOf(web).getLastLoadedUrl();
        // The reply comes back as a javascript:userInfo(...) call carrying JSON with the requested
        // fields; the message argument shows the URL if the check fails.
        assertTrue(js, js.startsWith("javascript:userInfo('") && js.contains("\"uid\":\"" + me[0] + "\"") && js.contains(name));
        // a page a link leads to elsewhere gets nothing
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/");
        bridge.userInfo("{\"fields\":\"uid\"}");
        idle(0);
        assertEquals("http://elsewhere.example/", shadowOf(web).getLastLoadedUrl());
        // tel starts an intent whose data is a tel: URI built from the number.
        bridge.tel("10086");
        idle(0);
        assertEquals("tel:10086", nextStarted().getDataString());
        bridge.open("http://api.service.example/");
        idle(0);
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        // back shows its argument as a toast and finishes the page.
        bridge.back("提交成功");
        idle(0);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }
}
