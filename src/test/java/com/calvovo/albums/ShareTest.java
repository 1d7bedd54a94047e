/*
 * Tests the share screen of a saved album. The first test publishes album item 101 with score 88
 * from the album list, checks the local database marks it public, shares it, and exports it twice,
 * reading pixels of the exported JPEG first with the score badge and face icon on and then with
 * both switched off. export() is the shared step that returns the newest exported file as a
 * bitmap. The second test opens the screen the way the dress-up save does, once with the album's
 * picture present and once after deleting it.
 */
package com.calvovo.albums;

import static com.calvovo.albums.AlbumsApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import com.calvovo.AppTestRunner;
import com.calvovo.R;
import com.calvovo.activity.MyAlbumActivity;
import com.calvovo.activity.ShareActivity;
import com.calvovo.model.AlbumDao;
import com.calvovo.model.StorageSetup;
import com.calvovo.util.AppUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class ShareTest {
    // D2: publish with the score badge, share to a platform, export to the gallery folder
    @Test
    public void publishShareAndExport() throws Exception {
        register();
        String tag = saveAlbum("101", 88);
        MyAlbumActivity albums = start(MyAlbumActivity.class, new Intent(app(), MyAlbumActivity.class));
        final ShareActivity share = publish(albums, 0);
        // Once published, the publish button is GONE, not just hidden.
        assertEquals(View.GONE, share.findViewById(R.id.publishBtn).getVisibility());
        AlbumDao dao = new AlbumDao();
        // The DAO is opened before the query and closed after it.
        dao.openDatabase();
        assertTrue(dao.isPublicAlbum(tag));
        dao.close();

        click(share, R.id.snsBtn1);
        waitToast("分享成功");

        Bitmap out = export(share);
        // The export is 480 wide, which the sample points below are computed for.
        assertEquals(480, out.getWidth());
        // the badge sits in the top-left corner of what is exported, also after publishing
        int badge = out.getPixel(10 + out.getWidth() / 10, 10 + out.getWidth() / 20);
        // The badge is red: high red, low blue.
        assertTrue(Color.red(badge) > 200 && Color.blue(badge) < 100);
        // and the face icon saved with the album in the bottom-right one
        assertTrue(Color.green(out.getPixel(475, 635)) > 200 && Color.red(out.getPixel(475, 635)) < 100);

        // both switched off, the plain picture is exported
        click(share, R.id.mTogBtn);
        // Both toggles are clicked before exporting again, so the next export reflects both
        // changes.
        click(share, R.id.mCompBtn);
        out = export(share);
        int plain = out.getPixel(10 + out.getWidth() / 10, 10 + out.getWidth() / 20);
        // The same point as the badge now shows the picture's own blue.
        assertTrue(Color.blue(plain) > 200 && Color.red(plain) < 100);
        assertTrue(Color.blue(out.getPixel(475, 635)) > 200 && Color.green(out.getPixel(475, 635)) < 100);
    }

    /**
     * Clicks export, checks the success toast and that exactly one file was added, then decodes
     * the newest file by lastModified. listFiles() gives null if the export folder is missing, so
     * the count check needs it to exist.
     */
    static Bitmap export(ShareActivity share) {
        File[] before = new File(AppUtil.getExportDir()).listFiles();
        click(share, R.id.exportBtn);
        assertEquals("已成功导出到相册Download目录", toast());
        File[] after = new File(AppUtil.getExportDir()).listFiles();
        assertEquals(before.length + 1, after.length);
        // Starting from the first entry is valid because the count above proved at least one file
        // exists; with equal timestamps the >= makes the last listed one win.
        File exported = after[0];
        for (File f : after) {
            exported = f.lastModified() >= exported.lastModified() ? f : exported;
        }
        return BitmapFactory.decodeFile(exported.getPath());
    }

    // just saved from the dress-up screen: the share screen also leads to my albums
    @Test
    public void savedAlbumLeadsToMyAlbums() throws Exception {
        // Sets up the storage folders that the picture path below points into; no user is
        // registered for this test.
        StorageSetup.initStorage(app());
        String tag = saveAlbum("101", 75);
        // The extras copy what the dress-up save sends: the big picture is the album file named by
        // tag plus .jpg, and the score is given alone and as a one-element list.
        Intent intent = new Intent(app(), ShareActivity.class).putExtra("isSavePreview", true).putExtra("item_id", "101")
                .putExtra("big", StorageSetup.getAlbumsPath() + "/" + tag + ".jpg").putExtra("makeup", "{}").putExtra("file_name", tag)
                .putExtra("score", "75").putExtra("scores", "[75]");
        final ShareActivity share = start(ShareActivity.class, intent);
        // The share view appears only once the preview has loaded.
        waitFor(() -> share.findViewById(R.id.snsView).isShown());
        click(share, R.id.viewBtn);
        assertEquals(MyAlbumActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());

        // with its picture gone from the phone, the screen opens without a preview
        assertTrue(new File(StorageSetup.getAlbumsPath() + "/" + tag + ".jpg").delete());
        // The same intent is reused, now pointing at a file that no longer exists.
        ShareActivity bare = start(ShareActivity.class, intent);
        // 400 ms gives the screen time to try loading before checking that the share view stays
        // hidden.
        idle(400);
        assertFalse(bare.findViewById(R.id.snsView).isShown());
    }
}
