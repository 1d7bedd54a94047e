package com.calvovo.albums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calvovo.R;
import com.calvovo.activity.LoginActivity;
import com.calvovo.activity.MyAlbumActivity;
import com.calvovo.activity.RegisterActivity;
import com.calvovo.activity.ShareActivity;
import com.calvovo.model.AlbumDao;
import com.calvovo.model.StorageSetup;
import com.calvovo.util.AppUtil;
import com.calvovo.util.BitmapUtil;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Drives the album, photo and retouch screens as a user does, against the server replacement. */
final class AlbumsApp {
    private AlbumsApp() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end;) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    // the screen the given one started last, started as the system would
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    // waits for the given screen to be started (the last started comes first), and takes its intent
    static Intent started(final Activity from, final Class<?> type) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null
                && type.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
        return shadowOf(from).getNextStartedActivity();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitToast(final String text) throws Exception {
        waitFor(() -> text.equals(toast()));
    }

    static void click(View view) {
        assertTrue(view.getVisibility() == View.VISIBLE && view.isEnabled());
        // a switch has no click listener of its own: it reports the change to its check listener
        assertTrue(view.performClick() || view instanceof android.widget.CompoundButton);
        idle(0);
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    // row i of a list screen's list, built by its own adapter (headers skipped)
    static View row(Activity activity, int i) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    static int rows(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        return adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static void tapRow(Activity activity, int i) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        int position = list.getHeaderViewsCount() + i;
        list.performItemClick(row(activity, i), position, position);
        idle(0);
    }

    static void tab(Activity activity, int i) {
        click(((LinearLayout) activity.findViewById(R.id.catNavbar)).getChildAt(i).findViewById(R.id.name));
    }

    // a new user, registered through the login and register screens, is logged in afterwards
    static void register() throws Exception {
        StorageSetup.initStorage(app());
        register(start(LoginActivity.class, new Intent(app(), LoginActivity.class)));
    }

    // registers from the given login screen, which then finishes with its result
    static void register(final LoginActivity login) throws Exception {
        waitFor(() -> login.findViewById(R.id.snsBtn1).isShown());
        click(login, R.id.regBtn);
        final RegisterActivity reg = start(RegisterActivity.class, shadowOf(login).getNextStartedActivityForResult().intent);
        String name = "a" + Long.toString(System.nanoTime() % 100000000L, 36);
        ((EditText) reg.findViewById(R.id.userName)).setText(name);
        ((EditText) reg.findViewById(R.id.nickname)).setText("相册" + name);
        ((EditText) reg.findViewById(R.id.password)).setText("secret1");
        ((EditText) reg.findViewById(R.id.confirmPassword)).setText("secret1");
        click(reg, R.id.regBtn);
        confirm();
        waitFor(() -> reg.isFinishing());
        shadowOf(login).receiveResult(new Intent(login, RegisterActivity.class), 1, shadowOf(reg).getResultIntent());
        assertEquals("YES", AppUtil.getPreference(app(), "logined"));
    }

    // publishes row i of my albums through its publish button and the share screen
    static ShareActivity publish(MyAlbumActivity albums, int i) throws Exception {
        click(row(albums, i).findViewById(R.id.publishBtn));
        Intent intent = shadowOf(albums).getNextStartedActivityForResult().intent;
        final ShareActivity share = start(ShareActivity.class, intent);
        waitFor(() -> share.findViewById(R.id.snsView).isShown() && share.findViewById(R.id.snsBtn1).isShown());
        click(share, R.id.publishBtn);
        waitToast("发布成功");
        return share;
    }

    static Bitmap picture(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawCircle(w / 2f, h / 2f, w / 4f, paint);
        return bitmap;
    }

    // an album as the dress-up screen saves it: its row and its four files
    static String saveAlbum(String itemId, int score) {
        String tag = AppUtil.newFileName();
        Bitmap big = picture(480, 640, Color.BLUE);
        AlbumDao dao = new AlbumDao();
        assertTrue(dao.openDatabase());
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
