/*
 * Robolectric tests that make face icons through MakeIconActivity, from a picked gallery photo or
 * from the in-app camera, and then check what is stored: the icon PNG and its thumbnail in the
 * icons folder, and the landmark points IconDao keeps for each icon. makeIcon drives the pick flow
 * and returns the activity once detection has ended. The small helpers turn list views, stored
 * points and icon pixels into plain numbers the assertions compare. Every activity is started
 * through MakeupApp.start, so storage and the cascade files are ready before detection runs.
 */
package com.calvovo.makeup;

import static com.calvovo.makeup.MakeupApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calvovo.AppTestRunner;
import com.calvovo.R;
import com.calvovo.activity.DressupActivity;
import com.calvovo.activity.MakeCameraActivity;
import com.calvovo.activity.MakeIconActivity;
import com.calvovo.camera.CameraManager;
import com.calvovo.model.IconDao;
import com.calvovo.model.StorageSetup;
import com.calvovo.util.AppUtil;
import com.calvovo.util.BitmapUtil;

import java.io.File;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconTest {
    // MakeIconActivity on a gallery photo; returns the finished screen
    static MakeIconActivity makeIcon(String photo) throws Exception {
        // MakeupApp.start copies the face and eye cascade XML files into the makeup folder first,
        // and detection reads them from there.
        final MakeIconActivity m = start(MakeIconActivity.class, new Intent(app(), MakeIconActivity.class));
        click(m, R.id.selectFromLibrary);
        // The click must have started an ACTION_PICK for result; the test answers that same intent
        // itself, as a gallery would, with a file Uri to the photo.
        Intent pick = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(m).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(photo))));
        // Either button showing means detection has finished: confirm on success, remake on
        // failure. photoWithoutAFaceIsRefused depends on the remake branch.
        waitFor(() -> m.findViewById(R.id.confirmBtn).isShown() || m.findViewById(R.id.remakeBtn).isShown());
        return m;
    }

    /**
     * Returns the index of the first child whose R.id.selected mark is VISIBLE, or -1 when none
     * is, including for an empty list.
     */
    static int selected(LinearLayout list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.selected).getVisibility() == android.view.View.VISIBLE) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Points are stored as a JSON array of [x, y] pairs, so for [[120,300],[200,310]]
     * point(points, 1) gives {200, 310}.
     */
    static int[] point(JSONArray points, int i) throws Exception {
        return new int[] { points.getJSONArray(i).getInt(0), points.getJSONArray(i).getInt(1) };
    }

    /**
     * Dark means the channel sum is under 300: (90, 80, 70) sums to 240 and counts, while (120,
     * 110, 100) sums to 330 and does not.
     */
    static boolean dark(Bitmap b, int[] p) {
        int c = b.getPixel(p[0], p[1]);
        return Color.red(c) + Color.green(c) + Color.blue(c) < 300;
    }

    // pixels of the box much redder than green
    static int red(Bitmap b, int x0, int y0, int x1, int y1) {
        int n = 0;
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                // Both box corners are inclusive. A pixel counts when red exceeds green by more
                // than 60: (200, 100, 90) counts, (150, 100, 90) does not.
                n += Color.red(b.getPixel(x, y)) - Color.green(b.getPixel(x, y)) > 60 ? 1 : 0;
            }
        }
        return n;
    }

    // E4: an icon made from a face photo is kept with its 77 landmarks (FindFaceLandmarks); the pupils sit on its eyes, the mouth on its lips
    @Test
    public void faceIconFromTheGallery() throws Exception {
        final MakeIconActivity m = makeIcon(FACE);
        click(m, R.id.confirmBtn);
        waitFor(() -> m.isFinishing());
        // MakeIconActivity finishes with result code 1, not Activity.RESULT_OK (-1), and callers
        // get that same code.
        assertEquals(1, shadowOf(m).getResultCode());
        String file = shadowOf(m).getResultIntent().getStringExtra("file");
        // The "file" extra is a base name: the icon is <name>.png and its thumbnail is
        // <name>_thumb.png.
        assertTrue(new File(StorageSetup.getIconsPath() + "/" + file + ".png").exists());
        assertTrue(new File(StorageSetup.getIconsPath() + "/" + file + "_thumb.png").exists());
        IconDao dao = new IconDao();
        dao.openDatabase();
        JSONArray points = dao.getFacePoints(file);
        // An unknown icon name gives null rather than an empty array or an exception.
        assertNull(dao.getFacePoints(file + "_none")); // no such icon
        dao.close();
        assertEquals(77, points.length());
        int[] left = point(points, 38), right = point(points, 39), mouth = point(points, 67);
        // 320 is used as the icon's centre line. Point 38 must lie left of it and 39 right, both
        // within 60 px of height 320, and point 67 more than 60 px below point 38.
        assertTrue(left[0] < 320 && right[0] > 320 && Math.abs(left[1] - 320) < 60 && mouth[1] > left[1] + 60);
        // on the photo: the pupils are dark, the mouth's box is far redder than the box above it (nose and cheeks)
        Bitmap icon = BitmapFactory.decodeFile(StorageSetup.getIconsPath() + "/" + file + ".png");
        assertTrue(dark(icon, left) && dark(icon, right));
        // The lip box runs from point 59's x to point 65's x and from point 62's y to point 74's
        // y. The comparison box is the same box 70 px higher, so top must be at least 70 or
        // getPixel throws.
        int top = point(points, 62)[1], bottom = point(points, 74)[1], x0 = point(points, 59)[0], x1 = point(points, 65)[0];
        assertTrue(red(icon, x0, top, x1, bottom) > 2 * red(icon, x0, top - 70, x1, bottom - 70));
    }

    // E5: the in-app camera takes the picture only when the phone is held upright; the icon is made from it.
    // Left again before its delayed switch reopens the camera, the screen keeps the camera closed until it is back.
    @Test
    public void faceIconFromTheInAppCamera() throws Exception {
        // The property names the face photo as the picture the camera yields, so the shot below
        // contains a face.
        System.setProperty("calvovo.camera.picture", FACE);
        final MakeIconActivity m = start(MakeIconActivity.class, new Intent(app(), MakeIconActivity.class));
        click(m, R.id.selectFromSmallCamera);
        Intent open = shadowOf(m).getNextStartedActivityForResult().intent;
        // The camera screen is built by hand with setup() (create, start, resume) instead of being
        // launched by m, so its lifecycle can be paused and resumed directly.
        ActivityController<MakeCameraActivity> camera = Robolectric.buildActivity(MakeCameraActivity.class, open).setup();
        final MakeCameraActivity c = camera.get();
        waitFor(() -> c.findViewById(R.id.switchBtn).isShown());
        idle(2000);
        camera.pause().resume().pause(); // back on the screen and off again before the camera reopens
        idle(2000);
        // After the second pause and the wait, no camera is open: the switch that was scheduled
        // before the pause must not reopen it while the screen is away.
        assertNull(CameraManager.getInstance().getCamera());
        camera.resume();
        idle(2000);
        // Resuming again reopens the camera, which the shutter below needs.
        assertNotNull(CameraManager.getInstance().getCamera());
        click(c, R.id.takePhotoBtn);
        // With no accelerometer reading yet, the shutter is refused with this toast and no picture
        // is taken.
        assertEquals("^_^ 请垂直拿手机", toast());
        // Values (0, 9, 3) put most of gravity on the y axis, which is the upright pose the screen
        // waits for.
        SensorEvent upright = SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] { 0, 9, 3 }).setTimestamp(1).build();
        shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(upright);
        click(c, R.id.takePhotoBtn);
        waitFor(() -> c.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        // Because m never launched c itself, c's result is handed to m by hand, using the original
        // request intent.
        shadowOf(m).receiveResult(open, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        waitFor(() -> m.findViewById(R.id.confirmBtn).isShown() || m.findViewById(R.id.remakeBtn).isShown());
        click(m, R.id.confirmBtn);
        waitFor(() -> m.isFinishing());
        assertEquals(1, shadowOf(m).getResultCode());
    }

    // E4: a photo without a face is refused with the app's own message
    @Test
    public void photoWithoutAFaceIsRefused() throws Exception {
        // Storage must exist before the plain bitmap is saved into the tmp folder, because
        // makeIcon only starts the activity later.
        StorageSetup.initStorage(app());
        // A single flat colour gives the detector no face to find.
        Bitmap plain = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.rgb(90, 140, 200));
        String path = StorageSetup.getTmpPath() + "/plain.png";
        BitmapUtil.saveBitmap(plain, path);
        MakeIconActivity m = makeIcon(path);
        assertEquals("脸部识别失败，请重拍", toast());
        assertTrue(m.findViewById(R.id.remakeBtn).isShown());
    }

    // the dress-up screen takes a new icon from MakeIconActivity, lets the user choose and delete icons
    @Test
    public void chooseAndDeleteIcons() throws Exception {
        // Logging in stores the uid that dressup needs for its resource_info call.
        login();
        final DressupActivity d = dressup("101");
        waitFor(() -> d.findViewById(R.id.saveBtn).isShown());
        click(d, R.id.iconBtn);
        click(d, R.id.makeCamBtn);
        Intent open = shadowOf(d).getNextStartedActivityForResult().intent;
        assertEquals(MakeIconActivity.class.getName(), open.getComponent().getClassName());
        final MakeIconActivity m = makeIcon(FACE);
        click(m, R.id.confirmBtn);
        waitFor(() -> m.isFinishing());
        // The result is delivered with code 1, the same code MakeIconActivity finishes with.
        shadowOf(d).receiveResult(open, 1, shadowOf(m).getResultIntent());
        final LinearLayout list = (LinearLayout) d.findViewById(R.id.iconListView);
        // Two children means the icon that was already there plus the new one. The wait also needs
        // one of them selected and the loading view hidden.
        waitFor(() -> list.getChildCount() == 2 && selected(list) > -1 && !d.findViewById(R.id.loadImageView).isShown());
        // the new icon sits with its own pupils on the picture's eyes (item 101: eyes at (240,250) of 480x640, 72 px apart)
        String file = shadowOf(m).getResultIntent().getStringExtra("file");
        IconDao points = new IconDao();
        points.openDatabase();
        int[] l = point(points.getFacePoints(file), 38), r = point(points.getFacePoints(file), 39);
        points.close();
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) d.findViewById(R.id.iconImageView).getLayoutParams();
        // s scales icon coordinates from a 640-wide icon to the view width. k scales the item's
        // 640-high picture to the screen height.
        float s = p.width / 640f, k = AppUtil.getScreenHeight(d) / 640f;
        // The pupils' midpoint must land on the screen's horizontal centre, within 2 px.
        assertEquals(AppUtil.getScreenWidth(d) / 2f, p.leftMargin + (l[0] + r[0]) / 2f * s, 2);
        // Vertically the midpoint sits at the item's eye height of 250 scaled by k. On a 1280-high
        // screen, k is 2 and the target is y = 500.
        assertEquals(250 * k, p.topMargin + (l[1] + r[1]) / 2f * s, 2);
        // The pupil distance on screen must match the item's 72 px times k, so 144 px when k is 2.
        assertEquals(72 * k, (r[0] - l[0]) * s, 2);
        // With exactly two children, 1 - index picks the one that is not selected.
        final int other = 1 - selected(list);
        click(list.getChildAt(other));
        waitFor(() -> selected(list) == other);
        click(d, R.id.deleteIconBtn);
        // The dialog's first item confirms the delete. After that, one child is left and it is
        // selected.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> list.getChildCount() == 1 && selected(list) == 0);
        IconDao dao = new IconDao();
        dao.openDatabase();
        // The database must agree with the list and hold a single icon.
        assertEquals(1, dao.countIcons());
        dao.close();
    }
}
