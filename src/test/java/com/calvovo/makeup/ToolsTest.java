/*
 * Exercises the dressup screen's makeup, accessory, hair and face tools under Robolectric with
 * native graphics, driving the real activity through taps, drags and seek-bar callbacks. Each
 * screen test starts from open(), which logs in through MakeupApp's static helpers and waits until
 * the loading view is gone. After every step a test polls ready(), because tools run
 * asynchronously and show the loading view while busy. Results are checked in two ways: on the
 * bitmaps the image views hold, by counting opaque or changed pixels in fixed boxes, and on the
 * JSON look that the save button passes to the activity it starts. The last test calls
 * MakeupModel's pixel helpers directly.
 */
package com.calvovo.makeup;

import static com.calvovo.makeup.MakeupApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvovo.AppTestRunner;
import com.calvovo.R;
import com.calvovo.activity.DressupActivity;
import com.calvovo.activity.HairStyleActivity;
import com.calvovo.model.MakeupModel;
import com.calvovo.model.StorageSetup;
import com.calvovo.util.BitmapUtil;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsTest {
    /**
     * Logs in, opens item 101 and waits until the save button shows and the loading view is
     * hidden. Callers rely on the screen being idle here, since a tap that lands while it is busy
     * can be ignored, as the first test shows.
     */
    static DressupActivity open() throws Exception {
        login();
        final DressupActivity d = dressup("101");
        waitFor(() -> d.findViewById(R.id.saveBtn).isShown() && !d.findViewById(R.id.loadImageView).isShown());
        return d;
    }

    /**
     * Returns the bitmap held by the image view with this id, or null when it has no drawable; the
     * cast assumes any drawable set there is a BitmapDrawable. Tests compare these results by
     * reference, so a new result is seen as a different Bitmap object, not by its content.
     */
    static Bitmap shown(DressupActivity d, int id) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) d.findViewById(id)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    /**
     * The loading view serves as the screen's busy flag, so tests poll this before reading a
     * result or tapping again.
     */
    static boolean ready(DressupActivity d) {
        return !d.findViewById(R.id.loadImageView).isShown();
    }

    // pixels of the box that are at all opaque
    static int opaque(Bitmap b, int x0, int y0, int x1, int y1) {
        // The box is half-open, covering x0 to x1-1 and y0 to y1-1, and must lie inside the bitmap
        // or getPixel throws. For example, the lips box 290..350 by 440..470 holds 60×30 = 1800
        // pixels, and the test needs more than 100 of them.
        int n = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                n += Color.alpha(b.getPixel(x, y)) > 0 ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * Samples every second pixel in each direction and counts those whose ARGB values differ; a
     * 640×640 bitmap gives 320×320 = 102400 samples. Only a's size is walked, so b must be at
     * least as large or getPixel throws.
     */
    static int differ(Bitmap a, Bitmap b) {
        int n = 0;
        for (int y = 0; y < a.getHeight(); y += 2) {
            for (int x = 0; x < a.getWidth(); x += 2) {
                n += a.getPixel(x, y) != b.getPixel(x, y) ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * Sends a down, one move straight to the end point and an up, 50 ms apart and sharing the same
     * down time, so the view sees one quick straight drag. The events go straight to the view,
     * with coordinates in its own space.
     */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /**
     * Taps save, waits for the activity the screen starts and parses that intent's makeup extra as
     * JSON. getNextStartedActivity consumes the intent, so a second call needs another save first.
     */
    static JSONObject savedLook(final DressupActivity d) throws Exception {
        click(d, R.id.saveBtn);
        waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        return new JSONObject(shadowOf(d).getNextStartedActivity().getStringExtra("makeup"));
    }

    // E6: each template paints lips, eyes and (where it has it) blush where the default icon's landmarks are; none starts while a chosen icon is prepared
    @Test
    public void makeupTemplatesPaintTheFace() throws Exception {
        final DressupActivity d = open();
        final LinearLayout list = (LinearLayout) d.findViewById(R.id.makeupListView);
        // The makeup tap is repeated inside the wait because the list fills only after the
        // templates load; index 0 is what selected() must still report after the ignored tap, and
        // looks 1 to 3 are tried below.
        waitFor(() -> {
            click(d, R.id.makeupBtn);
            return list.getChildCount() == 4;
        });
        // a look tapped while a newly chosen icon is prepared is ignored, the loading view up till prepare has ended
        click(d, R.id.iconBtn);
        // Picks the first icon, so the look tapped two lines below arrives while that icon is
        // still being prepared.
        click(((LinearLayout) d.findViewById(R.id.iconListView)).getChildAt(0));
        click(d, R.id.makeupBtn);
        click(list.getChildAt(1));
        // The loading view must still be up right after the look tap, which proves the tap came
        // during preparation, and the selection staying at 0 proves it was dropped.
        assertTrue(d.findViewById(R.id.loadImageView).isShown());
        assertEquals(0, IconTest.selected(list));
        waitFor(() -> ready(d));
        // last holds the previous look's bitmap, so each wait ends only once a new Bitmap object
        // has replaced it.
        Bitmap last = null;
        for (int i = 1; i < 4; i++) {
            final Bitmap before = last;
            click(list.getChildAt(i));
            waitFor(() -> ready(d) && d.findViewById(R.id.makeupImageView).isShown() && shown(d, R.id.makeupImageView) != before);
            Bitmap m = last = shown(d, R.id.makeupImageView);
            // The boxes are in the makeup bitmap's pixels around the default icon's landmarks:
            // lips 60×30 at (290,440), two 80×50 eye boxes, a forehead box that must stay empty,
            // and a cheek box for blush.
            assertTrue("lips " + i, opaque(m, 290, 440, 350, 470) > 100);
            assertTrue("eyes " + i, opaque(m, 220, 280, 300, 330) + opaque(m, 340, 280, 420, 330) > 100);
            assertEquals("forehead " + i, 0, opaque(m, 300, 200, 340, 230));
            // Look 2 alone has no blush, so for i = 2 the cheek box must have at most 100 opaque
            // pixels, and for looks 1 and 3 more than 100.
            assertEquals("blush " + i, i != 2, opaque(m, 200, 340, 260, 380) > 100);
        }
        // The saved name must be that of the last look applied, i = 3.
        assertEquals("甜美", savedLook(d).getString("makeup_name"));
    }

    // E7: a pair of glasses, a necklace and a poster each show and are saved; a paid pair stays locked and out of the saved look
    @Test
    public void accessoriesShowAndPaidOnesStayLocked() throws Exception {
        final DressupActivity d = open();
        // Each row holds a tool's button, its list and its image view; every list is expected to
        // load two items, and the first is applied.
        int[][] tools = { { R.id.glassBtn, R.id.glassListView, R.id.glassImageView }, { R.id.necklaceBtn, R.id.necklaceListView, R.id.necklaceImageView },
                { R.id.posterBtn, R.id.posterListView, R.id.posterImageView } };
        for (final int[] tool : tools) {
            click(d, tool[0]);
            final LinearLayout list = (LinearLayout) d.findViewById(tool[1]);
            waitFor(() -> list.getChildCount() == 2);
            click(list.getChildAt(0));
            // Waits per tool so the next button is not tapped while the screen is still busy.
            waitFor(() -> d.findViewById(tool[2]).isShown() && ready(d));
        }
        // Applying a poster leaves poster.png in the temp folder.
        assertTrue(new File(StorageSetup.getTmpPath() + "/poster.png").exists());
        // the necklace hangs below the face, the glasses sit on it
        assertTrue(d.findViewById(R.id.necklaceImageView).getTop() > d.findViewById(R.id.glassImageView).getBottom());

        // The second pair of glasses is paid. Tapping it raises the lock confirmation, and
        // cancelling must leave the lock tip hidden and the first pair in place, so the save still
        // carries id 11.
        click(d, R.id.glassBtn);
        click(((LinearLayout) d.findViewById(R.id.glassListView)).getChildAt(1));
        waitFor(() -> d.findViewById(R.id.lockConfirm).isShown());
        click(d, R.id.lockCancel);
        assertFalse(d.findViewById(R.id.lockTip).isShown());
        JSONObject look = savedLook(d);
        assertEquals("11", look.getString("glass"));
        assertEquals("21", look.getString("necklace"));
        assertEquals("41", look.getString("poster"));
    }

    // E8: a top hair style and one chosen in HairStyleActivity each show on the picture and are saved
    @Test
    public void hairStylesShow() throws Exception {
        final DressupActivity d = open();
        click(d, R.id.hairBtn);
        final LinearLayout list = (LinearLayout) d.findViewById(R.id.hairListView);
        // Five entries load: entry 0 opens the full style screen instead of applying a style, and
        // entry 1 applies one directly.
        waitFor(() -> list.getChildCount() == 5);
        click(list.getChildAt(1));
        waitFor(() -> d.findViewById(R.id.hairImageView).isShown() && ready(d));
        Bitmap top = shown(d, R.id.hairImageView);

        click(list.getChildAt(0));
        // Entry 0 starts HairStyleActivity with the item id, and the test starts that screen by
        // hand from the same intent.
        Intent open = shadowOf(d).getNextStartedActivity();
        assertEquals("101", open.getStringExtra("itemId"));
        final HairStyleActivity h = start(HairStyleActivity.class, open);
        final ListView styles = (ListView) h.findViewById(R.id.list);
        // The adapter count includes header and footer views, so more than one real row must have
        // loaded.
        waitFor(() -> styles.getAdapter().getCount() > styles.getHeaderViewsCount() + styles.getFooterViewsCount() + 1);
        // pulled to refresh, the list is scrolled before the styles come back
        drag(styles, 100, 20, 100, 600);
        drag(styles, 100, 400, 100, 50);
        // The rows must load again after the refresh, even though the list was moved while it ran.
        waitFor(() -> styles.getAdapter().getCount() > styles.getHeaderViewsCount() + styles.getFooterViewsCount() + 1);
        // Position header count + 1 is the second real row, whose style 32 is expected in the
        // saved look.
        styles.performItemClick(null, styles.getHeaderViewsCount() + 1, 0);
        waitFor(() -> h.isFinishing());
        // Hands the hair screen's result back to the dressup screen under request code 1, as if it
        // had returned normally after finishing.
        shadowOf(d).receiveResult(open, 1, shadowOf(h).getResultIntent());
        waitFor(() -> shown(d, R.id.hairImageView) != top);
        assertEquals("32", savedLook(d).getString("hair_style"));
    }

    // E9: remake drops the smoothing with the tools, and the score goes back
    @Test
    public void remakeResetsTheScore() throws Exception {
        final DressupActivity d = open();
        TextView score = (TextView) d.findViewById(R.id.scoreTv);
        // The score before any tool is used, which remake must bring back.
        String before = score.getText().toString();
        click(d, R.id.iconresizeBtn);
        // Flow entry 2 opens the face filter tools with the smoothing bar.
        click(((LinearLayout) d.findViewById(R.id.flowView)).getChildAt(2));
        waitFor(() -> d.findViewById(R.id.iconFilterImageView).isShown() && ready(d));
        SeekBar smooth = (SeekBar) d.findViewById(R.id.smoothBar);
        smooth.setProgress(120);
        // setProgress alone applies nothing; the stop-tracking callback starts the smoothing, so
        // the test calls it directly.
        shadowOf(smooth).getOnSeekBarChangeListener().onStopTrackingTouch(smooth);
        waitFor(() -> ready(d));
        click(d, R.id.remakeBtn);
        // Remake asks for confirmation, and confirm() accepts the dialog.
        confirm();
        assertEquals(before, score.getText().toString());
        assertEquals(0, smooth.getProgress());
    }

    // E9: face warp moves the frame, smoothing and skin tone change the face, a filter turns the picture grey, matting cuts the face
    @Test
    public void faceToolsChangeThePicture() throws Exception {
        final DressupActivity d = open();
        click(d, R.id.iconresizeBtn);
        click(d, R.id.faceWarpBtn);
        final LinearLayout flow = (LinearLayout) d.findViewById(R.id.flowView);
        // Face warp shows the point controls over the mask frame.
        waitFor(() -> d.findViewById(R.id.pointCtlView).isShown() && ready(d));
        final Bitmap frame = shown(d, R.id.maskImageView);
        // Drags the first control point 55 pixels to the right, in the point view's own
        // coordinates.
        drag(((android.view.ViewGroup) d.findViewById(R.id.pointCtlView)).getChildAt(0), 5, 5, 60, 5);
        waitFor(() -> shown(d, R.id.maskImageView) != frame && ready(d));
        assertTrue(differ(frame, shown(d, R.id.maskImageView)) > 50);
        // a tap on the point after that drag leaves the frame as it is
        View point = ((android.view.ViewGroup) d.findViewById(R.id.pointCtlView)).getChildAt(0);
        // A down and an up at the same spot with no move in between is a tap, and the loading view
        // must not come up, so no warp starts.
        point.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        point.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(ready(d));

        // Closing warp goes back to the flow, where entry 2 opens smoothing and skin tone.
        click(d, R.id.closeBtn);
        click(flow.getChildAt(2));
        waitFor(() -> d.findViewById(R.id.iconFilterImageView).isShown() && ready(d));
        final Bitmap face = shown(d, R.id.iconImageView);
        SeekBar smooth = (SeekBar) d.findViewById(R.id.smoothBar);
        smooth.setProgress(150);
        shadowOf(smooth).getOnSeekBarChangeListener().onStopTrackingTouch(smooth);
        waitFor(() -> shown(d, R.id.iconImageView) != face && ready(d));
        // The face must differ in more than 100 of the sampled pixels.
        assertTrue(differ(face, shown(d, R.id.iconImageView)) > 100);

        final Bitmap smoothed = shown(d, R.id.iconImageView);
        // textEnd switches the panel from smoothing to the skin tone bar.
        click(d, R.id.textEnd);
        SeekBar skin = (SeekBar) d.findViewById(R.id.skinBar);
        assertTrue(skin.isShown());
        // Stop tracking at the bar's current level requests a skin tone pass.
        shadowOf(skin).getOnSeekBarChangeListener().onStopTrackingTouch(skin);
        waitFor(() -> ready(d));
        // the item's picture has no skin where skin tone samples it: the face keeps its colour
        assertSame(smoothed, shown(d, R.id.iconImageView));
        assertFalse(new File(StorageSetup.getTmpPath() + "/colorTransfer_src.png").exists());

        // Opens the filter list, which must load 5 entries before the second one is applied.
        click(d, R.id.filterSwitchBtn);
        final LinearLayout filters = (LinearLayout) d.findViewById(R.id.filterListView);
        waitFor(() -> filters.getChildCount() == 5 && ready(d));
        click(filters.getChildAt(1));
        waitFor(() -> d.findViewById(R.id.filterImageView).isShown() && ready(d));
        Bitmap grey = shown(d, R.id.filterImageView);
        // Samples one pixel at mid width and a third of the way down; grey means red, green and
        // blue are within 2 of each other.
        int c = grey.getPixel(grey.getWidth() / 2, grey.getHeight() / 3);
        assertTrue(Math.abs(Color.red(c) - Color.green(c)) < 3 && Math.abs(Color.green(c) - Color.blue(c)) < 3);
        // the filter bar's strength leaves the skin level as it is
        View bar = d.findViewById(R.id.filterBar);
        // An up event 80% of the way down the bar sets the filter strength, and afterwards the
        // skin bar must still read 50.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, bar.getHeight() * 0.8f, 0));
        assertEquals(50, skin.getProgress());
        waitFor(() -> ready(d));

        // Closes the filter panel and reopens the tools to reach matting.
        click(d, R.id.closeBtn);
        click(d, R.id.iconresizeBtn);
        click(d, R.id.mattingBrushBtn);
        waitFor(() -> d.findViewById(R.id.mattingView).isShown() && ready(d));
        // The eraser makes the drag below remove part of the face.
        click(d, R.id.mattingEraserBtn);
        final Bitmap whole = shown(d, R.id.iconImageView);
        View paint = d.findViewById(R.id.paintView);
        // Erases a horizontal stroke across the middle 60% of the paint view.
        drag(paint, paint.getWidth() * 0.2f, paint.getHeight() / 2f, paint.getWidth() * 0.8f, paint.getHeight() / 2f);
        click(d, R.id.closeBtn);
        // Matting is applied when the panel closes, and the icon view must then hold a new bitmap.
        waitFor(() -> !d.findViewById(R.id.mattingView).isShown() && shown(d, R.id.iconImageView) != whole);
        Bitmap cut = shown(d, R.id.iconImageView);
        // Counted over the whole bitmap, the cut face must have fewer opaque pixels than before.
        assertTrue(opaque(cut, 0, 0, cut.getWidth(), cut.getHeight()) < opaque(whole, 0, 0, whole.getWidth(), whole.getHeight()));
    }

    // E9: on one's own photo skin tone moves the face's cheeks toward the photo's skin colour
    @Test
    public void skinToneTakesTheOwnPhotosSkin() throws Exception {
        login();
        // Storage must be set up before tmp_res.jpg is written, because with isFromUser the screen
        // reads the user's photo from that file.
        StorageSetup.initStorage(app());
        BitmapUtil.saveBitmap(BitmapFactory.decodeFile(FACE), StorageSetup.getTmpPath() + "/tmp_res.jpg");
        final DressupActivity d = start(DressupActivity.class, new Intent(app(), DressupActivity.class).putExtra("isFromUser", true));
        waitFor(() -> d.findViewById(R.id.saveBtn).isShown() && ready(d));
        click(((LinearLayout) d.findViewById(R.id.flowView)).getChildAt(2));
        waitFor(() -> d.findViewById(R.id.iconFilterImageView).isShown() && ready(d));
        final Bitmap face = shown(d, R.id.iconImageView);
        click(d, R.id.textEnd);
        SeekBar skin = (SeekBar) d.findViewById(R.id.skinBar);
        shadowOf(skin).getOnSeekBarChangeListener().onStopTrackingTouch(skin);
        waitFor(() -> shown(d, R.id.iconImageView) != face && ready(d));
        // a cheek of the icon against the photo's cheeks (mean of FACE's box (190,110)-(250,140))
        int skinTone = Color.rgb(212, 175, 151);
        // At (250,400) the new icon must be less than half as far from the photo's skin colour as
        // the old icon was, as measured by far().
        assertTrue(far(shown(d, R.id.iconImageView).getPixel(250, 400), skinTone) * 2 < far(face.getPixel(250, 400), skinTone));
    }

    // the mouth mask of a template without a lipstick setting is tinted at fusion 8: a faint mask
    // pixel turns opaque; the skin tone's lightness layer is the scaled red as a grey level
    @Test
    public void makeupLayersKeepTheirLevels() throws Exception {
        Bitmap mask = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.argb(100, 255, 255, 255));
        // A pixel with alpha 100, tinted with the lipstick RGB at fusion 8, comes back fully
        // opaque in exactly that colour.
        assertEquals(Color.argb(255, 204, 7, 37), MakeupModel.recolor(mask, new int[] { 204, 7, 37 }, 8.0D).getPixel(0, 0));
        mask.eraseColor(Color.rgb(100, 50, 20));
        // 100 × 1.5 = 150 goes into all three channels, whatever the green 50 and blue 20 were.
        assertEquals(Color.rgb(150, 150, 150), MakeupModel.brighten(mask, 1.5D).getPixel(0, 0));
    }
}
