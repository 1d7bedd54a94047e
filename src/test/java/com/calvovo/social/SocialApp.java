package com.calvovo.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import com.calvovo.R;
import com.calvovo.TestApp;
import com.calvovo.activity.LoginActivity;
import com.calvovo.activity.RegisterActivity;
import com.calvovo.model.StorageSetup;
import com.calvovo.util.AppUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Drives the account and social screens the way a user does, against the server replacement. */
final class SocialApp extends TestApp {
    private SocialApp() {
    }

    // the folders SplashActivity makes at the app's start
    static void initStorage() {
        StorageSetup.initStorage(app());
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app(), type));
    }

    static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    static JSONObject register(String name, String nickname, String password) throws Exception {
        return register(name, nickname, password, false);
    }

    // registers through Login → Register, with an avatar or skipping it; the user is then logged in
    static JSONObject register(String name, String nickname, String password, boolean avatar) throws Exception {
        LoginActivity login = openLogin();
        RegisterActivity reg = openRegister(login);
        if (avatar) {
            pickAvatar(reg);
        }
        return register(login, reg, name, nickname, password, avatar);
    }

    // the avatar: the gallery, then the crop tool, which hands back a 200x200 picture
    static void pickAvatar(RegisterActivity reg) throws Exception {
        click(reg, R.id.icon);
        shadowOf(dialog()).clickOnItem(1);
        IntentForResult pick = shadowOf(reg).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(reg).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("gallery.jpg", 480, 360, Color.RED))));
        IntentForResult crop = shadowOf(reg).getNextStartedActivityForResult();
        assertEquals(3, crop.requestCode);
        assertEquals(200, crop.intent.getIntExtra("outputX", 0));
        shadowOf(reg).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("crop.jpg", 200, 200, Color.RED))));
    }

    // logs in through the login screen; returns the screen (finished on success)
    static LoginActivity login(String name, String password) throws Exception {
        final LoginActivity login = openLogin();
        type(login, R.id.userName, name);
        type(login, R.id.password, password);
        final int toasts = ShadowToast.shownToastCount();
        click(login, R.id.loginBtn);
        waitFor(() -> login.isFinishing() || ShadowToast.shownToastCount() > toasts);
        return login;
    }

    static String pref(String key) {
        return AppUtil.getPreference(app(), key);
    }

    // a picture as a gallery or a crop tool hands it back: a JPEG file
    static File picture(String name, int w, int h, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 4f, paint);
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
