package com.calvovo.social;

import static com.calvovo.social.SocialApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvovo.AppTestRunner;
import com.calvovo.R;
import com.calvovo.activity.ChatActivity;
import com.calvovo.activity.LoginActivity;
import com.calvovo.activity.PageActivity;
import com.calvovo.activity.SettingActivity;
import com.calvovo.activity.SpaceActivity;
import com.calvovo.activity.ViewPhotoActivity;
import com.calvovo.util.AppUtil;
import com.calvovo.util.HttpUploader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** C3: a user's space: header, the two tabs, photo request, follow, chat and report. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpaceTest {
    @Before
    public void setUp() {
        initStorage();
    }

    @Test
    public void ownSpaceRefusesChatAndAGuestIsAskedToLogIn() throws Exception {
        String other = register(unique("so"), "别人", "pw").getString("uid");
        String me = register(unique("so"), "自己", "pw").getString("uid");
        final SpaceActivity own = start(SpaceActivity.class, new Intent(app(), SpaceActivity.class).putExtra("uid", me));
        waitFor(() -> own.findViewById(R.id.chatBtn).isShown());
        click(own, R.id.chatBtn);
        assertEquals("不能和自己私聊", toast());
        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.logout);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        final SpaceActivity guest = start(SpaceActivity.class, new Intent(app(), SpaceActivity.class).putExtra("uid", other));
        waitFor(() -> guest.findViewById(R.id.chatBtn).isShown());
        click(guest, R.id.requestBtn);
        assertEquals("请先登录", toast());
        click(guest, R.id.chatBtn);
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivityForResult().intent.getComponent().getClassName());
        click(guest, R.id.followBtn);
        assertEquals(0, shadowOf(guest).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void spaceHeaderTabsPhotoRequestChatAndReport() throws Exception {
        JSONObject owner = register(unique("so"), "空间主人", "pw");
        String b = owner.getString("uid");
        // the owner publishes a photo, as My Photos does
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", b);
        params.put("account_key", owner.getString("account_key"));
        params.put("file_name", "p1");
        String published = HttpUploader.upload(picture("p1.jpg", 300, 400, Color.MAGENTA), AppUtil.buildApiUrl(app(), "publish_photo"), params);
        assertEquals("ok", new JSONObject(published).getString("status"));
        register(unique("sv"), "访客", "pw");

        final SpaceActivity space = start(SpaceActivity.class, new Intent(app(), SpaceActivity.class).putExtra("uid", b).putExtra("nickname", "空间主人"));
        waitFor(() -> space.findViewById(R.id.chatBtn).isShown() && space.findViewById(R.id.noneTip).isShown());
        assertEquals("空间主人", ((TextView) space.findViewById(R.id.titleTv)).getText().toString());
        assertTrue(((Button) space.findViewById(R.id.rankBtn)).getText().toString().startsWith("女神"));

        final ListView list = (ListView) space.findViewById(R.id.list);
        ViewGroup navbar = (ViewGroup) space.findViewById(R.id.catNavbar);
        assertEquals(2, navbar.getChildCount());
        navbar.getChildAt(1).findViewById(R.id.name).performClick(); // TA的相册
        assertEquals("求靓照", ((Button) space.findViewById(R.id.requestBtn)).getText().toString());
        waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);
        assertEquals(View.GONE, space.findViewById(R.id.noneTip).getVisibility());
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent photo = shadowOf(space).getNextStartedActivity();
        assertEquals(ViewPhotoActivity.class.getName(), photo.getComponent().getClassName());
        assertTrue(photo.getBooleanExtra("isPhotoPreview", false));
        assertEquals(0, photo.getIntExtra("currentIndex", -1));

        click(space, R.id.requestBtn);
        waitFor(() -> "请求已发送".equals(toast()));
        boolean notified = false;
        for (int last = 0; !notified; ) {
            JSONObject msg = api("message", "uid", b, "account_key", owner.getString("account_key"), "last_message_id", "" + last);
            assertEquals("ok", msg.getString("status"));
            notified = msg.getString("message").equals("访客 想看你更多的靓照");
            last = msg.getInt("message_id");
        }

        click(space, R.id.chatBtn);
        Intent chat = shadowOf(space).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(b, chat.getStringExtra("uid"));
        assertEquals("空间主人", chat.getStringExtra("nickname"));

        click(space, R.id.feedbackBtn);
        Intent report = shadowOf(space).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), report.getComponent().getClassName());
        assertTrue(report.getStringExtra("url").endsWith("&job=report_space&uid=" + pref("uid") + "&outer_id=" + b));
    }
}
