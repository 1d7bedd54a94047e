/*
 * Starts several list and editor activities directly with Robolectric's activity builder, passing
 * the extras each one reads. Each test checks what the screen loads from the API and which intent
 * it starts next. All waiting goes through waitFor, which idles the main looper in 20 ms steps for
 * up to 20 seconds so queued network callbacks and dialogs get to run. List sizes come from
 * rows(), which discounts the XListView's header and footer, so the first real row is at position
 * 1. The editor and photo-picker tests also decode the files the screens write to check their
 * sizes.
 */
package com.calvovo.other;

import static com.calvovo.TestApp.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvovo.AppTestRunner;
import com.calvovo.R;
import com.calvovo.activity.AlbumActivity;
import com.calvovo.activity.EditResourceActivity;
import com.calvovo.activity.MyFavActivity;
import com.calvovo.activity.SearchResourceActivity;
import com.calvovo.activity.SelectResourceActivity;
import com.calvovo.activity.StickerActivity;
import com.calvovo.activity.StillActivity;
import com.calvovo.model.StorageSetup;
import com.calvovo.util.AppUtil;
import com.calvovo.view.XListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The six screens of the other version, each started by the intent it reads, on the server replacement. */
@RunWith(AppTestRunner.class)
public class OtherScreensTest {

