/*
 * Tests the two picture viewers that take the same intent shape. pictures() builds that intent,
 * image() finds the tagged image on the flipper's current page, and at() makes a move event at a
 * given x for flings. The first test loads two retouch results, swipes to the second and saves it
 * to the save folder. The second exports a single group picture and checks that a red watermark
 * pixel sits near its bottom-right corner.
 */
package com.calvovo.albums;

import static com.calvovo.albums.AlbumsApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvovo.AppTestRunner;
import com.calvovo.R;
import com.calvovo.activity.ViewGroupImgActivity;
import com.calvovo.activity.ViewPsActivity;
import com.calvovo.model.StorageSetup;
import com.calvovo.util.AppUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class ViewerTest {
    static Intent pictures(Class<?> type, String... names) {
        // ArrayList and HashMap are both Serializable, which putSerializable needs for the list to
        // travel in the bundle.
        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
        for (String name : names) {
            HashMap<String, String> row = new HashMap<String, String>();
            row.put("big", "http://api.service.example/res/" + name + ".png");
            // Every picture gets photo id 0; only its address differs by name.
            row.put("photo_id", "0");
            data.add(row);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        // currentIndex 0 opens the first picture of the list.
        return new Intent(app(), type).putExtra("currentIndex", 0).putExtras(bundle);
    }

    static ImageView image(android.app.Activity activity) {
        android.widget.ViewFlipper flipper = (android.widget.ViewFlipper) activity.findViewById(R.id.viewFlipper);
        // Looked up on the flipper's current child, so after a fling it returns the newly shown
        // page's image.
        return (ImageView) flipper.getCurrentView().findViewWithTag("img");
    }

    static MotionEvent at(float x) {
        // Down time and event time are both now; y is fixed at 100 since only x matters to the
        // swipe.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, 100, 0);
    }

    // D9: the retouch results, swiped to the next one and saved to the gallery folder
    @Test
    public void retouchResultsSwipeAndSave() throws Exception {
        StorageSetup.initStorage(app());
        final ViewPsActivity viewer = start(ViewPsActivity.class, pictures(ViewPsActivity.class, "r101", "r102"));
        waitFor(() -> image(viewer).getDrawable() != null);
        // From x 300 to 100 with x velocity −1000 is a leftward swipe; onFling must report it
        // handled and the page label moves to the second of two.
        assertTrue(viewer.onFling(at(300), at(100), -1000, 0));
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.pageLabel)).getText().toString());
        // The second page loads its own picture, so the wait is repeated before saving.
        waitFor(() -> image(viewer).getDrawable() != null);
        // Counted before and after so earlier files in the save folder do not matter.
        int saved = new File(AppUtil.getSaveDir()).list().length;
        click(viewer, R.id.saveBtn);
        assertEquals("已成功导出到相册Download目录", toast());
        assertEquals(saved + 1, new File(AppUtil.getSaveDir()).list().length);
    }

    // D6: a group picture exported with the watermark in its bottom-right corner
    @Test
    public void groupPictureExportsWithWatermark() throws Exception {
        StorageSetup.initStorage(app());
        final ViewGroupImgActivity viewer = start(ViewGroupImgActivity.class, pictures(ViewGroupImgActivity.class, "r103"));
        waitFor(() -> image(viewer).getDrawable() != null);
        File dir = new File(AppUtil.getExportDir());
        int before = dir.list().length;
        click(viewer, R.id.saveBtn);
        assertEquals("已成功导出到相册Download目录", toast());
        File[] files = dir.listFiles();
        assertEquals(before + 1, files.length);
        // The newest file by lastModified is the one just exported; the count check above
        // guarantees at least one exists.
        File exported = files[0];
        for (File f : files) {
            exported = f.lastModified() >= exported.lastModified() ? f : exported;
        }
        Bitmap out = BitmapFactory.decodeFile(exported.getPath());
        // Measured from the bottom-right with a 10-pixel margin and scaled by width: for a
        // 640-wide picture, x = 640 − 10 − 80 = 550 and y = height − 10 − 30.
        int mark = out.getPixel(out.getWidth() - 10 - out.getWidth() / 8, out.getHeight() - 10 - out.getWidth() * 3 / 64);
        assertTrue(Color.red(mark) > 200 && Color.green(mark) < 80);
    }
}
