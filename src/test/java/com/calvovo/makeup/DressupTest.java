/*
 * Drives DressupActivity through its main flows with the makeup test helpers: free, paid and
 * sign-in items from the server, saving to the album, and dress-ups on the user's own photo.
 * inFlow tells an item opened for editing, and lockText reads the lock message only while the lock
 * tip shows. touch builds MotionEvents for one or more fingers at window points, dispatches them
 * through the activity and idles so the screen reacts. The face tests work out the icon's expected
 * placement from its margins and width, and read pixels from saved pictures.
 */
package com.calvovo.makeup;

import static com.calvovo.makeup.MakeupApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvovo.AppTestRunner;
import com.calvovo.R;
import com.calvovo.activity.DressupActivity;
import com.calvovo.activity.LoginActivity;
import com.calvovo.activity.ShareActivity;
import com.calvovo.model.AlbumDao;
import com.calvovo.model.StorageSetup;
import com.calvovo.util.AppUtil;
import com.calvovo.util.BitmapUtil;
import com.calvovo.view.IconRotateView;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode gives decoded and drawn bitmaps real pixels, which the face and save checks
 * read.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DressupTest {
    /**
     * True only while both the tab bar and the save button are shown up the view tree, which is
     * how these tests tell that an item has opened for editing.
     */
    static boolean inFlow(DressupActivity d) {
        return d.findViewById(R.id.tabBar).isShown() && d.findViewById(R.id.saveBtn).isShown();
    }

    /**
     * Gives an empty string while the lock tip is hidden, so contains checks on it fail instead of
     * throwing.
     */
    static String lockText(DressupActivity d) {
        return d.findViewById(R.id.lockTip).isShown() ? ((TextView) d.findViewById(R.id.lockMessage)).getText().toString() : "";
    }

    // a touch of one finger or more, at window points x0, y0, x1, y1 ..., as the screen sends it
    static void touch(DressupActivity d, int action, float... xy) {
        // Values are taken in pairs: pointer i has id i and sits at xy[2i], xy[2i+1]; an odd
        // trailing value is dropped by the integer division.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        // The down time and event time are the same instant; after the coordinates come meta state
        // 0, button state 0, x and y precision 1, device 0, edge flags 0, source 0 and flags 0.
        long t = SystemClock.uptimeMillis();
        d.dispatchTouchEvent(MotionEvent.obtain(t, t, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // The idle lets the screen's touch handling, and any layout it posts, finish before the
        // next event.
        idle(100);
    }

    // E1: a free item opens with the default face icon placed so that its pupils sit on the slot's eyes
    @Test
    public void freeItemPutsTheFaceInItsSlot() throws Exception {
        // Item 101 needs no purchase or sign-in, so it reaches the flow at once.
        login();
        final DressupActivity d = dressup("101");
        waitFor(() -> inFlow(d));
        assertNotNull(((ImageView) d.findViewById(R.id.iconImageView)).getDrawable());
        assertNotNull(((ImageView) d.findViewById(R.id.maskImageView)).getDrawable());
        assertTrue(d.findViewById(R.id.requestPsBtn).isShown());
        // The face icon is placed by its layout margins and width inside the face area.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) d.findViewById(R.id.iconImageView).getLayoutParams();
        // s scales the icon's 640-px source width to its shown width, and k scales the item
        // picture's 640-px height to the screen height.
        float s = p.width / 640f, k = AppUtil.getScreenHeight(d) / 640f;
        // item 101: a 480x640 picture, eyes at (240,250), 72 px apart; the default icon's pupils: (258,319) and (382,320)
        assertEquals(AppUtil.getScreenWidth(d) / 2f, p.leftMargin + 320 * s, 2);
        // The pupils' mean height (319+320)/2 = 319.5, scaled by s, must meet the eyes' height of
        // 250 scaled by k.
        assertEquals(250 * k, p.topMargin + 319.5f * s, 2);
        // The pupils are 382−258 = 124 px apart in the icon and must span the eyes' 72 px on
        // screen, so s must equal 72k/124.
        assertEquals(72 * k, 124 * s, 2);
    }

    // E1: a paid item stays locked while the purchase is unpaid, and opens once the user has paid
    @Test
    public void paidItemStaysLockedUntilPaid() throws Exception {
        // Item 104 is paid, so the lock message first offers the purchase.
        String uid = login();
        final DressupActivity d = dressup("104");
        waitFor(() -> lockText(d).contains("购买"));
        click(d, R.id.lockConfirm);
        // confirm answers the purchase dialog; the server still has this user unpaid, so the lock
        // turns to the unfinished-payment message and hides its confirm button.
        confirm();
        waitFor(() -> lockText(d).contains("支付未完成"));
        assertFalse(d.findViewById(R.id.lockConfirm).isShown());
        waitFor(() -> !d.findViewById(R.id.loadImageView).isShown());
        // Once loading ends, the item must still be outside the flow.
        assertFalse(inFlow(d));

        // setPaid marks this uid as paid on the server, and a new screen for the same item must
        // then pass the purchase step into the flow.
        server.ApiServer.setPaid(uid, true);
        final DressupActivity again = dressup("104");
        waitFor(() -> lockText(again).contains("购买"));
        click(again, R.id.lockConfirm);
        confirm();
        waitFor(() -> inFlow(again));
        assertFalse(again.findViewById(R.id.lockTip).isShown());
    }

    // E1: an item for signed-in users asks a guest to sign in, and opens after LoginActivity's result
    @Test
    public void loginItemOpensAfterSigningIn() throws Exception {
        // No login comes first, so item 103 shows its sign-in button.
        final DressupActivity d = dressup("103");
        waitFor(() -> d.findViewById(R.id.lockLogin).isShown());
        click(d, R.id.lockLogin);
        Intent started = shadowOf(d).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        login();
        // receiveResult delivers result code 1 with a userInfo extra to the pending request, as a
        // successful LoginActivity would; the login just before makes the server agree.
        shadowOf(d).receiveResult(started, 1, new Intent().putExtra("userInfo", "{}"));
        waitFor(() -> inFlow(d));
    }

    // E10: saving keeps the album with its score, logs it to the server and opens the share screen
    @Test
    public void saveKeepsTheAlbumAndOpensShare() throws Exception {
        login();
        // Item 102 opens straight into the flow for a logged-in user.
        final DressupActivity d = dressup("102");
        waitFor(() -> inFlow(d));
        click(d, R.id.saveBtn);
        waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        Intent share = shadowOf(d).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // file_name is the saved album's tag, and the makeup extra must parse as JSON.
        String tag = share.getStringExtra("file_name");
        new JSONObject(share.getStringExtra("makeup"));
        AlbumDao dao = new AlbumDao();
        dao.openDatabase();
        // The first row that queryAlbums(1) returns must be this save, matched by file name, item
        // and score.
        Map row = (Map) dao.queryAlbums(1).get(0);
        dao.close();
        assertEquals(tag, row.get("file_name"));
        assertEquals("102", row.get("item_id"));
        assertEquals(share.getStringExtra("score"), String.valueOf(row.get("score")));
        // Each save writes four files named after the tag: the picture, its thumbnail, the mask
        // and the icon.
        for (String f : new String[] { ".jpg", "_thumb.jpg", "_mask.png", "_icon.png" }) {
            assertTrue(f, new File(StorageSetup.getAlbumsPath() + "/" + tag + f).exists());
        }
        // logged turns true if any server record is an album_log carrying this tag.
        boolean logged = false;
        for (Map<String, String> l : serverLogs()) {
            logged |= "album_log".equals(l.get("kind")) && tag.equals(l.get("file_name"));
        }
        assertTrue(logged);
    }

    // E2: a dress-up on the user's own photo is submitted and becomes a resource
    @Test
    public void ownPhotoIsSubmittedAsAResource() throws Exception {
        String uid = login();
        // Storage is set up first so that the tmp folder exists for the photo written into it.
        StorageSetup.initStorage(app());
        // The own-photo flow reads its photo from tmp_res.jpg under the tmp path, and FACE
        // supplies the picture.
        BitmapUtil.saveBitmap(BitmapFactory.decodeFile(FACE), StorageSetup.getTmpPath() + "/tmp_res.jpg");
        final DressupActivity d = start(DressupActivity.class, new Intent(app(), DressupActivity.class).putExtra("isFromUser", true));
        waitFor(() -> inFlow(d));
        // No retouch request is offered on one's own photo.
        assertFalse(d.findViewById(R.id.requestPsBtn).isShown());
        click(d, R.id.saveBtn);
        waitFor(() -> toast() != null && toast().contains("编号"));
        // The toast gives the new resource's number after 编号; the regex keeps those digits, and
        // resource_info for that number must name this uid.
        String id = toast().replaceAll(".*编号(\\d+).*", "$1");
        JSONObject r = api("resource_info", "item_id", id).getJSONObject("resource");
        assertEquals(uid, r.getString("uid"));
        boolean logged = false;
        for (Map<String, String> l : serverLogs()) {
            // An own-photo save is logged with file_name diy.
            logged |= "album_log".equals(l.get("kind")) && "diy".equals(l.get("file_name")) && uid.equals(l.get("uid"));
        }
        assertTrue(logged);
    }

    // E2: on one's own photo the scale tab's drag moves the face and a pinch sizes it, the ring showing while it is
    // touched; the save has the face where it was put, and 复位 puts it back
    @Test
    public void ownPhotoFaceIsMovedAndSized() throws Exception {
        login();
        StorageSetup.initStorage(app());
        BitmapUtil.saveBitmap(BitmapFactory.decodeFile(FACE), StorageSetup.getTmpPath() + "/tmp_res.jpg");
        final DressupActivity d = start(DressupActivity.class, new Intent(app(), DressupActivity.class).putExtra("isFromUser", true));
        waitFor(() -> inFlow(d));
        // Child 1 of the flow bar is the adjust tab, under which touches on the face drag and
        // pinch it.
        click(((ViewGroup) d.findViewById(R.id.flowView)).getChildAt(1)); // 调整
        waitFor(() -> !d.findViewById(R.id.loadImageView).isShown());
        View face = d.findViewById(R.id.iconImageView);
        IconRotateView ring = (IconRotateView) d.findViewById(R.id.iconRotateView);
        RelativeLayout.LayoutParams first = (RelativeLayout.LayoutParams) face.getLayoutParams();
        int[] at = new int[2];
        d.findViewById(R.id.faceView).getLocationInWindow(at);
        // x and y are the face's centre in window coordinates: the face area's window offset plus
        // the icon's margins and half its size.
        float x = at[0] + first.leftMargin + first.width / 2f, y = at[1] + first.topMargin + first.height / 2f;
        touch(d, MotionEvent.ACTION_DOWN, x, y);
        // The drag moves 40 px right and 80 px up, and the ring must be active only while a finger
        // is down.
        touch(d, MotionEvent.ACTION_MOVE, x + 40, y - 80);
        assertTrue(ring.active);
        touch(d, MotionEvent.ACTION_UP, x + 40, y - 80);
        assertFalse(ring.active);
        // two fingers 120 px apart on the face pinch to 40
        touch(d, MotionEvent.ACTION_DOWN, x - 20, y - 80);
        // The second finger's down carries pointer index 1 in the action's index bits. The fingers
        // go from x−20 and x+100 (120 apart) to x+20 and x+60 (40 apart), so the width falls to a
        // third while their midpoint stays at x+40.
        touch(d, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 20, y - 80, x + 100, y - 80);
        touch(d, MotionEvent.ACTION_MOVE, x + 20, y - 80, x + 60, y - 80);
        touch(d, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x + 20, y - 80, x + 60, y - 80);
        touch(d, MotionEvent.ACTION_UP, x + 20, y - 80);
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) face.getLayoutParams();
        // The width must be a third of the first, and the centre must stay at the dragged +40, −80
        // offset, each within 3 px.
        assertEquals(first.width / 3f, p.width, 3);
        assertEquals(first.leftMargin + first.width / 2f + 40, p.leftMargin + p.width / 2f, 3);
        assertEquals(first.topMargin + first.height / 2f - 80, p.topMargin + p.height / 2f, 3);

        click(d, R.id.saveBtn);
        waitFor(() -> toast() != null && toast().contains("编号"));
        // the saved picture: the photo at the screen's height, the screen's picture centred on it
        Bitmap saved = BitmapFactory.decodeFile(StorageSetup.getTmpPath() + "/tmp.jpg"), icon = ((BitmapDrawable) ((ImageView) face).getDrawable()).getBitmap();
        // The saved picture is wider than the screen, with the screen's view centred in it, so a
        // window x maps to ox plus x minus the face area's offset; skin is the icon's centre
        // colour.
        int ox = (saved.getWidth() - AppUtil.getScreenWidth(d)) / 2, skin = icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
        // As far measures, the old centre must now differ from the face colour by over 100 and the
        // new centre must match it within 20.
        assertTrue(far(saved.getPixel(ox + (int) x - at[0], (int) y - at[1]), skin) > 100);
        assertTrue(far(saved.getPixel(ox + (int) x - at[0] + 40, (int) y - at[1] - 80), skin) < 20);
        // 复位 must bring back the first margins and width once the idle lets its change apply.
        click(d, R.id.scaleHelpBtn);
        idle(400);
        p = (RelativeLayout.LayoutParams) face.getLayoutParams();
        assertEquals(first.leftMargin, p.leftMargin);
        assertEquals(first.topMargin, p.topMargin);
        assertEquals(first.width, p.width);
    }
}
