/*
 * Drives one user's photo screen end to end: it starts empty, gets a photo picked from the
 * gallery, publishes it, finds it on the published tab, opens and saves it in the photo viewer,
 * and deletes it from both tabs. Each block works on the state the previous one left, so the steps
 * cannot be reordered or run alone.
 */
package com.calvovo.albums;

import static com.calvovo.albums.AlbumsApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.calvovo.AppTestRunner;
import com.calvovo.R;
import com.calvovo.activity.MyPhotoActivity;
import com.calvovo.activity.ViewPhotoActivity;
import com.calvovo.util.AppUtil;
import com.calvovo.util.BitmapUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class MyPhotoTest {
    // D4, D5: add a photo from the gallery, publish it, view and save it, delete it
    @Test
    public void addPublishViewAndDeletePhotos() throws Exception {
        register();
        final MyPhotoActivity photos = start(MyPhotoActivity.class, new Intent(app(), MyPhotoActivity.class));
        assertTrue(photos.findViewById(R.id.noneTip).isShown());
        click(photos, R.id.createBtn);
        // Item 1 of the create dialog is the gallery choice; the next lines check that it started
        // an ACTION_PICK for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(photos).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(app().getCacheDir(), "picked.jpg");
        BitmapUtil.saveBitmap(picture(1280, 960, Color.RED), picked.getPath());
        // The picked 1280×960 red JPEG comes back as a file Uri in the result's data, the shape a
        // gallery reply has, and the screen must then list exactly one photo.
        shadowOf(photos).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(1, rows(photos));

        click(row(photos, 0).findViewById(R.id.publishBtn));
        waitToast("发布成功");
        // After publishing, the button must be INVISIBLE, not GONE, so the exact constant is
        // compared.
        assertEquals(View.INVISIBLE, row(photos, 0).findViewById(R.id.publishBtn).getVisibility());

        // Tab 1 lists published photos and loads them asynchronously, hence the wait before
        // touching the row.
        tab(photos, 1);
        waitFor(() -> rows(photos) == 1);
        tapRow(photos, 0);
        final ViewPhotoActivity viewer = next(photos, ViewPhotoActivity.class);
        final ImageView image = (ImageView) viewer.getWindow().getDecorView().findViewWithTag("img");
        waitFor(() -> image.getDrawable() != null);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.feedbackBtn).getVisibility());
        assertEquals("1/1", ((android.widget.TextView) viewer.findViewById(R.id.pageLabel)).getText().toString());
        // Counting before and after makes the check hold whatever the save folder already holds;
        // list() gives null if the folder does not exist, so it must exist here.
        int saved = new File(AppUtil.getSaveDir()).list().length;
        click(viewer, R.id.saveBtn);
        assertEquals("已成功导出到相册Download目录", toast());
        assertEquals(saved + 1, new File(AppUtil.getSaveDir()).list().length);

        // The row is deleted from the published tab first and then from the local tab 0; removal
        // on the local tab is expected at once, with no wait.
        click(row(photos, 0).findViewById(R.id.delBtn));
        confirm();
        waitFor(() -> rows(photos) == 0);
        tab(photos, 0);
        click(row(photos, 0).findViewById(R.id.delBtn));
        confirm();
        assertEquals(0, rows(photos));
    }
}
