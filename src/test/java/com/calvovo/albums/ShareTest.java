package com.calvovo.albums;

import static com.calvovo.albums.AlbumsApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        assertEquals(View.GONE, share.findViewById(R.id.publishBtn).getVisibility());
        AlbumDao dao = new AlbumDao();
        dao.openDatabase();
        assertTrue(dao.isPublicAlbum(tag));
        dao.close();

        click(share, R.id.snsBtn1);
        waitToast("分享成功");

        File[] before = new File(AppUtil.getExportDir()).listFiles();
        click(share, R.id.exportBtn);
        assertEquals("已成功导出到相册Download目录", toast());
        File[] after = new File(AppUtil.getExportDir()).listFiles();
        assertEquals(before.length + 1, after.length);
        File exported = after[0];
        for (File f : after) {
            exported = f.lastModified() >= exported.lastModified() ? f : exported;
        }
        // the badge sits in the top-left corner of what is exported, also after publishing
        Bitmap out = BitmapFactory.decodeFile(exported.getPath());
        assertEquals(480, out.getWidth());
        int badge = out.getPixel(10 + out.getWidth() / 10, 10 + out.getWidth() / 20);
        assertTrue(Color.red(badge) > 200 && Color.blue(badge) < 100);
        // and the face icon saved with the album in the bottom-right one
        assertTrue(Color.green(out.getPixel(475, 635)) > 200 && Color.red(out.getPixel(475, 635)) < 100);
    }
}
