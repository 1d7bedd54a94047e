/*
 * Drives the message poll end to end against the server: a second account follows the logged-in
 * one, MessageService is started under Robolectric, and the test waits until a notification is
 * posted and the stored lastMessageID advances. The notification's pending intent is then replayed
 * into NotifyActivity with every other screen finished. The test checks the title, the loaded
 * page, the read-message preference, the JavaScript bridge's answer, and that back leads to the
 * splash. An @After hook stops the polling thread through reflection after each test.
 */
package com.calvovo.main;

import static com.calvovo.main.MainApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.calvovo.AppTestRunner;
import com.calvovo.R;
import com.calvovo.activity.NotifyActivity;
import com.calvovo.activity.SplashActivity;
import com.calvovo.service.MessageService;
import com.calvovo.util.AppUtil;
import com.calvovo.util.SysApplication;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** A11: MessageService polls act=message, a system message becomes a notification, NotifyActivity opens it. */
@RunWith(AppTestRunner.class)
public class NotifyTest {
    // the service's thread polls every 5 minutes for the rest of the JVM's life: end it
    @After
    public void stopPolling() throws Exception {
        // The thread is found by its class name among all live JVM threads, as the test holds no
        // reference to it; the running flag is cleared before the interrupt, so whenever the
        // interrupt ends a blocking call the loop already sees itself stopped.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().endsWith("MessageService$PollingThread")) {
                Field running = t.getClass().getDeclaredField("running");
                running.setAccessible(true);
                running.setBoolean(t, false);
                t.interrupt();
            }
        }
    }

    @Test
    public void aNewSystemMessageIsNotifiedAndItsPageOpensFromTheNotification() throws Exception {
        // A unique install_id is stored before the service starts, so each run polls with an id of
        // its own.
        AppUtil.putPreference(app(), "install_id", unique("inst"));
        String[] peer = register(unique("peer"));
        String[] me = login(unique("me"));
        api("follow", "uid", peer[0], "account_key", peer[1], "fid", me[0], "totag", "1"); // the server tells me of the new fan

        final NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // startCommand(0, 1) delivers onStartCommand with no flags and start id 1; the poll runs
        // on the service's own thread, so the test waits for its effect instead of idling.
        ServiceController<MessageService> service = Robolectric.buildService(MessageService.class).create().startCommand(0, 1);
        waitFor(() -> shadowOf(manager).size() > 0);
        // lastMessageID in the config preferences records the newest message a poll has handled;
        // its first value is kept so the second poll can be shown to move past it.
        final int first = app().getSharedPreferences("config", Context.MODE_PRIVATE).getInt("lastMessageID", 0);
        assertTrue(first > 0);
        // started again (as at the next app start): one more poll brings the next message, mine
        service.startCommand(0, 2);
        waitFor(() -> app().getSharedPreferences("config", Context.MODE_PRIVATE).getInt("lastMessageID", 0) > first);
        // The notification checked is the first the shadow lists; its title must be the one for
        // the follow made above.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("新粉丝", notification.extras.getString(Notification.EXTRA_TITLE));

        // getSavedIntent recovers the Intent wrapped in the notification's PendingIntent, which is
        // what a tap would deliver.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotifyActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("sysmsg_page", open.getStringExtra("message_type"));
        service.destroy(); // the service stopped (as the system may): the app goes on
        SysApplication.getInstance().finishAll(); // the app's screens are gone: back leads to the splash
        // The activity is built from that very intent, so it reads the title, url and message_id
        // extras exactly as a tap would give them.
        NotifyActivity notify = Robolectric.buildActivity(NotifyActivity.class, open).setup().get();
        assertEquals(open.getStringExtra("title"), ((TextView) notify.findViewById(R.id.titleTv)).getText().toString());
        assertEquals(open.getStringExtra("url"), shadowOf((WebView) notify.findViewById(R.id.webView)).getLastLoadedUrl());
        // Opening the page records its message_id in the readMessageID preference.
        assertEquals(open.getStringExtra("message_id"), AppUtil.getPreference(app(), "readMessageID"));
        // the message's page reads the user's info through the bridge; a page a link leads to elsewhere does not
        WebView web = (WebView) notify.findViewById(R.id.webView);
        // The bridge is the object registered under the JavaScript name android; calling it
        // directly acts as the page's script would.
        NotifyActivity.AndroidBridge bridge = (NotifyActivity.AndroidBridge) shadowOf(web).getJavascriptInterface("android");
        bridge.userInfo("{\"fields\":\"uid\"}");
        // idle(0) runs the queued work, so the bridge's reply, loaded as a URL, becomes the last
        // loaded URL.
        idle(0);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"uid\":\"" + me[0] + "\""));
        // After a link to another host, the next userInfo call gives no answer, so the last loaded
        // URL stays that page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/");
        bridge.userInfo("{\"fields\":\"uid\"}");
        idle(0);
        assertEquals("http://elsewhere.example/", shadowOf(web).getLastLoadedUrl());
        // With finishAll done there is no earlier screen, so back must finish NotifyActivity and
        // start SplashActivity.
        notify.onBackPressed();
        assertTrue(notify.isFinishing());
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
