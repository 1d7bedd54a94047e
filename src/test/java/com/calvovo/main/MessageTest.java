/*
 * Checks the messages tab, tab 2. The first test registers an account with the password the login
 * screen sends, has two peers write to it, opens the tab logged out, goes through the real login
 * screen, hands its result back to the main screen, and expects exactly two conversations even
 * after a second load. The second logs in, receives two messages from one peer, checks the tab
 * badge and the row, then marks read, blocks and clears through action(), asking the server after
 * each. The third checks that a conversation shows its text although the peer's avatar cannot be
 * fetched.
 */
package com.calvovo.main;

import static com.calvovo.main.MainApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvovo.AppTestRunner;
import com.calvovo.R;
import com.calvovo.activity.ChatActivity;
import com.calvovo.activity.LoginActivity;
import com.calvovo.activity.MainActivity;
import com.calvovo.model.StorageSetup;
import com.calvovo.util.AppUtil;
import com.calvovo.view.PullDownListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A4 conversations and their long-press actions; A6 the unread badge on the messages tab. */
@RunWith(AppTestRunner.class)
public class MessageTest {
    @Test
    public void loggedOutTheTabOffersLoginAndThenListsEachConversationOnce() throws Exception {
        String name = unique("me"), md5 = AppUtil.md5("pw"); // the login screen sends the password's md5
        String uid = api("register", "user_name", name, "nickname", name, "password", md5, "confirm_password", md5).getJSONObject("data").getString("uid");
        for (String peer : new String[] { "波波", "阿玉" }) {
            String[] p = register(unique(peer));
            // Each peer sends one message, so the account ends with two conversations.
            api("send_message", "uid", p[0], "account_key", p[1], "tid", uid, "content", "你好");
        }
        StorageSetup.initStorage(app());
        // The controller is kept so the main screen can be paused and resumed around the login
        // screen.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup();
        View tab = tab(main.get(), 2);
        View login = tab.findViewById(R.id.loginBtn);
        assertEquals(View.VISIBLE, login.getVisibility());
        assertTrue(login.performClick());
        Intent toLogin = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        // the login screen covers the main screen, and the main screen takes its result as it comes back
        main.pause();
        final LoginActivity screen = openLogin();
        type(screen, R.id.userName, name);
        type(screen, R.id.password, "pw");
        assertTrue(screen.findViewById(R.id.loginBtn).performClick());
        waitFor(() -> screen.isFinishing());
        // The login screen's own result code and intent are passed to the main screen as the
        // answer to its pending request.
        shadowOf(main.get()).receiveResult(toLogin, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        main.resume();
        final ListView rows = ((PullDownListView) tab.findViewById(R.id.pullDownList)).listView;
        waitFor(() -> rows(rows) >= 2);
        // Waiting two seconds before counting lets a second load finish, so a doubled row would
        // show up as more than 2.
        final long end = System.currentTimeMillis() + 2000; // a second load would answer meanwhile
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(2, rows(rows));
    }

    @Test
    public void conversationsShowUnreadAndTheLongPressActionsChangeTheServersState() throws Exception {
        final String[] peer = register(unique("peer"));
        final String[] me = login(unique("me"));
        api("send_message", "uid", peer[0], "account_key", peer[1], "tid", me[0], "content", "你好");
        api("send_message", "uid", peer[0], "account_key", peer[1], "tid", me[0], "content", "在吗");

        MainActivity main = openMain();
        // The unread badge is the count view in the third tab's indicator.
        final TextView badge = (TextView) ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(2).findViewById(R.id.cnt);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // Two messages from one peer give an unread count of 2.
        assertEquals("2", badge.getText().toString());

        View tab = tab(main, 2);
        final ListView rows = ((PullDownListView) tab.findViewById(R.id.pullDownList)).listView;
        waitFor(() -> rows(rows) == 1);
        // Child 0 is the list's header, so child 1 is the first conversation; it shows the newest
        // message and its unread count.
        View row = rows.getChildAt(1);
        assertEquals("在吗", ((TextView) row.findViewById(R.id.content)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.cnt)).getText().toString());
        assertFalse(rows.findViewById(R.id.ref).isShown()); // all rows shown: no "more" footer

        // mark as read: the server's unread count goes, the list reloads without the row's badge,
        // and the tab's badge goes once the list is refreshed
        action(rows, 0);
        // The unread count is read straight from the server, not from the screen.
        assertEquals("0", api("check_message", "uid", me[0], "account_key", me[1], "install_key", "").getString("cnt_unread"));
        waitFor(() -> rows(rows) == 1 && rows.getChildAt(1).findViewById(R.id.cnt).getVisibility() == View.GONE);
        waitFor(() -> badge.getVisibility() == View.GONE);

        // block: the peer can no longer write; clear: the conversation is gone
        action(rows, 3);
        assertEquals("fail", api("send_message", "uid", peer[0], "account_key", peer[1], "tid", me[0], "content", "喂").getString("status"));
        waitFor(() -> rows(rows) == 1);
        action(rows, 2);
        waitFor(() -> rows(rows) == 0);

        // Unblocked through the server so the peer's next message gets through.
        api("forbidden_send_message", "uid", me[0], "account_key", me[1], "with_uid", peer[0], "forbidden", "0");
        api("send_message", "uid", peer[0], "account_key", peer[1], "tid", me[0], "content", "再见");
        // Switching away and back reloads the messages tab, which then lists the new conversation.
        tab(main, 0);
        final ListView again = ((PullDownListView) tab(main, 2).findViewById(R.id.pullDownList)).listView;
        waitFor(() -> rows(again) == 1);
        // Position 1 is the first conversation, after the header.
        again.performItemClick(again.getChildAt(1), 1, 0);
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(peer[0], chat.getStringExtra("uid"));
    }

    @Test
    public void aConversationWhoseAvatarCannotBeFetchedStillShows() throws Exception {
        // A peer who signs up through a social login, with an avatar address the server cannot
        // serve.
        JSONObject peer = api("sns_login", "sns_type", "weixin", "open_id", unique("wx"), "nickname", "无图",
                "profile_img", "http://api.service.example/files/gone.jpg").getJSONObject("data"); // the server has no such file
        final String[] me = login(unique("me"));
        api("send_message", "uid", peer.getString("uid"), "account_key", peer.getString("account_key"), "tid", me[0], "content", "你好");

        final ListView rows = ((PullDownListView) tab(openMain(), 2).findViewById(R.id.pullDownList)).listView;
        waitFor(() -> rows(rows) == 1);
        final long end = System.currentTimeMillis() + 2000; // the avatar's failed download answers meanwhile
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals("你好", ((TextView) rows.getChildAt(1).findViewById(R.id.content)).getText().toString());
    }

    // long-presses the first conversation and picks the action; waits for its reply's toast and
    // the list's refresh that follows 1500 ms later
    private static void action(ListView rows, int which) throws Exception {
        // Taken first so the wait detects the reply's toast and not an earlier one.
        final int toasts = ShadowToast.shownToastCount();
        // The listener is called directly on the first conversation, child and position 1.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(1), 1, 0);
        // Actions used by the tests: 0 marks read, 2 clears, 3 blocks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // Advances past that delay so the refresh has started before the caller waits on the list.
        idle(1500);
    }
}
