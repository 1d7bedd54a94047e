package com.calvovo.albums;

import static com.calvovo.albums.AlbumsApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
        register();
        saveAlbum("105", 77);
        publish(start(MyAlbumActivity.class, new Intent(app(), MyAlbumActivity.class)), 0);
        String author = AppUtil.getPreference(app(), "uid");
        String nickname = AppUtil.getPreference(app(), "nickname");

        register();
        final SpaceActivity space = start(SpaceActivity.class, new Intent(app(), SpaceActivity.class).putExtra("uid", author).putExtra("nickname", nickname));
        waitFor(() -> rows(space) == 1);
        tapRow(space, 0);
        final AlbumActivity album = next(space, AlbumActivity.class);
        waitFor(() -> album.findViewById(R.id.userInfo).isShown() && ((ImageView) album.findViewById(R.id.previewImageView)).getDrawable() != null);
        assertEquals("77%", ((TextView) album.findViewById(R.id.scoreTv)).getText().toString());
        assertEquals(nickname, ((TextView) album.findViewById(R.id.nickname)).getText().toString());
        final TextView like = (TextView) album.findViewById(R.id.like);
        assertEquals("变0", like.getText().toString());

        click(like);
        waitFor(() -> "变1".contentEquals(like.getText()));
        assertEquals("变美+1", toast());
        click(like);
        waitToast("你已经变过了");
        assertEquals("变1", like.getText().toString());

        click(album, R.id.useBtn);
        waitFor(() -> shadowOf(album).peekNextStartedActivity() != null);
        Intent dressup = shadowOf(album).getNextStartedActivity();
        assertEquals(DressupActivity.class.getName(), dressup.getComponent().getClassName());
        assertEquals("105", ((Map) ((List) dressup.getSerializableExtra("showItem")).get(0)).get("item_id"));
    }

    // the album's own author opens it from my albums and goes on to share it
    @Test
    public void ownAlbumOpensTheShareScreen() throws Exception {
        register();
        saveAlbum("101", 66);
        MyAlbumActivity albums = start(MyAlbumActivity.class, new Intent(app(), MyAlbumActivity.class));
        tapRow(albums, 0);
        final AlbumActivity album = next(albums, AlbumActivity.class);
        waitFor(() -> album.findViewById(R.id.shareInfo).isShown());
        assertEquals("66%", ((TextView) album.findViewById(R.id.scoreTv)).getText().toString());
        assertTrue(((ImageView) album.findViewById(R.id.previewImageView)).getDrawable() != null);
        click(album, R.id.shareBtn);
        final ShareActivity share = next(album, ShareActivity.class);
        waitFor(() -> share.findViewById(R.id.snsView).isShown());
        assertTrue(share.findViewById(R.id.publishBtn).isShown());
    }
}
