/*
 * Drives the chat screen against the server that the helpers call, with both sides of one
 * conversation. The helpers open a ChatActivity for a partner uid, unwrap its list to reach the
 * ChatAdapter and its ChatMessage rows, send text through the input field and fire raw touches at
 * window coordinates. The tests register users and switch logins between screens, then check each
 * side's view of the same messages, where isLeft marks rows that came from the other user. Rows
 * written in one step are read back by position in later steps, so the order of sends, logins and
 * deletions must stay as shown.
 */
package com.calvovo.social;

import static com.calvovo.social.SearchUserTest.list;
import static com.calvovo.social.SocialApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.calvovo.AppTestRunner;
import com.calvovo.R;
import com.calvovo.activity.ChatActivity;
import com.calvovo.activity.ChatAdapter;
import com.calvovo.activity.ChatMessage;
import com.calvovo.activity.PageActivity;
import com.calvovo.activity.SettingActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** C4: two users made through the app chat both ways; voice, delete and report. */
@RunWith(AppTestRunner.class)
public class ChatTest {
    @Before
    public void setUp() {
        // Resets app storage before each test so no login or preference left by an earlier test is
        // seen.
        initStorage();
    }

    /**
     * Opens the chat under whoever is logged in now, with an empty icon extra. It returns only
     * after the list has an adapter, so callers can read rows straight away.
     */
    static ChatActivity open(String withUid, String nickname) throws Exception {
        final ChatActivity chat = start(ChatActivity.class, new Intent(app(), ChatActivity.class)
                .putExtra("uid", withUid).putExtra("nickname", nickname).putExtra("icon", ""));
        final ListView list = list(chat);
        waitFor(() -> list.getAdapter() != null); // the list comes once check_chat and the avatar have answered
        return chat;
    }

    static ChatAdapter adapter(ChatActivity chat) {
        // The ListView wraps its adapter in a HeaderViewListAdapter; unwrapping it gives positions
        // that count messages only, with no header offset.
        return (ChatAdapter) ((HeaderViewListAdapter) list(chat).getAdapter()).getWrappedAdapter();
    }

    static ChatMessage row(ChatActivity chat, int i) {
        // In these tests positions follow send order, so 0 is the first text sent in the
        // conversation.
        return (ChatMessage) adapter(chat).getItem(i);
    }

    static void send(final ChatActivity chat, String text) throws Exception {
        // The row count is taken before typing, so the wait ends only when a new row has been
        // added; a send that adds no row leaves the wait unmet.
        final int rows = adapter(chat).getCount();
        type(chat, R.id.et_sendmessage, text);
        click(chat, R.id.btn_send);
        waitFor(() -> adapter(chat).getCount() > rows);
    }

    static View bubble(ChatActivity chat, int i) {
        // Builds a fresh row view with no convertView and takes its content view; the tests click
        // it to play voice and long-click it to get the row menu.
        return adapter(chat).getView(i, null, list(chat)).findViewById(R.id.tv_chatcontent);
    }

    static void touch(ChatActivity chat, int action, float x, float y) {
        // One timestamp serves as both down time and event time. The event goes through the
        // activity's dispatchTouchEvent, so x and y are window coordinates.
        long now = SystemClock.uptimeMillis();
        chat.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void chattingWithOneselfOrAsAGuestIsRefused() throws Exception {
        // A logged-in user who opens a chat with their own uid is turned away: the screen finishes
        // at once with a toast.
        String me = register(unique("cs"), "自己", "pw").getString("uid");
        ChatActivity chat = start(ChatActivity.class, new Intent(app(), ChatActivity.class).putExtra("uid", me).putExtra("icon", ""));
        assertTrue(chat.isFinishing());
        assertEquals("不可以和自己私聊", toast());
        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.logout);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // After logout any partner, here uid "1", is refused with a login prompt.
        chat = start(ChatActivity.class, new Intent(app(), ChatActivity.class).putExtra("uid", "1").putExtra("icon", ""));
        assertTrue(chat.isFinishing());
        assertEquals("请先登录", toast());
    }

