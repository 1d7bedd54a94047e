/*
 * Runs the home tab against the test server, in Robolectric's native graphics mode so bitmaps are
 * really decoded and scaled. The first test fetches the first feed page itself and compares the
 * list with it. It then likes the first row as a fresh user, drags the list down to refresh and
 * checks the new count, loads the next page through the footer, and opens the first row in
 * dress-up. pull() supplies that drag. The second test drives the create dialog through the
 * gallery, the camera and a pick that is not a picture, checking the scaled copy left in the temp
 * folder.
 */
package com.calvovo.main;

import static com.calvovo.main.MainApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvovo.AppTestRunner;
import com.calvovo.R;
import com.calvovo.activity.DressupActivity;
import com.calvovo.activity.MainActivity;
import com.calvovo.model.StorageSetup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** A2: the home feed, its banners, refresh and load more, an item into dress-up, "create" from the gallery. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
    @Test
    public void feedListsTheServersRowsWithBannersAndAnItemOpensDressup() throws Exception {
        // Fetched with an empty uid and login 0, the request a logged-out main screen makes.
        JSONObject feed = api("home_list", "uid", "", "page", "1", "login", "0");
        MainActivity main = openMain();
        View home = tab(main, 0);
        final ListView list = (ListView) home.findViewById(R.id.list);
        // The feed loads asynchronously; only then can its row count be compared with the
        // server's.
        waitFor(() -> rows(list) > 0);
        assertEquals(feed.getJSONArray("data").length(), rows(list));
        assertEquals(View.VISIBLE, home.findViewById(R.id.slideshowView).getVisibility());
        assertTrue(((TextView) list.getChildAt(2).findViewById(R.id.score)).getText().toString().startsWith("回头率"));

        // someone makes the first row up: pulled down, the feed shows the new count
        JSONObject first = feed.getJSONArray("data").getJSONObject(0);
        String[] fan = register(unique("fan"));
        // The like reply carries the count after this like, while the row still shows the old one:
        // with cnt_like 5 the label reads the prefix plus 4.
        String likes = api("like", "uid", fan[0], "item_id", first.getString("item_id"), "album_id", first.getString("album_id")).getString("cnt_like");
        final TextView cnt = (TextView) list.getChildAt(2).findViewById(R.id.cnt);
        assertEquals("变" + (Integer.parseInt(likes) - 1), cnt.getText().toString());
        // A drag from y 0 to 400, long enough to start the list's refresh.
        pull(list, 0, 400);
        waitFor(() -> {
            // while the list refills, its third child may be another view for a moment
            View row = list.getChildAt(2);
            TextView count = row == null ? null : (TextView) row.findViewById(R.id.cnt);
            return count != null && ("变" + likes).equals(count.getText().toString());
        });

        // the footer loads the next page: past the end the server has no more rows and the footer goes
        final View footer = list.findViewById(R.id.xlistview_footer_content);
        // performClick returns true only when a click listener ran, so this also checks the footer
        // is clickable.
        assertTrue(footer.performClick());
        waitFor(() -> footer.getVisibility() == View.GONE);
        // The count is unchanged, so the next page added no rows.
        assertEquals(feed.getJSONArray("data").length(), rows(list));

        // the first row (position 2, after the pull header and the banner header) into dress-up
        list.performItemClick(list.getChildAt(2), 2, 0);
        // peek does not consume the intent, so nextStarted below still gets it.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent dressup = nextStarted();
        assertEquals(DressupActivity.class.getName(), dressup.getComponent().getClassName());
        List<?> showItem = (List<?>) dressup.getSerializableExtra("showItem");
        assertEquals(feed.getJSONArray("data").getJSONObject(0).getString("item_id"), ((Map<?, ?>) showItem.get(0)).get("item_id"));
    }

    // a finger's drag on the list from y0 to y1
    static void pull(View list, float y0, float y1) {
        // One time base for all events: down at t, ten moves 20 ms apart ending at t + 200, up at
        // t + 240; each move goes a tenth of the way, so 0 to 400 lands at 40, 80, … 400, always
        // at x 100.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 100, y1, 0));
    }

    @Test
    public void createTakesAGalleryPhotoScaledTo640IntoDressup() throws Exception {
        MainActivity main = openMain();
        View home = tab(main, 0);
        assertTrue(home.findViewById(R.id.createBtn).performClick());
        // Item 1 of the create dialog is the gallery; item 0, used below, is the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // A 1280×960 coloured photo is written as a JPEG into the cache folder and returned as the
        // pick's file Uri.
        Bitmap photo = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
        new Canvas(photo).drawColor(0xffcc6688);
        File file = new File(app().getCacheDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent dressup = nextStarted();
        assertEquals(DressupActivity.class.getName(), dressup.getComponent().getClassName());
        assertTrue(dressup.getBooleanExtra("isFromUser", false));
        // Scaled to 640 wide with the same 4:3 shape, so 1280×960 becomes 640×480.
        Bitmap saved = BitmapFactory.decodeFile(StorageSetup.getTmpPath() + "/tmp_res.jpg");
        assertEquals(640, saved.getWidth());
        assertEquals(480, saved.getHeight());

        // the camera writes its picture where the app asked
        assertTrue(home.findViewById(R.id.createBtn).performClick());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        IntentForResult shoot = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.intent.getAction());
        // The capture intent names the Uri the picture must be written to; a 960×1280 portrait
        // JPEG is written there as the camera would.
        Uri output = shoot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(960, 1280, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // No result data: the picture is found at the output Uri, not in the reply.
        shadowOf(main).receiveResult(shoot.intent, Activity.RESULT_OK, null);
        assertTrue(nextStarted().getBooleanExtra("isFromUser", false));
        // The portrait picture is also scaled to 640 wide.
        assertEquals(640, BitmapFactory.decodeFile(StorageSetup.getTmpPath() + "/tmp_res.jpg").getWidth());

        // a pick that is no picture goes no further
        assertTrue(home.findViewById(R.id.createBtn).performClick());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        pick = shadowOf(main).getNextStartedActivityForResult();
        // A text file is returned as the pick, so decoding it as a picture fails.
        File notes = new File(app().getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write("no picture".getBytes());
        }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        assertEquals(Intent.ACTION_PICK, nextStarted().getAction()); // the last one started, no dress-up after it
    }
}
