/*
 * Tests the album detail screen from both sides. One user saves and publishes two albums of item
 * 105; a second user opens one from the author's space, likes it, follows the chat, profile and
 * report links, and opens both the recommended album and the look in the dress-up screen. Two more
 * tests have the author open their own album from my albums and go on to the share screen; for a
 * published album they check the icon switch and turn it off.
 */
package com.calvovo.albums;

import static com.calvovo.albums.AlbumsApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvovo.AppTestRunner;
import com.calvovo.R;
import com.calvovo.activity.AlbumActivity;
import com.calvovo.activity.DressupActivity;
import com.calvovo.activity.MyAlbumActivity;
import com.calvovo.activity.ShareActivity;
import com.calvovo.activity.SpaceActivity;
import com.calvovo.util.AppUtil;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class AlbumDetailTest {
    // D3: another user opens a published album from its author's space, likes it once, uses the look
    @Test
    public void albumDetailLikeAndUseTheLook() throws Exception {
        // Each register() call logs in a fresh user, so this first user is the author and the
        // second call below switches identity.
        register();
        saveAlbum("105", 77);
        saveAlbum("105", 78);
        MyAlbumActivity albums = start(MyAlbumActivity.class, new Intent(app(), MyAlbumActivity.class));
        // publish waits for the success toast, so both albums are on the server before the second
        // user looks.
        publish(albums, 0);
        publish(albums, 1);
        // Read now, before the second registration replaces these preferences.
        String author = AppUtil.getPreference(app(), "uid");
        String nickname = AppUtil.getPreference(app(), "nickname");

        register();
        final SpaceActivity space = start(SpaceActivity.class, new Intent(app(), SpaceActivity.class).putExtra("uid", author).putExtra("nickname", nickname));
        // The space lists both published albums once its request has answered.
        waitFor(() -> rows(space) == 2);
        tapRow(space, 0);
        final AlbumActivity album = next(space, AlbumActivity.class);
        // Waits for both the author block and the preview picture, since they arrive by separate
        // loads.
        waitFor(() -> album.findViewById(R.id.userInfo).isShown() && ((ImageView) album.findViewById(R.id.previewImageView)).getDrawable() != null);
        // Row 0 may be either album, so the score may read 77% or 78%.
        assertTrue(((TextView) album.findViewById(R.id.scoreTv)).getText().toString().matches("7[78]%"));
        assertEquals(nickname, ((TextView) album.findViewById(R.id.nickname)).getText().toString());
        final TextView like = (TextView) album.findViewById(R.id.like);
        // A new album's counter reads its label followed by a count of 0.
        assertEquals("变0", like.getText().toString());

        click(like);
        // The count reaches 1 from the server's answer, which also brings the toast checked next.
        waitFor(() -> "变1".contentEquals(like.getText()));
        assertEquals("变美+1", toast());
        click(like);
        // A second like is refused with a toast, and the count stays at 1.
        waitToast("你已经变过了");
        assertEquals("变1", like.getText().toString());

        click(album, R.id.chat);
        // Only the intent is checked; the chat screen is not started, and it gets the author's
        // uid.
        assertEquals(author, shadowOf(album).getNextStartedActivity().getStringExtra("uid"));
        click(album, R.id.iconImageView);
        assertEquals(SpaceActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
        click(album, R.id.feedbackBtn);
        // The report link goes through a screen whose url carries the report_album job.
        assertTrue(shadowOf(album).getNextStartedActivity().getStringExtra("url").contains("job=report_album&uid="));

        // the author's other album of the same look is recommended, and opens in the dress-up screen
        waitFor(() -> rows(album) == 1);
        // the resource list's "last refreshed" time is its own, not the recommendations'
        assertEquals("", AppUtil.getPreference(app(), "resource_last_update"));
        // The one recommended row is tapped; its intent must go to dress-up with an album id other
        // than "0".
        tapRow(album, 0);
        Intent other = shadowOf(album).getNextStartedActivity();
        assertEquals(DressupActivity.class.getName(), other.getComponent().getClassName());
        assertTrue(!"0".equals(((Map) ((List) other.getSerializableExtra("showItem")).get(0)).get("album_id")));

        click(album, R.id.useBtn);
        // started waits for the dress-up screen to be started, and the first shown item is the
        // album's look, 105.
        Intent dressup = started(album, DressupActivity.class);
        assertEquals("105", ((Map) ((List) dressup.getSerializableExtra("showItem")).get(0)).get("item_id"));
    }

    // the album's own author opens it from my albums and goes on to share it
    @Test
    public void ownAlbumOpensTheShareScreen() throws Exception {
        // One unpublished album of the new user, whose score of 66 shows as 66%.
        register();
        saveAlbum("101", 66);
        MyAlbumActivity albums = start(MyAlbumActivity.class, new Intent(app(), MyAlbumActivity.class));
        tapRow(albums, 0);
        final AlbumActivity album = next(albums, AlbumActivity.class);
        // For the author the screen shows shareInfo, where another viewer waited for userInfo
        // above.
        waitFor(() -> album.findViewById(R.id.shareInfo).isShown());
        assertEquals("66%", ((TextView) album.findViewById(R.id.scoreTv)).getText().toString());
        assertTrue(((ImageView) album.findViewById(R.id.previewImageView)).getDrawable() != null);
        click(album, R.id.shareBtn);
        final ShareActivity share = next(album, ShareActivity.class);
        waitFor(() -> share.findViewById(R.id.snsView).isShown());
        // The album is not yet published, so the share screen offers its publish button.
        assertTrue(share.findViewById(R.id.publishBtn).isShown());
    }

    // a published album, opened from my albums, goes to the share screen, where its icon switch is saved
    @Test
    public void publishedAlbumIconSwitch() throws Exception {
        register();
        saveAlbum("101", 60);
        final MyAlbumActivity albums = start(MyAlbumActivity.class, new Intent(app(), MyAlbumActivity.class));
        publish(albums, 0);
        // Tab 1 lists the published albums from the server, so its row is awaited rather than read
        // at once.
        tab(albums, 1);
        waitFor(() -> rows(albums) == 1);
        tapRow(albums, 0);
        final AlbumActivity album = next(albums, AlbumActivity.class);
        waitFor(() -> album.findViewById(R.id.shareInfo).isShown());
        click(album, R.id.shareBtn);
        final ShareActivity share = next(album, ShareActivity.class);
        waitFor(() -> share.findViewById(R.id.snsView).isShown());
        // A published album shows the icon switch on and no publish button; turning the switch off
        // is confirmed by the toast below.
        assertTrue(((CompoundButton) share.findViewById(R.id.mCompBtn)).isChecked());
        assertEquals(View.GONE, share.findViewById(R.id.publishBtn).getVisibility());
        click(share, R.id.mCompBtn);
        waitToast("已隐藏脸型图标");
    }
}
