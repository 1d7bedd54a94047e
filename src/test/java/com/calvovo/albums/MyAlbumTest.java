/*
 * Tests the my albums screen. Local albums are listed newest first; one is published and then
 * deleted from the published tab, and the other is deleted locally along with its file and row.
 * Select mode returns the picture to its caller. After logout the published tab asks for a login
 * and then shows only the new user's albums.
 */
package com.calvovo.albums;

import static com.calvovo.albums.AlbumsApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calvovo.AppTestRunner;
import com.calvovo.R;
import com.calvovo.activity.LoginActivity;
import com.calvovo.activity.MyAlbumActivity;
import com.calvovo.activity.SettingActivity;
import com.calvovo.activity.ShareActivity;
import com.calvovo.model.AlbumDao;
import com.calvovo.model.StorageSetup;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class MyAlbumTest {
    // D1: local albums newest first, published ones from the server, delete both kinds
    @Test
    public void browsePublishAndDeleteAlbums() throws Exception {
        register();
        // The older album's tag is kept to check that its picture file is gone after the delete.
        String older = saveAlbum("101", 80);
        saveAlbum("102", 90);
        final MyAlbumActivity albums = start(MyAlbumActivity.class, new Intent(app(), MyAlbumActivity.class));
        assertEquals(2, rows(albums));
        // Row 0 is the album saved second, with score 90.
        assertEquals("回头率90%", ((TextView) row(albums, 0).findViewById(R.id.score)).getText().toString());

        ShareActivity share = publish(albums, 0);
        click(share, R.id.backBtn);
        // The share screen's result is handed back by hand, as the system would after it finishes,
        // so the list shows row 0 as published.
        shadowOf(albums).receiveResult(share.getIntent(), shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        assertEquals(View.GONE, row(albums, 0).findViewById(R.id.publishBtn).getVisibility());
        assertEquals(View.VISIBLE, row(albums, 1).findViewById(R.id.publishBtn).getVisibility());

        tab(albums, 1);
        // The published tab loads from the server, so its one row is awaited.
        waitFor(() -> rows(albums) == 1);
        assertEquals("变0", ((TextView) row(albums, 0).findViewById(R.id.like)).getText().toString());
        click(row(albums, 0).findViewById(R.id.delBtn));
        confirm();
        // After the delete is confirmed, the server's answer shows the toast and removes the row.
        waitFor(() -> "删除成功".equals(toast()) && rows(albums) == 0);

        tab(albums, 0);
        // Back on the local tab both albums are still listed, so deleting the published copy left
        // the local ones alone.
        assertEquals(2, rows(albums));
        // Rows are newest first, so row 1 is the older album.
        click(row(albums, 1).findViewById(R.id.delBtn));
        confirm();
        assertEquals(1, rows(albums));
        // The local delete completes within the confirm's handling: the file and the database row
        // are gone without waiting.
        assertFalse(new File(StorageSetup.getAlbumsPath() + "/" + older + ".jpg").exists());
        AlbumDao dao = new AlbumDao();
        dao.openDatabase();
        assertEquals(1, dao.countAlbums());
        dao.close();
    }

    // select mode: the settings' photo picker gets the album picture back as tmp.jpg
    @Test
    public void selectModeReturnsThePicture() throws Exception {
        StorageSetup.initStorage(app());
        saveAlbum("101", 70);
        // With tag 0 and selphoto 1 the screen opens in select mode, where rows have no delete
        // button.
        Intent intent = new Intent(app(), MyAlbumActivity.class).putExtra("tag", 0).putExtra("selphoto", 1);
        MyAlbumActivity albums = start(MyAlbumActivity.class, intent);
        assertEquals(View.GONE, row(albums, 0).findViewById(R.id.delBtn).getVisibility());
        File tmp = new File(StorageSetup.getTmpPath() + "/tmp.jpg");
        // Deleted first, so the file's presence after the tap shows the screen wrote it.
        tmp.delete();
        tapRow(albums, 0);
        assertTrue(albums.isFinishing());
        // The screen finishes straight from the tap, with result code 1.
        assertEquals(1, shadowOf(albums).getResultCode());
        assertTrue(tmp.exists());
    }

    // logged out, another user logs in from the published tab and sees only their own albums
    @Test
    public void publishedTabFollowsTheUserWhoLogsIn() throws Exception {
        register();
        saveAlbum("101", 80);
        // The first user's album is now on the server and must not appear for the next user.
        publish(start(MyAlbumActivity.class, new Intent(app(), MyAlbumActivity.class)), 0);
        SettingActivity setting = start(SettingActivity.class, new Intent(app(), SettingActivity.class));
        click(setting, R.id.logout);
        // Confirming logout leaves no logged-in user, so the published tab below asks for a login.
        confirm();

        final MyAlbumActivity albums = start(MyAlbumActivity.class, new Intent(app(), MyAlbumActivity.class));
        tab(albums, 1);
        assertEquals("请先登录", toast());
        // The login screen is started for a result; a second user registers there and the result
        // is handed back by hand.
        Intent toLogin = shadowOf(albums).getNextStartedActivityForResult().intent;
        LoginActivity login = start(LoginActivity.class, toLogin);
        register(login);
        shadowOf(albums).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        tab(albums, 1);
        // Waits until the tab has answered with either the empty tip or rows, then expects none,
        // since the new user has published nothing.
        waitFor(() -> albums.findViewById(R.id.noneTip).isShown() || rows(albums) > 0);
        assertEquals(0, rows(albums));
    }
}