    /**
     * Between checks it advances the main looper by 20 ms and sleeps 30 ms of real time, so
     * results posted back from other threads get handled. The condition is tested after each step,
     * and after 20 seconds an AssertionError names what was awaited.
     */
    static void waitFor(String what, Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(30)) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (done.call()) {
                return;
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * Subtracts the two fixed rows the adapter always counts, so an empty list gives 0.
     */
    static int rows(Activity activity) {
        return ((XListView) activity.findViewById(R.id.list)).getAdapter().getCount() - 2; // header and footer
    }

    @Test
    public void stillListOpensTheSearchOfTheTappedStill() throws Exception {
        // setup() takes the activity through create, start and resume so its first load runs;
        // three stills are expected.
        final StillActivity a = Robolectric.buildActivity(StillActivity.class, new Intent()).setup().get();
        waitFor("stills", () -> rows(a) == 3);
        XListView list = (XListView) a.findViewById(R.id.list);
        // Position 1 is the first still after the header, and its keyword, package id and still
        // tag must be forwarded to the search screen.
        list.performItemClick(null, 1, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchResourceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("古风", next.getStringExtra("keyword"));
        assertEquals("1", next.getStringExtra("packageId"));
        assertEquals("still", next.getStringExtra("fromTag"));
    }

    @Test
    public void searchShowsResultsAndCategoriesAndOpensBoth() throws Exception {
        Intent in = new Intent().putExtra("keyword", "古风").putExtra("catname", "古风").putExtra("packageId", "1").putExtra("fromTag", "still");
        final SearchResourceActivity a = Robolectric.buildActivity(SearchResourceActivity.class, in).setup().get();
        waitFor("results", () -> rows(a) == 2);
        LinearLayout nav = (LinearLayout) a.findViewById(R.id.catNavbar);
        // Four category tabs load, and the nav bar container must be visible.
        assertEquals(4, nav.getChildCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.catNavbarView).getVisibility());
        ((XListView) a.findViewById(R.id.list)).performItemClick(null, 1, 0);
        Intent album = shadowOf(a).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        // The album gets the tapped result as a list of maps in showItem, and the first map's
        // title is checked.
        assertEquals("宫廷贵妃", ((Map) ((List) album.getSerializableExtra("showItem")).get(0)).get("title"));
        assertEquals("still", album.getStringExtra("fromTag"));
        // The fourth tab starts a new search for that category, tagged as coming from the search
        // screen.
        nav.getChildAt(3).performClick();
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals("校园", search.getStringExtra("keyword"));
        assertEquals("search_resource", search.getStringExtra("fromTag"));
    }

    @Test
    public void stickerTabsFilterTheListAndATapFetchesTheBigPicture() throws Exception {
        final StickerActivity a = Robolectric.buildActivity(StickerActivity.class, new Intent()).setup().get();
        // Four stickers show before any tab is chosen.
        waitFor("stickers", () -> rows(a) == 4);
        LinearLayout nav = (LinearLayout) a.findViewById(R.id.catNavbar);
        assertEquals(2, nav.getChildCount());
        nav.getChildAt(1).findViewById(R.id.name).performClick();
        // The wait also needs the loading dialog to be closed, so the filtered list is final.
        waitFor("one category", () -> rows(a) == 2 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("节日", ((TextView) nav.getChildAt(1).findViewById(R.id.name)).getText().toString());
        ((XListView) a.findViewById(R.id.list)).performItemClick(null, 1, 0);
        // A sticker tap shows a dialog while its big picture downloads, and the dialog must close
        // once that ends.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor("big picture", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void favouritesListOpensAndDeletes() throws Exception {
        // The nanoTime suffix makes a fresh user each run, so its favourites start empty.
        String name = "fav" + System.nanoTime();
        JSONObject user = api("register", "user_name", name, "nickname", name, "password", "pw", "confirm_password", "pw").getJSONObject("data");
        // Likes item 105 through the API before the screen opens, so exactly one row loads.
        api("like", "uid", user.getString("uid"), "item_id", "105");
        // The screen takes uid and account key from preferences to fetch the list.
        AppUtil.putPreference(RuntimeEnvironment.getApplication(), "uid", user.getString("uid"));
        AppUtil.putPreference(RuntimeEnvironment.getApplication(), "account_key", user.getString("account_key"));
        final MyFavActivity a = Robolectric.buildActivity(MyFavActivity.class, new Intent()).setup().get();
        waitFor("favourites", () -> rows(a) == 1);
        XListView list = (XListView) a.findViewById(R.id.list);
        list.performItemClick(null, 1, 0);
        Intent album = shadowOf(a).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("myFav", album.getStringExtra("fromTag"));
        // Child 1 is taken as the first real row; its delete button asks for confirmation, and the
        // positive button confirms.
        list.getChildAt(1).findViewById(R.id.delBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("deleted", () -> rows(a) == 0 && a.findViewById(R.id.noneTip).getVisibility() == View.VISIBLE);
        // The favourite must also be gone from the API's list.
        assertEquals(0, api("myfav_list", "uid", user.getString("uid"), "account_key", user.getString("account_key")).getJSONArray("data").length());
    }

    @Test
    public void editorAppliesAFilterAndAStickerAndSaves() throws Exception {
        // with no picture (an empty list) the filter tab opens without thumbnails
        EditResourceActivity none = Robolectric.buildActivity(EditResourceActivity.class,
                new Intent().putExtra("showItem", new ArrayList<Map>())).setup().get();
        none.findViewById(R.id.filterBtn).performClick();
        assertEquals(0, ((LinearLayout) none.findViewById(R.id.filterListView)).getChildCount());

        // The item map needs only the big picture's address, which the screen downloads into the
        // resource image view.
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("big", "http://api.service.example/res/r101.png");
        ArrayList<Map> showItem = new ArrayList<Map>();
        showItem.add(item);
        // The cast picks the Serializable overload of putExtra for the list.
        final EditResourceActivity a = Robolectric.buildActivity(EditResourceActivity.class,
                new Intent().putExtra("showItem", (Serializable) showItem)).setup().get();
        final android.widget.ImageView image = (android.widget.ImageView) a.findViewById(R.id.resImageView);
        waitFor("picture", () -> image.getDrawable() instanceof BitmapDrawable);
        final Bitmap source = ((BitmapDrawable) image.getDrawable()).getBitmap();

        a.findViewById(R.id.filterBtn).performClick();
        LinearLayout filters = (LinearLayout) a.findViewById(R.id.filterListView);
        assertEquals(9, filters.getChildCount()); // the original and 8 filters
        filters.getChildAt(1).performClick();
        // Applying a filter replaces the bitmap object, which is what ends the wait.
        waitFor("filter", () -> ((BitmapDrawable) image.getDrawable()).getBitmap() != source);
        Bitmap filtered = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(source.getWidth(), filtered.getWidth());
        int changed = 0;
        // Compares a grid of every 40th pixel, and at least one must differ.
        for (int x = 0; x < source.getWidth(); x += 40) {
            for (int y = 0; y < source.getHeight(); y += 40) {
                changed += source.getPixel(x, y) != filtered.getPixel(x, y) ? 1 : 0;
            }
        }
        assertTrue(changed > 0);

        a.findViewById(R.id.stickerBtn).performClick();
        final LinearLayout stickers = (LinearLayout) a.findViewById(R.id.stickerListView);
        waitFor("stickers", () -> stickers.getChildCount() > 0);
        stickers.getChildAt(0).performClick();
        waitFor("sticker placed", () -> a.findViewById(R.id.stickerImageView).getVisibility() == View.VISIBLE);
        // The chosen sticker's selected marker must show.
        assertEquals(View.VISIBLE, stickers.getChildAt(0).findViewById(R.id.selected).getVisibility());

        a.findViewById(R.id.saveBtn).performClick();
        waitFor("saved", () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(".jpg"));
        // The saved path is taken from the toast's first slash to its end, so the toast text must
        // have no slash before the path.
        String path = ShadowToast.getTextOfLatestToast().substring(ShadowToast.getTextOfLatestToast().indexOf('/'));
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The saved JPEG keeps the filtered picture's size.
        assertEquals(filtered.getWidth(), saved.getWidth());
        assertEquals(filtered.getHeight(), saved.getHeight());
    }

    @Test
    public void pickedPhotoIsSavedSmallerAndTheScreenReturnsOk() throws Exception {
        // Sets the temp path where the screen writes tmp_res.jpg.
        StorageSetup.initStorage(RuntimeEnvironment.getApplication());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SelectResourceActivity a = Robolectric.buildActivity(SelectResourceActivity.class, new Intent()).setup().get();
        a.findViewById(R.id.selectResBtn).performClick();
        // The screen asks for a pick with ACTION_PICK, and the test answers with the file URI as a
        // gallery would.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The screen finishes with RESULT_OK right after the result, with no wait in between.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(StorageSetup.getTmpPath() + "/tmp_res.jpg");
        assertNotNull(saved);
        // The 1280-pixel width is saved as 640.
        assertEquals(640, saved.getWidth());
    }

    @Test
    public void squarePickIsSavedSmallerToo() throws Exception {
        StorageSetup.initStorage(RuntimeEnvironment.getApplication());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "square.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(1280, 1280, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SelectResourceActivity a = Robolectric.buildActivity(SelectResourceActivity.class, new Intent()).setup().get();
        a.findViewById(R.id.selectResBtn).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // A square 1280×1280 pick is also saved 640 wide.
        assertEquals(640, BitmapFactory.decodeFile(StorageSetup.getTmpPath() + "/tmp_res.jpg").getWidth());
    }
}
