package com.calvovo.social;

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
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.calvovo.R;
import com.calvovo.activity.LoginActivity;
import com.calvovo.activity.RegisterActivity;
import com.calvovo.model.StorageSetup;
import com.calvovo.util.AppUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Drives the account and social screens the way a user does, against the server replacement. */
final class SocialApp {
    private SocialApp() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    // the folders SplashActivity makes at the app's start
    static void initStorage() {
        StorageSetup.initStorage(app());
    }

    // runs the main looper until done() holds, letting the app's HTTP threads answer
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

    static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app(), type));
    }

    static String unique(String prefix) {
        return prefix + Long.toString(System.nanoTime() % 100000000L, 36);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle(0);
    }

    // the login screen once its check_sns request has answered
    static LoginActivity openLogin() throws Exception {
        final LoginActivity login = start(LoginActivity.class);
        waitFor(() -> login.findViewById(R.id.snsBtn1).isShown());
        return login;
    }

    static JSONObject register(String name, String nickname, String password) throws Exception {
        return register(name, nickname, password, false);
    }

    // registers through Login → Register, with an avatar or skipping it; the user is then logged in
    static JSONObject register(String name, String nickname, String password, boolean avatar) throws Exception {
        LoginActivity login = openLogin();
        click(login, R.id.regBtn);
        IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(1, toRegister.requestCode);
        final RegisterActivity reg = start(RegisterActivity.class, toRegister.intent);
        if (avatar) {
            pickAvatar(reg);
        }
        type(reg, R.id.userName, name);
        type(reg, R.id.nickname, nickname);
        type(reg, R.id.password, password);
        type(reg, R.id.confirmPassword, password);
        click(reg, R.id.regBtn);
        if (!avatar) {
            press(dialog(), DialogInterface.BUTTON_POSITIVE); // 跳过
        }
        return finishRegister(login, reg);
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

    static JSONObject finishRegister(LoginActivity login, final RegisterActivity reg) throws Exception {
        waitFor(() -> reg.isFinishing());
        assertEquals(1, shadowOf(reg).getResultCode());
        shadowOf(login).receiveResult(new Intent(login, RegisterActivity.class), 1, shadowOf(reg).getResultIntent());
        assertTrue(login.isFinishing());
        return new JSONObject(shadowOf(login).getResultIntent().getStringExtra("userInfo"));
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

    // a read of the server replacement's state, as the app's own requests see it
    static JSONObject api(String act, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(AppUtil.buildApiUrl(app(), act)).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        return new JSONObject(read(c.getInputStream()));
    }

    static String read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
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
