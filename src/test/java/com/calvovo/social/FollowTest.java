/*
 * Checks following between registered users through the space screen and the follow list screen,
 * and cross-checks each screen state against space_info and follow calls to the server.
 * FollowActivity's tag extra chooses the list: 2 shows a user's followers and 1 shows whom they
 * follow, as these tests use it. List helpers come from SearchUserTest. The second test grows a
 * follower list past 500 so the list must page through its load-more footer.
 */
package com.calvovo.social;

import static com.calvovo.social.SearchUserTest.assertLoadMoreEnds;
import static com.calvovo.social.SearchUserTest.list;
import static com.calvovo.social.SearchUserTest.loadMores;
import static com.calvovo.social.SearchUserTest.rows;
import static com.calvovo.social.SearchUserTest.together;
import static com.calvovo.social.SocialApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.calvovo.AppTestRunner;
import com.calvovo.R;
import com.calvovo.activity.FollowActivity;
import com.calvovo.activity.SpaceActivity;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** C2: follow from a space page; both users' lists and counts; unfollow from the own list. */
@RunWith(AppTestRunner.class)
public class FollowTest {
    @Test
    public void aFollowShowsInBothListsAndIsUndoneFromTheOwnList() throws Exception {
        String b = register(unique("fb"), "被关注者", "pw").getString("uid");
        // a is registered last and the follow below is credited to a, so a is the one logged in.
        String a = register(unique("fa"), "关注者", "pw").getString("uid");
        Intent toSpace = new Intent(app(), SpaceActivity.class).putExtra("uid", b).putExtra("nickname", "被关注者");
        final SpaceActivity space = start(SpaceActivity.class, toSpace);
        final Button follow = (Button) space.findViewById(R.id.followBtn);
        // The button text starts with a space in both states. Waiting for the follow label first
        // makes sure the relation has loaded before the click.
        waitFor(() -> follow.getText().toString().equals(" 加关注"));
        follow.performClick();
        waitFor(() -> follow.getText().toString().equals(" 取消关注"));
        // vid asks the server for the relation as seen by a; without it only the counts come back.
        JSONObject info = api("space_info", "uid", b, "vid", a).getJSONObject("data");
        assertEquals("YES", info.getString("is_following"));
        assertEquals("1", info.getString("cnt_follower"));
        assertEquals("1", api("space_info", "uid", a).getJSONObject("data").getString("cnt_following"));

        // B's followers, seen by A: a row for A with only the arrow
        FollowActivity fans = start(FollowActivity.class, new Intent(app(), FollowActivity.class).putExtra("uid", b).putExtra("tag", 2));
        final ListView fanList = list(fans);
        AtomicInteger loadMores = loadMores(fans);
        // One follower fits a single page, so load-more must then stop asking.
        waitFor(() -> rows(fanList).getCount() == 1);
        assertLoadMoreEnds(loadMores);
        assertEquals(a, ((Map<?, ?>) rows(fanList).getItem(0)).get("uid"));
        // Idling lets the list lay out its children; the first child after the headers is data row
        // 0.
        idle(100);
        View fanRow = fanList.getChildAt(fanList.getHeaderViewsCount());
        // In someone else's follower list a row shows only the arrow, with no follow button.
        assertEquals(View.VISIBLE, fanRow.findViewById(R.id.arrow).getVisibility());
        assertEquals(View.GONE, fanRow.findViewById(R.id.followBtn).getVisibility());

        // A's own following list: B, followed; unfollowing asks first
        final FollowActivity mine = start(FollowActivity.class, new Intent(app(), FollowActivity.class).putExtra("uid", a).putExtra("tag", 1));
        final ListView myList = list(mine);
        waitFor(() -> rows(myList).getCount() == 1);
        idle(100);
        Button rowButton = (Button) myList.getChildAt(myList.getHeaderViewsCount()).findViewById(R.id.followBtn);
        assertEquals("已关注", rowButton.getText().toString());
        rowButton.performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // The wait pairs the toast with the visible none tip, so the row is gone from the list as
        // well as on the server.
        waitFor(() -> "已取消关注".equals(toast()) && mine.findViewById(R.id.noneTip).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(myList).getCount());
        assertEquals("NO", api("space_info", "uid", b, "vid", a).getJSONObject("data").getString("is_following"));
        assertTrue(api("space_info", "uid", b).getJSONObject("data").getString("cnt_follower").equals("0"));
    }

    @Test
    public void aUserWithMoreThanFiveHundredFansListsThemAll() throws Exception {
        // b and the fans are made through api calls alone. Fan user names start with b's uid, so
        // they don't clash across runs.
        final String b = api("register", "user_name", unique("fb"), "nickname", "人气", "password", "pw", "confirm_password", "pw").getJSONObject("data").getString("uid");
        // Each of the 501 fans follows b using its own account_key.
        together(501, i -> {
            JSONObject fan = api("register", "user_name", b + "ff" + i, "nickname", "粉丝" + i, "password", "pw", "confirm_password", "pw").getJSONObject("data");
            api("follow", "uid", fan.getString("uid"), "account_key", fan.getString("account_key"), "fid", b, "totag", "1");
        });
        FollowActivity fans = start(FollowActivity.class, new Intent(app(), FollowActivity.class).putExtra("uid", b).putExtra("tag", 2));
        final ListView fanList = list(fans);
        // scrolled to the footer each time, the list loads its next page by itself
        waitFor(() -> {
            // Each poll selects the last position, the footer, which makes the list fetch another
            // page; it stops once all 501 fans are loaded, one more than 500.
            fanList.setSelection(fanList.getCount() - 1);
            return rows(fanList).getCount() == 501;
        });
    }
}