    @Test
    public void chatBothWaysWithVoiceDeleteAndReport() throws Exception {
        String aName = unique("ca"), bName = unique("cb");
        String a = register(aName, "甲方", "pw").getString("uid");
        String b = register(bName, "乙方", "pw").getString("uid");
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Every MediaPlayer that Robolectric creates is recorded, so the one used for playback is
        // the last one in the list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        login(aName, "pw");
        ChatActivity chat = open(b, "乙方");
        // The toast count is taken first so the wait ends on a new toast, not an older one.
        final int toasts = ShadowToast.shownToastCount();
        click(chat, R.id.btn_send); // an empty message: the server refuses it
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("消息不能为空", toast());
        send(chat, "你好");
        assertEquals("你好", row(chat, 0).getContent());
        // isLeft false marks a row sent by the logged-in user.
        assertFalse(row(chat, 0).isLeft());
        click(chat, R.id.btn_back);

        login(bName, "pw");
        chat = open(a, "甲方");
        final ChatActivity chatB = chat;
        // B's list may open before its rows load, so the test waits for the single message from A.
        waitFor(() -> adapter(chatB).getCount() == 1);
        assertEquals("你好", row(chat, 0).getContent());
        assertTrue(row(chat, 0).isLeft());
        send(chat, "收到");
        assertFalse(row(chat, 1).isLeft());
        // a voice message: hold the record button 1.5 s, release, then play it
        click(chat, R.id.ivPopUp);
        View rcd = chat.findViewById(R.id.btn_rcd);
        // Idling lets the record button lay out before its window position is read.
        idle(100);
        assertTrue(rcd.isShown());
        int[] at = new int[2];
        rcd.getLocationInWindow(at);
        // at holds the button's window x and y, so a point 5 px inside its top-left corner lands
        // on the button.
        touch(chat, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5);
        assertTrue(chat.findViewById(R.id.rcChat_popup).isShown());
        idle(1500);
        touch(chat, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5);
        assertEquals(3, adapter(chat).getCount());
        ChatMessage voice = row(chat, 2);
        assertTrue(voice.getContent().endsWith(".amr"));
        // A hold of 1.5 s is shown as a duration of 1".
        assertEquals("1\"", voice.getDuration());
        String path = Environment.getExternalStorageDirectory() + "/" + voice.getContent();
        // The shadow player plays only sources with registered media info: here the exact file
        // path, made of the external storage root and the row's content, with 1500 ms duration and
        // no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1500, 0));
        bubble(chat, 2).performClick();
        assertTrue(players.get(players.size() - 1).isPlaying()); // the player of this chat's adapter
        click(chat, R.id.btn_back);
        // closed while a take is recording: its volume updates end with the screen
        Field delay = ChatActivity.class.getDeclaredField("delayHandler"), volume = ChatActivity.class.getDeclaredField("volumeUpdater");
        delay.setAccessible(true);
        volume.setAccessible(true);
        // The controller is built by hand so the test can run pause, stop and destroy itself.
        ActivityController<ChatActivity> closing = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app(), ChatActivity.class).putExtra("uid", a).putExtra("nickname", "甲方").putExtra("icon", "")).setup();
        final ListView closingList = list(closing.get());
        waitFor(() -> closingList.getAdapter() != null);
        click(closing.get(), R.id.ivPopUp);
        idle(100);
        // This relies on the record button sitting at the same window position as on the earlier
        // screen.
        touch(closing.get(), MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5);
        idle(500);
        // Half a second into the hold, the volume runnable is still queued on the handler.
        assertTrue(((Handler) delay.get(closing.get())).hasCallbacks((Runnable) volume.get(closing.get())));
        closing.pause().stop().destroy();
        idle(500);
        // After destroy and more idle time nothing is left queued, so no update outlives the
        // screen.
        assertFalse(((Handler) delay.get(closing.get())).hasCallbacks((Runnable) volume.get(closing.get())));

        login(aName, "pw");
        chat = open(b, "乙方");
        final ChatActivity chatA = chat;
        waitFor(() -> adapter(chatA).getCount() == 2);
        assertEquals("收到", row(chat, 1).getContent());
        assertTrue(row(chat, 1).isLeft());
        String reply = row(chat, 1).getMessageId();
        bubble(chat, 1).performLongClick();
        // Menu item 2 reports the message. It starts a PageActivity whose url names the other user
        // and the reported message id.
        shadowOf(dialog()).clickOnItem(2); // 举报
        Intent report = shadowOf(chat).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), report.getComponent().getClassName());
        assertTrue(report.getStringExtra("url").endsWith("&job=report_chat&uid=" + a + "&outer_id=" + reply));
        bubble(chat, 0).performLongClick();
        // Menu item 1 deletes only the tapped row 0, so B's reply moves up to position 0.
        shadowOf(dialog()).clickOnItem(1); // 删除
        waitFor(() -> adapter(chatA).getCount() == 1);
        assertEquals("收到", row(chat, 0).getContent());
        // Asks the server directly for A's side with both message id bounds at 0, which shows the
        // deletion was stored and not only dropped from the list.
        JSONArray left = api("message_content", "uid", a, "account_key", pref("account_key"), "with_uid", b, "is_update", "1",
                "max_message_id", "0", "min_message_id", "0").getJSONArray("data");
        assertEquals(1, left.length());
        assertEquals("收到", left.getJSONObject(0).getString("content"));
        click(chat, R.id.btn_back);
    }
}
