/*
 * Checks the fourth tab of MainActivity, the profile. Logged in, after another account follows
 * this one, the tab must show the server's nickname, follower and following counts, rank and
 * points, plus counts read from the local album and photo stores. Each of its views must also open
 * its screen with the right extras. Logged out, the views that need an account must toast and
 * start LoginActivity for a result instead. assertOpens clicks a view and returns the intent it
 * started, so extras can be checked in the same line.
 */
package com.calvovo.main;

import static com.calvovo.main.MainApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calvovo.AppTestRunner;
import com.calvovo.R;
import com.calvovo.activity.FollowActivity;
import com.calvovo.activity.LoginActivity;
import com.calvovo.activity.MainActivity;
import com.calvovo.activity.MyAlbumActivity;
import com.calvovo.activity.MyPhotoActivity;
import com.calvovo.activity.MyRequestPsActivity;
import com.calvovo.activity.PageActivity;
import com.calvovo.activity.SearchUserActivity;
import com.calvovo.activity.SettingActivity;
import com.calvovo.activity.SpaceActivity;
import com.calvovo.model.AlbumDao;
import com.calvovo.model.PhotoDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** A5: the profile tab shows my_info and the local counts, and each link opens its screen. */
@RunWith(AppTestRunner.class)
public class ProfileTest {
    @Test
    public void loggedInItShowsTheServersProfileAndLocalCountsAndItsLinksOpenTheirScreens() throws Exception {
        String name = unique("pro");
        String[] me = login(name);
        String[] fan = register(unique("fan"));
        // After this follow the server counts one fan and no follows for the user, which the tab's
        // 1 and 0 must show.
        api("follow", "uid", fan[0], "account_key", fan[1], "fid", me[0], "totag", "1");
        MainActivity main = openMain();
        // Rows go straight into the local stores before the profile tab is selected, so the counts
        // it reads must be one album and two photos.
        AlbumDao albums = new AlbumDao();
        albums.openDatabase();
        albums.insertAlbum("a1", "101", "{}", 80, "[]", 300, 400);
        albums.close();
        PhotoDatabase photos = new PhotoDatabase();
        photos.openDatabase();
        photos.insertPhoto("p1", 300, 400);
        photos.insertPhoto("p2", 300, 400);
        photos.closeDatabase();

        // Index 3 selects the profile tab; its fields fill from the server's reply, so the
        // nickname turning visible marks that reply as arrived.
        final View tab = tab(main, 3);
        waitFor(() -> tab.findViewById(R.id.nicknameTv).getVisibility() == View.VISIBLE);
        assertEquals(name, text(tab, R.id.nicknameTv));
        assertEquals("1\n粉丝", text(tab, R.id.followerTv));
        assertEquals("0\n关注", text(tab, R.id.followingTv));
        // The rank and points are those the server reports for a new account.
        assertEquals("女神1级", text(tab, R.id.rankBtn));
        assertEquals("5", text(tab, R.id.pointTv));
        assertEquals("1", text(tab, R.id.albumCount));
        assertEquals("2", text(tab, R.id.photoCount));
        assertEquals(View.GONE, tab.findViewById(R.id.loginBtn).getVisibility());

        // followerTv must open FollowActivity with tag 2 and followingTv with tag 1, so swapping
        // the two tags fails here.
        assertEquals(2, assertOpens(tab, R.id.followerTv, FollowActivity.class).getIntExtra("tag", 0));
        assertEquals(1, assertOpens(tab, R.id.followingTv, FollowActivity.class).getIntExtra("tag", 0));
        assertEquals(me[0], assertOpens(tab, R.id.icon, SpaceActivity.class).getStringExtra("uid"));
        assertOpens(tab, R.id.albumView, MyAlbumActivity.class);
        assertOpens(tab, R.id.photoView, MyPhotoActivity.class);
        assertOpens(tab, R.id.requestPsView, MyRequestPsActivity.class);
        assertOpens(tab, R.id.searchBtn, SearchUserActivity.class);
        assertTrue(assertOpens(tab, R.id.rankBtn, PageActivity.class).getStringExtra("url").contains("act=rank_intro&uid=" + me[0]));
        // Settings is started for a result, so it is read from the result queue rather than
        // through nextStarted.
        assertTrue(tab.findViewById(R.id.settingBtn).performClick());
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void loggedOutTheLinksThatNeedAnAccountAskForLogin() throws Exception {
        MainActivity main = openMain();
        View tab = tab(main, 3);
        // Logged out there is no reply to wait for, so half a second of idling lets the tab settle
        // before the login button is checked.
        idle(500);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.loginBtn).getVisibility());
        // Each of these three views must toast and start LoginActivity for a result; reading the
        // result queue on each turn leaves it empty for the next view.
        for (int id : new int[] { R.id.followingTv, R.id.requestPsView, R.id.searchBtn }) {
            assertTrue(tab.findViewById(id).performClick());
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        }
        // Drains every plain start the clicks queued, so the null check below sees only what the
        // icon click starts.
        while (nextStarted() != null) {
        }
        assertTrue(tab.findViewById(R.id.icon).performClick()); // own space: only when logged in
        // Logged out, the icon click must start nothing at all.
        assertEquals(null, nextStarted());
    }

    private static String text(View tab, int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    /**
     * Fails unless the click was handled and the next started intent targets screen; the intent is
     * returned so its extras can be checked.
     */
    private static Intent assertOpens(View tab, int id, Class<?> screen) {
        assertTrue(tab.findViewById(id).performClick());
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
