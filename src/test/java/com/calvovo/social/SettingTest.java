/*
 * Exercises the settings screen for a user registered through the app: renaming, password changes,
 * avatar and cover uploads, platform binding and unbinding, cache clearing, the update check,
 * feedback, the guide and logout. Each change is confirmed on screen, in stored preferences read
 * through pref and, where it can be, by the server through api. Dialogs are driven through
 * Robolectric shadows. Picking and cropping images are simulated by answering the activity's
 * startActivityForResult requests with generated picture files.
 */
package com.calvovo.social;

import static com.calvovo.social.SocialApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvovo.AppTestRunner;
import com.calvovo.R;
import com.calvovo.activity.GuideActivity;
import com.calvovo.activity.LoginActivity;
import com.calvovo.activity.SettingActivity;
import com.calvovo.model.StorageSetup;
import com.calvovo.util.AppUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** B6: the settings screen of a user made through the app. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingTest {
    @Before
    public void setUp() {
        initStorage();
    }

    @Test
    public void nicknamePasswordAvatarAndCoverChangesReachTheServer() throws Exception {
        String name = unique("set");
        // register leaves this user logged in, and the password row is shown only then.
        String uid = register(name, "旧名" + name, "pw1").getString("uid");
        final SettingActivity settings = start(SettingActivity.class);
        assertTrue(settings.findViewById(R.id.modifypwd).isShown());

        click(settings, R.id.modifynick);
        ((EditText) shadowOf(dialog()).getView()).setText("新名" + name);
        // In these dialogs the save action sits on BUTTON_NEGATIVE, as every confirm below presses
        // it.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> ("新名" + name).equals(((TextView) settings.findViewById(R.id.iconTv)).getText().toString()));
        assertEquals("新名" + name, pref("nickname"));
        assertEquals("新名" + name, api("space_info", "uid", uid).getJSONObject("data").getString("nickname"));

        click(settings, R.id.modifypwd);
        press(dialog(), DialogInterface.BUTTON_NEGATIVE); // all empty: refused, the dialog comes back
        assertEquals("请输入旧密码、新密码和确认密码", toast());
        changePassword("pw1", "pw2", "pw3");
        // The mismatch toast is read without waiting, while the wrong old password needs a wait
        // for the server's answer.
        assertEquals("新密码和确认密码不一致", toast());
        changePassword("bad", "pw2", "pw2");
        waitFor(() -> "原密码错误".equals(toast()));
        // The dialog is gone after the server's refusal, so it is opened again for the correct
        // change.
        click(settings, R.id.modifypwd);
        changePassword("pw1", "pw2", "pw2");
        waitFor(() -> "密码已修改".equals(toast()));

        click(settings, R.id.icon);
        // The gallery entry is item 2 in the avatar dialog and item 1 in the cover dialog.
        pickAndCrop(settings, 2);
        waitFor(() -> "头像已更新".equals(toast()));
        assertTrue(new File(StorageSetup.getTmpPath() + "/icon.jpg").exists());
        click(settings, R.id.headerBg);
        pickAndCrop(settings, 1);
        waitFor(() -> "封面已更新".equals(toast()));
        assertTrue(new File(StorageSetup.getTmpPath() + "/space_picture.jpg").exists());
        JSONObject space = api("space_info", "uid", uid).getJSONObject("data");
        assertTrue(space.getString("icon").startsWith("http"));
        assertTrue(space.getString("space_picture").startsWith("http"));
        click(settings, R.id.backBtn);
        // Back leaves result code 2 for the caller.
        assertEquals(2, shadowOf(settings).getResultCode());

        // The old password no longer logs in, so that login screen stays open; the new password
        // finishes it.
        assertFalse(login(name, "pw1").isFinishing());
        assertTrue(login(name, "pw2").isFinishing());
    }

    private static void changePassword(String old, String password, String confirm) {
        View form = shadowOf(dialog()).getView();
        ((EditText) form.findViewById(R.id.oldPassword)).setText(old);
        ((EditText) form.findViewById(R.id.newPassword)).setText(password);
        ((EditText) form.findViewById(R.id.confirmPassword)).setText(confirm);
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
    }

    // the dialog's gallery item, then the crop tool writing its 640x640 output where asked
    private static void pickAndCrop(SettingActivity settings, int galleryItem) throws Exception {
        shadowOf(dialog()).clickOnItem(galleryItem);
        // The pick is answered with an 800x600 blue picture, after which the activity asks for a
        // crop with request code 3.
        IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("g.jpg", 800, 600, Color.BLUE))));
        IntentForResult crop = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(3, crop.requestCode);
        // The crop request names its output file. The test puts a 640x640 picture there and
        // returns OK with no data, so the activity must read the result from that file.
        File out = new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
        assertTrue(picture("c.jpg", 640, 640, Color.GREEN).renameTo(out));
        shadowOf(settings).receiveResult(crop.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void aBoundPlatformLogsInAsThatUserUntilUnbound() throws Exception {
        String uid = register(unique("bd"), "绑定者", "pw").getString("uid");
        final SettingActivity settings = start(SettingActivity.class);
        final TextView label = (TextView) settings.findViewById(R.id.weixinBindLabel);
        assertEquals("未绑定", label.getText().toString());
        click(settings, R.id.snsBind1);
        waitFor(() -> "已绑定".equals(label.getText().toString()));
        // Binding stores a non-empty bind id in the preferences.
        String bindId = pref("sns_weixin_bid");
        assertNotEquals("", bindId);

        final LoginActivity login = openLogin();
        click(login, R.id.snsBtn1);
        // Logging in through the same platform button finishes the login screen as the bound user.
        waitFor(() -> login.isFinishing());
        assertEquals(uid, pref("uid"));
        assertEquals(bindId, pref("sns_weixin_bid"));

        final SettingActivity again = start(SettingActivity.class);
        final TextView label2 = (TextView) again.findViewById(R.id.weixinBindLabel);
        assertEquals("已绑定", label2.getText().toString());
        click(again, R.id.snsBind1);
        waitFor(() -> "未绑定".equals(label2.getText().toString()));
        // Unbinding clears the stored bind id, and the same platform login then ends as a
        // different uid.
        assertEquals("", pref("sns_weixin_bid"));
        final LoginActivity login2 = openLogin();
        click(login2, R.id.snsBtn1);
        waitFor(() -> login2.isFinishing());
        assertNotEquals(uid, pref("uid"));
    }

    @Test
    public void clearCacheUpdateCheckFeedbackGuideAndLogOut() throws Exception {
        String uid = register(unique("cc"), "清理者", "pw").getString("uid");
        // A file placed in the http cache folder shows whether clearing reaches it.
        File cached = new File(AppUtil.getCacheDir() + "/http", "cache_test");
        cached.getParentFile().mkdirs();
        new FileOutputStream(cached).close();
        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.clearCache);
        // After 300 ms of idle time the clearing is done and the file is gone.
        idle(300);
        assertFalse(cached.exists());
        assertEquals("缓存清理完成", toast());

        click(settings, R.id.checkUpdate);
        // The check stores newVersion as NO when no update exists.
        waitFor(() -> "NO".equals(pref("newVersion")));
        assertEquals("已经是最新版本", toast());
        click(settings, R.id.feedback);
        Intent feedback = shadowOf(settings).getNextStartedActivity();
        assertEquals("意见反馈", feedback.getStringExtra("title"));
        assertTrue(feedback.getStringExtra("url").endsWith("act=feedback&uid=" + uid));

        click(settings, R.id.welcome);
        Intent guide = shadowOf(settings).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(guide.getBooleanExtra("reView", false));

        click(settings, R.id.logout);
        press(dialog(), DialogInterface.BUTTON_NEGATIVE); // 取消
        assertEquals("YES", pref("logined"));
        click(settings, R.id.logout);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Confirming logout sets result code 1 and logined NO, and a fresh settings screen hides
        // the logout row.
        assertEquals(1, shadowOf(settings).getResultCode());
        assertEquals("NO", pref("logined"));
        assertFalse(start(SettingActivity.class).findViewById(R.id.logout).isShown());
    }
}
