/*
 * Extends TestApp with helpers for the album screens. They find the screen another one started and
 * launch it by hand, click only visible and enabled views, read and tap list rows past headers,
 * and switch category tabs. They also register fresh users, publish through the share screen, and
 * write an album to the database and the albums folder as the dress-up screen does. Robolectric
 * records started activities without running them, so next and started take the intent and leave
 * the launch to the test.
 */
package com.calvovo.albums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calvovo.R;
import com.calvovo.TestApp;
import com.calvovo.activity.LoginActivity;
import com.calvovo.activity.MyAlbumActivity;
import com.calvovo.activity.ShareActivity;
import com.calvovo.model.AlbumDao;
import com.calvovo.model.StorageSetup;
import com.calvovo.util.AppUtil;
import com.calvovo.util.BitmapUtil;

/** Drives the album, photo and retouch screens as a user does, against the server replacement. */
final class AlbumsApp extends TestApp {
    private AlbumsApp() {
    }

    // the screen the given one started last, started as the system would
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Removes the most recently started intent; the class assertion catches a screen that
        // started something else.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    // waits for the given screen to be started (the last started comes first), and takes its intent
    static Intent started(final Activity from, final Class<?> type) throws Exception {
        // Peeks without consuming until the right class is on top, then takes it; if another class
        // stays on top, waitFor times out.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null
                && type.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
        return shadowOf(from).getNextStartedActivity();
    }

    static void waitToast(final String text) throws Exception {
        waitFor(() -> text.equals(toast()));
    }

    static void click(View view) {
        // Fails on a hidden or disabled view; the idle(0) below runs whatever the click posted.
        assertTrue(view.getVisibility() == View.VISIBLE && view.isEnabled());
        // a switch has no click listener of its own: it reports the change to its check listener
        assertTrue(view.performClick() || view instanceof android.widget.CompoundButton);
        idle(0);
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    // row i of a list screen's list, built by its own adapter (headers skipped)
    static View row(Activity activity, int i) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        // Builds a fresh row from the adapter with no view to reuse, so it works whether or not
        // the list has been laid out; clicks on its buttons run the listeners the adapter set on
        // that copy.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    static int rows(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        // Counts only data rows: an adapter of 4 entries with one header and one footer gives 2.
        return adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static void tapRow(Activity activity, int i) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        int position = list.getHeaderViewsCount() + i;
        // The position counts headers, as a real tap would report it, and the same number is
        // passed as the id.
        list.performItemClick(row(activity, i), position, position);
        idle(0);
    }

    static void tab(Activity activity, int i) {
        // Each tab is a child of catNavbar and the click goes to its name view, so tab 0 is the
        // first child.
        click(((LinearLayout) activity.findViewById(R.id.catNavbar)).getChildAt(i).findViewById(R.id.name));
    }

    // a new user, registered through the login and register screens, is logged in afterwards
    static void register() throws Exception {
        // Sets up the app's storage before any screen or saveAlbum uses it.
        StorageSetup.initStorage(app());
        register(start(LoginActivity.class, new Intent(app(), LoginActivity.class)));
    }

    // registers from the given login screen, which then finishes with its result
    static void register(final LoginActivity login) throws Exception {
        waitFor(() -> login.findViewById(R.id.snsBtn1).isShown());
        // A fresh name for each call makes clashes unlikely with users the shared server already
        // holds.
        String name = unique("a");
        // false takes the path with no avatar.
        register(login, openRegister(login), name, "相册" + name, "secret1", false);
    }

    // publishes row i of my albums through its publish button and the share screen
    static ShareActivity publish(MyAlbumActivity albums, int i) throws Exception {
        click(row(albums, i).findViewById(R.id.publishBtn));
        // The publish button starts the share screen for a result, and the test starts it from
        // that intent.
        Intent intent = shadowOf(albums).getNextStartedActivityForResult().intent;
        final ShareActivity share = start(ShareActivity.class, intent);
        // Waits for the SNS row and its first button before tapping publish.
        waitFor(() -> share.findViewById(R.id.snsView).isShown() && share.findViewById(R.id.snsBtn1).isShown());
        click(share, R.id.publishBtn);
        waitToast("发布成功");
        // Returned still open, so a caller can finish it and hand its result back.
        return share;
    }

    static Bitmap picture(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // A white circle of radius w/4 in the middle, e.g. radius 120 on 480x640, so the picture
        // is not one flat color.
        canvas.drawCircle(w / 2f, h / 2f, w / 4f, paint);
        return bitmap;
    }

    // an album as the dress-up screen saves it: its row and its four files
    static String saveAlbum(String itemId, int score) {
        // The tag names both the database row and its four files: tag.jpg, tag_thumb.jpg,
        // tag_mask.png and tag_icon.png under the albums path.
        String tag = AppUtil.newFileName();
        Bitmap big = picture(480, 640, Color.BLUE);
        AlbumDao dao = new AlbumDao();
        assertTrue(dao.openDatabase());
        // The score also goes in as a one-element JSON array, so 80 gives "[80]"; 240 by 320
        // matches the thumbnail written below.
        dao.insertAlbum(tag, itemId, "{}", score, "[" + score + "]", 240, 320);
        dao.close();
        String dir = StorageSetup.getAlbumsPath() + "/" + tag;
        BitmapUtil.saveBitmap(big, dir + ".jpg");
        BitmapUtil.saveBitmap(Bitmap.createScaledBitmap(big, 240, 320, true), dir + "_thumb.jpg");
        BitmapUtil.saveBitmap(picture(480, 640, Color.BLACK), dir + "_mask.png");
        BitmapUtil.saveBitmap(picture(100, 100, Color.GREEN), dir + "_icon.png");
        return tag;
    }
}
