/*
 * Each test reaches one native image operation through the app's own package-private thread or
 * runnable class, found by reflection and run synchronously on the test thread. Most tests open
 * the dress-up screen with ToolsTest.open, write controlled inputs where the caller reads them,
 * run it, and decode the output files. The results are judged by pixel statistics: alpha centroid,
 * neighbour roughness, central mean colour, and per-channel closeness.
 */
package com.calvovo.makeup;

import static com.calvovo.makeup.MakeupApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;

import com.calvovo.AppTestRunner;
import com.calvovo.R;
import com.calvovo.activity.DressupActivity;
import com.calvovo.model.IconDao;
import com.calvovo.model.MakeupModel;
import com.calvovo.model.StorageSetup;
import com.calvovo.util.BitmapUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Each native call of native_filter (beyond FindFaceLandmarks, which IconTest checks) through the app's own caller, on its output file. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeFilterTest {
    // the app's package-private caller (thread, runnable) of a native call, run on this thread
    static void run(String type, Object... args) throws Exception {
        // The constructor is chosen by parameter count alone, so the arguments must fit its types.
        // The instance's run() executes here, not on a new thread.
        for (Constructor<?> c : Class.forName(type).getDeclaredConstructors()) {
            if (c.getParameterCount() == args.length) {
                c.setAccessible(true);
                ((Runnable) c.newInstance(args)).run();
                return;
            }
        }
    }

    static Bitmap read(String path) {
        return BitmapFactory.decodeFile(path);
    }

    // the dress-up screen's current icon (the default one)
    static String face() {
        IconDao dao = new IconDao();
        dao.openDatabase();
        // Takes the first row of queryIcons as the current icon and reads its "file_name".
        String name = (String) ((Map) dao.queryIcons().get(0)).get("file_name");
        dao.close();
        return name;
    }

    // alpha-weighted centre x, y and total alpha
    static double[] centroid(Bitmap b) {
        // Each pixel is weighted by its alpha: a single pixel of alpha 255 at (10, 4) gives {10,
        // 4, 255}. A fully transparent bitmap makes n zero and the centre NaN.
        double sx = 0, sy = 0, n = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                int a = Color.alpha(b.getPixel(x, y));
                sx += a * x;
                sy += a * y;
                n += a;
            }
        }
        return new double[] { sx / n, sy / n, n };
    }

    // mean difference of green between neighbours in the middle half
    static double roughness(Bitmap b) {
        double sum = 0;
        int n = 0;
        // The middle half on both axes; x + 1 stays inside the bitmap because x stops below 3/4 of
        // the width.
        for (int y = b.getHeight() / 4; y < b.getHeight() * 3 / 4; y++) {
            for (int x = b.getWidth() / 4; x < b.getWidth() * 3 / 4; x++, n++) {
                sum += Math.abs(Color.green(b.getPixel(x, y)) - Color.green(b.getPixel(x + 1, y)));
            }
        }
        return sum / n;
    }

    // mean r, g, b of the central fifth
    static double[] mean(Bitmap b) {
        double[] m = new double[3];
        int n = 0;
        // Rows and columns from 2/5 to 3/5: for a 640x640 bitmap that is 256 to 383, a 128x128
        // patch.
        for (int y = b.getHeight() * 2 / 5; y < b.getHeight() * 3 / 5; y++) {
            for (int x = b.getWidth() * 2 / 5; x < b.getWidth() * 3 / 5; x++, n++) {
                int c = b.getPixel(x, y);
                m[0] += Color.red(c);
                m[1] += Color.green(c);
                m[2] += Color.blue(c);
            }
        }
        return new double[] { m[0] / n, m[1] / n, m[2] / n };
    }

    static void near(int rgb, int c, int tolerance) {
        // The failure message is the actual colour in hex. Each channel must be within the
        // tolerance on its own.
        assertTrue(Integer.toHexString(c), Math.abs(Color.red(rgb) - Color.red(c)) <= tolerance && Math.abs(Color.green(rgb) - Color.green(c)) <= tolerance
                && Math.abs(Color.blue(rgb) - Color.blue(c)) <= tolerance);
    }

    // the photo behind the face, once the screen has written it
    static String photo() throws Exception {
        final String path = StorageSetup.getTmpPath() + "/tmp_res.jpg";
        // The screen writes this photo in the background, so the path is polled until it decodes.
        waitFor(() -> read(path) != null);
        return path;
    }

    // Mouthwarp (MakeupModel.prepare) takes the lipstick mask's corners onto points 59 and 65; ImageWarp (WarpRunnable) maps a layer by its three point pairs
    @Test
    public void makeupWarpsMoveTheMasksByTheirPointPairs() throws Exception {
        DressupActivity d = ToolsTest.open();
        String makeup = StorageSetup.getMakeupPath();
        IconDao dao = new IconDao();
        dao.openDatabase();
        JSONArray points = dao.getFacePoints(face());
        dao.close();
        // the mask is drawn centred on point 62: moved 30 px left of the corners' middle, the warp brings it back
        points.put(62, new JSONArray().put(points.getJSONArray(62).getInt(0) - 30).put(points.getJSONArray(62).getInt(1)));
        MakeupModel model = new MakeupModel();
        // prepare writes mouthwarp_mask.png and mouthwarp_mask_result.png into the makeup folder.
        model.prepare(d, StorageSetup.getIconsPath() + "/" + face() + ".png", points);
        double[] before = centroid(read(makeup + "/mouthwarp_mask.png")), after = centroid(read(makeup + "/mouthwarp_mask_result.png"));
        // The expected x shift is the corners' middle minus the moved point 62. With 59 at x 280
        // and 65 at 360 the middle is 320; point 62 at 290 gives a shift of 30, within 3 px.
        assertEquals((points.getJSONArray(59).getInt(0) + points.getJSONArray(65).getInt(0)) / 2.0 - points.getJSONArray(62).getInt(0), after[0] - before[0], 3);
        // Total alpha must stay within 5%: the mask is moved, not scaled.
        assertEquals(before[2], after[2], before[2] * 0.05);

        // a layer halved and moved 20 px in
        Field layers = MakeupModel.class.getDeclaredField("layers"), handler = MakeupModel.class.getDeclaredField("handler");
        layers.setAccessible(true);
        handler.setAccessible(true);
        // WarpRunnable posts through the model's handler, so one bound to the main looper is set
        // first.
        handler.set(model, new Handler(Looper.getMainLooper()));
        int[] src = { 20, 40, 130, 40, 75, 110 }, dst = new int[6];
        for (int i = 0; i < 6; i++) {
            // Integer halving plus 20: (20, 40) becomes (30, 40), (130, 40) becomes (85, 40), and
            // (75, 110) becomes (57, 75).
            dst[i] = src[i] / 2 + 20;
        }
        Map<String, Object> layer = new HashMap<String, Object>();
        layer.put("tag", 10);
        layer.put("w", 150);
        layer.put("h", 150);
        layer.put("srcPoints", src);
        layer.put("dstPoints", dst);
        // The mask comes from assets at makeup/mask/shadow1.png; the output name res_10_warp.png
        // follows tag 10.
        layer.put("file", "shadow1.png");
        ((List) layers.get(model)).add(layer);
        run("com.calvovo.model.WarpRunnable", model);
        double[] mask = centroid(BitmapFactory.decodeStream(app().getAssets().open("makeup/mask/shadow1.png")));
        double[] warped = centroid(read(makeup + "/res_10_warp.png"));
        // Halving then shifting maps the centroid c to c / 2 + 20, and a quarter of the area keeps
        // a quarter of the total alpha.
        assertEquals(mask[0] / 2 + 20, warped[0], 2);
        assertEquals(mask[1] / 2 + 20, warped[1], 2);
        assertEquals(mask[2] / 4, warped[2], mask[2] * 0.05);
    }

    // Facewarp (FacewarpRunnable): a stroke from the face slot's right edge 20 px outwards widens the slot there, not on the left
    @Test
    public void faceWarpPushesTheOutlineAlongTheStroke() throws Exception {
        DressupActivity d = ToolsTest.open();
        Bitmap frame = ToolsTest.shown(d, R.id.maskImageView);
        // Scans the middle column for pixels with alpha under 128, the transparent face slot; top
        // and bottom are the first and last such rows.
        int top = -1, bottom = 0, x = frame.getWidth() / 2;
        for (int y = 0; y < frame.getHeight(); y++) {
            if (Color.alpha(frame.getPixel(x, y)) < 128) {
                top = top < 0 ? y : top;
                bottom = y;
            }
        }
        int y = (top + bottom) / 2, left = x, right = x;
        // Starting from the centre column, the walks move outwards along the slot's middle row
        // until the next pixel is opaque.
        while (Color.alpha(frame.getPixel(left - 1, y)) < 128) {
            left--;
        }
        while (Color.alpha(frame.getPixel(right + 1, y)) < 128) {
            right++;
        }
        run("com.calvovo.activity.FacewarpRunnable", d, 0, new int[] { right, y }, new int[] { right + 20, y });
        Bitmap warped = read(StorageSetup.getMakeupPath() + "/facewarp_frame_result.png");
        // 12 px past the old right edge is now transparent, so the slot has grown there, while 24
        // px out is still opaque.
        assertTrue(Color.alpha(warped.getPixel(right + 12, y)) < 128);
        assertTrue(Color.alpha(warped.getPixel(right + 24, y)) > 128);
        // The left edge stays where it was, within 2 px on either side.
        assertTrue(Color.alpha(warped.getPixel(left - 2, y)) > 128 && Color.alpha(warped.getPixel(left + 2, y)) < 128);
    }

    // Smooth (SmoothThread): the face photo gets smoother, more so at a higher level
    @Test
    public void smoothingFlattensMoreAtAHigherLevel() throws Exception {
        DressupActivity d = ToolsTest.open();
        // The current icon is overwritten with the face photo scaled to 640x640, so the smoothing
        // has real detail to flatten.
        BitmapUtil.saveBitmap(Bitmap.createScaledBitmap(read(FACE), 640, 640, true), StorageSetup.getIconsPath() + "/" + face() + ".png");
        SeekBar bar = (SeekBar) d.findViewById(R.id.smoothBar);
        double[] rough = new double[3];
        // Three increasing levels; each result must be more than 10% rougher than the next.
        int[] progress = { 0, 45, 150 };
        for (int i = 0; i < 3; i++) {
            bar.setProgress(progress[i]);
            run("com.calvovo.activity.SmoothThread", d);
            rough[i] = roughness(read(StorageSetup.getMakeupPath() + "/smooth.png"));
        }
        assertTrue(rough[0] + " " + rough[1] + " " + rough[2], rough[0] > rough[1] * 1.1 && rough[1] > rough[2] * 1.1);
    }

    // TomaskByThreshold and ColorTransfer (ColorTransferThread): the photo's skin is white in its mask; the icon's skin takes the photo's skin colour
    @Test
    public void skinToneMasksTheSkinAndTakesThePhotosColour() throws Exception {
        DressupActivity d = ToolsTest.open();
        // The icon is all pale; the photo below has a tan left half and a blue right half.
        int pale = Color.rgb(240, 200, 180), tan = Color.rgb(190, 130, 100), blue = Color.rgb(60, 90, 200);
        Bitmap icon = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        icon.eraseColor(pale);
        BitmapUtil.saveBitmap(icon, StorageSetup.getMakeupPath() + "/iconFilter.png");
        int[] px = new int[480 * 640];
        for (int i = 0; i < px.length; i++) {
            // i % 480 is the column, so columns 0 to 239 are tan.
            px[i] = i % 480 < 240 ? tan : blue;
        }
        BitmapUtil.saveBitmap(Bitmap.createBitmap(px, 480, 640, Bitmap.Config.ARGB_8888), photo());
        run("com.calvovo.activity.ColorTransferThread", d);
        // the photo's crop (left part skin, right part blue) is the last one masked
        Bitmap mask = read(StorageSetup.getTmpPath() + "/tmp_tomask.png");
        // At a fifth of the width (the skin side) the mask is exactly white; at four fifths (the
        // blue side) it is exactly black.
        near(Color.WHITE, mask.getPixel(mask.getWidth() / 5, mask.getHeight() / 2), 0);
        near(Color.BLACK, mask.getPixel(mask.getWidth() * 4 / 5, mask.getHeight() / 2), 0);
        Bitmap toned = read(StorageSetup.getTmpPath() + "/colorTransfer_result.png");
        // Inside the icon the skin takes the photo's tan, within 6 per channel, while the corner
        // at (5, 5) stays pale within 2.
        near(tan, toned.getPixel(160, 180), 6);
        near(pale, toned.getPixel(5, 5), 2);
    }

    // SeamlessClone (SeamlessCloneThread): in a photo 40 darker than the screen, the face keeps its detail and takes the photo's tone
    @Test
    public void seamlessCloneBlendsTheFaceIntoThePhoto() throws Exception {
        DressupActivity d = ToolsTest.open();
        // hideFilterAndCapture is private and is reached by reflection; it writes the photo that
        // photo() waits for.
        Method capture = DressupActivity.class.getDeclaredMethod("hideFilterAndCapture");
        capture.setAccessible(true);
        capture.invoke(d);
        String path = photo();
        Bitmap photo = read(path), dark = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // The matrix subtracts 40 from red, green and blue and leaves alpha as it is; results
        // below 0 are clamped to 0.
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[] { 1, 0, 0, 0, -40, 0, 1, 0, 0, -40, 0, 0, 1, 0, -40, 0, 0, 0, 1, 0 })));
        new Canvas(dark).drawBitmap(photo, 0, 0, paint);
        BitmapUtil.saveBitmap(dark, path);
        run("com.calvovo.activity.SeamlessCloneThread", d);
        Bitmap src = read(StorageSetup.getTmpPath() + "/seamlessClone_src.png"), out = read(StorageSetup.getTmpPath() + "/filterFaceResult.png");
        // The blend keeps the source's width.
        assertEquals(src.getWidth(), out.getWidth());
        double[] face = mean(src), blended = mean(out);
        for (int i = 0; i < 3; i++) {
            // Each channel of the central patch must end near the source value minus 40, within 8:
            // the detail is kept and the tone follows the darker photo.
            assertEquals("channel " + i, face[i] - 40, blended[i], 8);
        }
    }
}
