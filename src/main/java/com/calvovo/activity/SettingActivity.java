/*
 * Runs the settings screen, where users edit their nickname, password, avatar, cover picture and
 * social-account bindings, clear the cache, check for updates and log out. onCreate reads login
 * and binding flags from preferences, hides the account rows when nobody is logged in, and hands
 * each row's click to a small listener object that calls back into the package-level methods here.
 * Slow work runs on separate Thread subclasses while a loading dialog is stored in progressDialog,
 * and results return through the Handler fields. Avatar and cover edits share one pipeline: a
 * picker dialog sets iconMode, onActivityResult sends the chosen image to the system cropper, and
 * the cropped file is downsampled, scaled, saved and uploaded.
 */
package com.calvovo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.calvovo.R;
import com.calvovo.model.StorageSetup;
import com.calvovo.util.AppUtil;
import com.calvovo.util.BitmapUtil;
import com.calvovo.util.UpdateChecker;
import com.calvovo.view.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class SettingActivity extends Activity implements Handler.Callback,
        PlatformActionListener {
    // 为true时，返回时回传结果
    boolean returnResult = false;
    Activity activity;
    private Button backButton;
    private TextView headerTitleView;
    private TextView newTipView;

    private LinearLayout modifyNickLayout;
    private LinearLayout modifyPwdLayout;
    private LinearLayout logoutLayout;
    private LinearLayout weixinBindLayout;
    private LinearLayout weiboBindLayout;
    private LinearLayout qqBindLayout;
    private LinearLayout clearCacheLayout;
    private LinearLayout checkUpdateLayout;
    private LinearLayout feedbackLayout;
    private LinearLayout welcomeLayout;
    private LinearLayout bindGroupTitleLayout;

    ImageView iconView;

    ImageView headerBgView;
    TextView weixinBindLabel;
    TextView weiboBindLabel;
    TextView qqBindLabel;
    
    /**
     * Scratch image paths, all under StorageSetup.getTmpPath() and set in onCreate: tmpImagePath
     * holds the photo to crop and then the scaled upload, cropImagePath receives the cropper's
     * output, and the last two are cached copies of the avatar and cover shown at startup.
     */
    String tmpImagePath;
    private String cropImagePath;
    String iconImagePath;
    String spacePicturePath;
    
    TextView iconTextView;

    /**
     * Only one loading dialog reference is kept, so starting a second operation overwrites the
     * first one's reference.
     */
    Dialog progressDialog;
    /**
     * Set by bindSnsPlatform to "weixin", "weibo" or "qq" before authorizing or unbinding, so the
     * bind and unbind threads can tell which account they are handling.
     */
    String snsType;
    String newNickname;

    /**
     * Each handler holds a reference to this activity so messages posted from the background
     * threads can update this screen.
     */
    @SuppressLint("HandlerLeak")
    Handler nicknameHandler = new NicknameUpdateHandler(this);
    @SuppressLint("HandlerLeak")
    Handler snsBindHandler = new SnsBindHandler(this);
    @SuppressLint("HandlerLeak")
    Handler passwordHandler = new ChangePasswordHandler(this);
    @SuppressLint("HandlerLeak")
    Handler avatarHandler = new AvatarUploadHandler(this);
    
    @SuppressLint("HandlerLeak")
    Handler coverHandler = new CoverUploadHandler(this);

    /**
     * Chooses between the avatar and cover pipelines: set true by showChangeIconDialog and false
     * by showChangeCoverDialog, then read in handleCroppedImage to pick the output size and which
     * upload to run.
     */
    private boolean iconMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_setting);

        backButton = (Button) findViewById(R.id.backBtn);
        modifyNickLayout = (LinearLayout) findViewById(R.id.modifynick);
        modifyPwdLayout = (LinearLayout) findViewById(R.id.modifypwd);
        logoutLayout = (LinearLayout) findViewById(R.id.logout);
        weixinBindLayout = (LinearLayout) findViewById(R.id.snsBind1);
        weiboBindLayout = (LinearLayout) findViewById(R.id.snsBind2);
        qqBindLayout = (LinearLayout) findViewById(R.id.snsBind3);
        clearCacheLayout = (LinearLayout) findViewById(R.id.clearCache);
        checkUpdateLayout = (LinearLayout) findViewById(R.id.checkUpdate);
        feedbackLayout = (LinearLayout) findViewById(R.id.feedback);
        welcomeLayout = (LinearLayout) findViewById(R.id.welcome);
        bindGroupTitleLayout = (LinearLayout) findViewById(R.id.bindGroupTitle);
        

        newTipView = (TextView) findViewById(R.id.newTip);

        headerBgView = (ImageView) findViewById(R.id.headerBg);
        iconView = (ImageView) findViewById(R.id.icon);
        iconTextView = (TextView) findViewById(R.id.iconTv);
        headerTitleView = (TextView) findViewById(R.id.headerTitle);
        weixinBindLabel = (TextView) findViewById(R.id.weixinBindLabel);
        weiboBindLabel = (TextView) findViewById(R.id.weiboBindLabel);
        qqBindLabel = (TextView) findViewById(R.id.qqBindLabel);

        tmpImagePath = StorageSetup.getTmpPath() + "/tmp.jpg";
        cropImagePath = StorageSetup.getTmpPath() + "/crop.jpg";
        iconImagePath = StorageSetup.getTmpPath() + "/icon.jpg";
        spacePicturePath = StorageSetup.getTmpPath() + "/space_picture.jpg";
        

        // Preference flags are compared with "YES"; any other stored value counts as false.
        if (AppUtil.getPreference(activity, "newVersion").equals("YES")) {
            newTipView.setVisibility(View.VISIBLE);
        }

        if (AppUtil.getPreference(activity, "logined").equals("YES")) {
            // The nickname and password rows are made visible only for sns_login accounts; without
            // that flag they keep the visibility set in the layout.
            if( AppUtil.getPreference(activity, "sns_login").equals("YES")){
                modifyNickLayout.setVisibility(View.VISIBLE);
                modifyPwdLayout.setVisibility(View.VISIBLE);
            }
            iconTextView.setText(AppUtil.getPreference(this, "nickname"));
            // An empty binding id means no account of that platform is linked; the same test in
            // bindSnsPlatform decides between binding and unbinding.
            weixinBindLabel.setText(AppUtil.getPreference(activity, "sns_weixin_bid").equals("") ? "未绑定" : "已绑定");
            weiboBindLabel.setText(AppUtil.getPreference(activity, "sns_weibo_bid").equals("") ? "未绑定" : "已绑定");
            qqBindLabel.setText(AppUtil.getPreference(activity, "sns_qq_bid").equals("") ? "未绑定" : "已绑定");
            // The avatar and cover images are loaded only if a cached file exists, so the layout's
            // default images stay otherwise.
            if(new File(iconImagePath).exists()){
                Bitmap roundedIcon = BitmapFactory.decodeFile(iconImagePath);
                roundedIcon = AppUtil.applyIconMask(activity, roundedIcon);
                iconView.setImageBitmap(roundedIcon);
            }
            if(new File(spacePicturePath).exists()){
              Bitmap pic = BitmapFactory.decodeFile(spacePicturePath);
              headerBgView.setImageBitmap(pic);
                
            }
        }else{
            logoutLayout.setVisibility(View.GONE);
            modifyNickLayout.setVisibility(View.GONE);
            modifyPwdLayout.setVisibility(View.GONE);
            bindGroupTitleLayout.setVisibility(View.GONE);
            weixinBindLayout.setVisibility(View.GONE);
            weiboBindLayout.setVisibility(View.GONE);
            qqBindLayout.setVisibility(View.GONE);
            headerTitleView.setVisibility(View.GONE);
        }
        bindClickListeners();
        // ShareSDK is started here and stopped in onDestroy, so platform authorization works only
        // while this activity is alive.
        ShareSDK.initSDK(this);
    }
    
    @Override
    protected void onDestroy() {
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }
    
    /**
     * Each listener gets this activity and calls back into the matching method here, such as
     * showNicknameDialog or showLogoutConfirm.
     */
    private void bindClickListeners() {
        backButton.setOnClickListener(new SettingBackClickListener(this));
        modifyNickLayout.setOnClickListener(new SettingNicknameClickListener(this));
        modifyPwdLayout.setOnClickListener(new SettingPasswordClickListener(this));
        logoutLayout.setOnClickListener(new LogoutClickListener(this));
        iconView.setOnClickListener(new ChangeIconClickListener(this));
        headerBgView.setOnClickListener(new ChangeCoverClickListener(this));
        weixinBindLayout.setOnClickListener(new WeixinBindClickListener(this));
        weiboBindLayout.setOnClickListener(new WeiboBindClickListener(this));
        qqBindLayout.setOnClickListener(new QqBindClickListener(this));
        clearCacheLayout.setOnClickListener(new ClearCacheClickListener(this));
        checkUpdateLayout.setOnClickListener(new CheckUpdateClickListener(this));
        feedbackLayout.setOnClickListener(new FeedbackClickListener(this));
        welcomeLayout.setOnClickListener(new GuideClickListener(this));
       
    }

    final void showNicknameDialog() {
        final EditText inputServer = new EditText(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入新昵称").setView(inputServer)
                .setPositiveButton("取消", null)
                .setNegativeButton("提交", new NicknameDialogConfirmListener(this, inputServer))
                .show();
    }

    /**
     * Shows the loading dialog and then starts the thread; the thread is given this activity, so
     * it can reach newNickname and nicknameHandler.
     */
    final void updateNickname() {
        progressDialog = ToastUtil.showLoadingDialog(activity, "");

        Thread thread = new UpdateNicknameThread(this);
        thread.start();
    }

    /**
     * 第三方授权
     */
    void bindSnsPlatform(int item) {
        String pltName;
        if(item == 11){
            snsType = "weixin";
            pltName = Wechat.NAME;
        }else if(item == 12){
            snsType = "weibo";
            pltName = "SinaWeibo";
        }else{
            snsType = "qq";
            pltName = "QQ";
        }
        // 未绑定时，点选进行绑定
        if (item == 11 && AppUtil.getPreference(activity, "sns_weixin_bid").equals("") || item == 12
                && AppUtil.getPreference(activity, "sns_weibo_bid").equals("") || item == 13
                && AppUtil.getPreference(activity, "sns_qq_bid").equals("")) {
            Platform plt = ShareSDK.getPlatform(pltName);
            // Authorization results come back through onComplete, onError and onCancel.
            // SSOSetting(true) is set before showUser(null) asks the platform for the current
            // user.
            plt.setPlatformActionListener(this);
            plt.SSOSetting(true);
            plt.showUser(null);
        } else {
            unbindSnsPlatform();
        }
    }

    /**
     * 去除微信、微博、QQ等第三方授权的账号
     */
    private void unbindSnsPlatform() {
        progressDialog = ToastUtil.showLoadingDialog(activity, "");

        Thread thread = new SnsUnbindThread(this);
        thread.start();
    }

    final void showLogoutConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("确定退出登录吗？");
        builder.setPositiveButton("确定", new LogoutConfirmListener(this));
        builder.setNegativeButton("取消", new LogoutCancelListener(this));
        builder.create().show();

    }

    final void scheduleClearCache() {
        // A no-argument Handler posts to the calling thread's looper, so the cache task runs 300
        // ms later on that thread.
        new Handler().postDelayed(new ClearCacheTask(this), 300);
    }

    final void checkForUpdate() {
        UpdateChecker checker = new UpdateChecker(activity);
        checker.checkForUpdate();
    }

    final void showModifyPasswordDialog() {
        // The layout is inflated fresh on every call, so reopening the dialog after a validation
        // error shows empty fields.
        LayoutInflater mInflater = getLayoutInflater();
        View dialogView = mInflater.inflate(R.layout.layout_modifypwd,
                (ViewGroup) findViewById(R.id.dialog));

        final EditText edtOldPassword = (EditText) dialogView
                .findViewById(R.id.oldPassword);
        final EditText edtNewPassword = (EditText) dialogView
                .findViewById(R.id.newPassword);
        final EditText edtConfirmPassword = (EditText) dialogView
                .findViewById(R.id.confirmPassword);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("修改密码").setView(dialogView).setPositiveButton("取消", null)
                .setNegativeButton("确定", new PasswordDialogListener(this, edtOldPassword,
                        edtNewPassword, edtConfirmPassword)).show();
    }

    /**
     * Checks run in order: any empty field shows an error and reopens the dialog; a confirm value
     * that differs from the new password does the same; only valid input shows the loading dialog
     * and starts ChangePasswordThread with all three values.
     */
    final void changePassword(String oldPassword, String newPassword, String confirmPassword) {
        if (oldPassword.equals("") || newPassword.equals("")
                || confirmPassword.equals("")) {
            ToastUtil.showToast(activity, "请输入旧密码、新密码和确认密码", "error");
            showModifyPasswordDialog();
        } else {
            if (!confirmPassword.equals(newPassword)) {
                ToastUtil.showToast(activity, "新密码和确认密码不一致", "error");
                showModifyPasswordDialog();
            } else {
                progressDialog = ToastUtil.showLoadingDialog(activity, "");

                Thread thread = new ChangePasswordThread(this, oldPassword, newPassword, confirmPassword);
                thread.start();
            }
        }
    }

    private void uploadIcon(){
        progressDialog = ToastUtil.showLoadingDialog(activity, "");
        
        Thread thread = new UploadProfileThread(this);
        thread.start();
    }
    private void uploadCover(){
        progressDialog = ToastUtil.showLoadingDialog(activity, "");
        
        Thread thread = new UploadSpacePictureThread(this);
        thread.start();
    }
    
   
    /**
     * The slide-out transition is applied after finish on both branches.
     */
    final void exitPage() {
        if (returnResult) {
            Intent intent = getIntent();
            activity.setResult(2, intent);
            activity.finish();
        } else {
            finish();
        }
       
        overridePendingTransition(R.anim.page_move_in_right,
                R.anim.page_move_out_right);
    }

    // 监听back键返回
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            exitPage();
        }
        // False is always returned, even after handling Back, so later handling of the key event
        // is not blocked.
        return false;
    }

    final void showChangeIconDialog(){
        iconMode = true;
        // Old temporary and crop files are deleted first: onActivityResult only checks whether
        // these files exist, so a leftover file from an earlier attempt would be treated as a new
        // photo or crop after a cancel.
        File f = new File(tmpImagePath);
        if (f.exists()) {
            f.delete();
        }
        File cropF = new File(cropImagePath);
        if (cropF.exists()) {
            cropF.delete();
        }

        final CharSequence[] items = { "从大片选取", "拍照", "从图库选取", getString(R.string.cancel).toString() };
        AlertDialog dlg = new AlertDialog.Builder(activity).setTitle("更改头像")
                .setItems(items, new PhotoPickerListener(this)).create();
        dlg.show();
        
    }
    
    final void showChangeCoverDialog(){
        iconMode = false;
        File f = new File(tmpImagePath);
        if (f.exists()) {
            f.delete();
        }
        File cropF = new File(cropImagePath);
        if (cropF.exists()) {
            cropF.delete();
        }

        // The cover dialog has no first option like the avatar dialog and gets tmpImagePath, for
        // example as the camera's output target for request code 1.
        final CharSequence[] items = { "拍照", "从图库选取", getString(R.string.cancel).toString() };
        AlertDialog dlg = new AlertDialog.Builder(activity).setTitle("更改封面")
                .setItems(items, new PhotoSourceClickListener(this, tmpImagePath)).create();
        dlg.show();
        
    }
    
    private void cropImage(Uri uri, int size) {
        // Asks the system cropper for a square (1:1) image of size by size pixels. With
        // return-data false, the result is written to cropImagePath through the "output" extra
        // instead of being returned in the intent, and it comes back as request code 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", false);
        intent.putExtra("output", Uri.fromFile(new File(cropImagePath)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 3);
    }
    
    private void handleCroppedImage(Uri imageUri){
        // A null result means the URI was null or reading failed; the method then stops with no
        // upload.
        Bitmap image = decodeSampledBitmap(imageUri);
        if (image == null) {
            return;
        }

        // 将第一次压缩的结果再进行缩放
        if (image.getWidth() != 640) {
            image = BitmapUtil.scaleBitmap(image, 640,
                    640);
        }
        if (iconMode) {
            image = BitmapUtil.scaleBitmap(image, 200, 200);
        }

        // The scaled image overwrites tmpImagePath, replacing the original photo, and is recycled
        // right after saving, before the upload thread starts.
        BitmapUtil.saveBitmap(image, tmpImagePath);
        image.recycle();
        
        if(iconMode){
            uploadIcon();
        }else{
            uploadCover();
        }
        
    }
    /**
     * Reads the image twice: first only its bounds, then the pixels with a power-of-640 sample
     * size. Example: 1280 wide by 1920 high gives widthRatio 2 and heightRatio 3, so inSampleSize
     * is 3 and the decode is about 426 by 640. If either side is under 640, its ratio is 0 and the
     * sample size stays 1.
     */
    private Bitmap decodeSampledBitmap(Uri data) {
        Bitmap bitmap = null;
        if (data != null) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;

                // The first stream is used up by the bounds pass, so a second stream is opened for
                // the real decode.
                InputStream in = getContentResolver().openInputStream(data);
                BitmapFactory.decodeStream(in, null, options);
                in.close();
                int height = options.outHeight;
                int width = options.outWidth;
                int heightRatio = height / 640;
                int widthRatio = width / 640;
                int inSampleSize = 1;
                if (widthRatio < heightRatio && widthRatio >= 1) {
                    inSampleSize = heightRatio;
                } else if (widthRatio > heightRatio && heightRatio >= 1) {
                    inSampleSize = widthRatio;
                } else {
                    inSampleSize = 1;
                }

                options.inJustDecodeBounds = false;
                options.inSampleSize = inSampleSize;

                in = getContentResolver().openInputStream(data);
                bitmap = BitmapFactory.decodeStream(in, null, options);
                in.close();
            } catch (IOException e) {
                // On an IOException the error is printed and bitmap stays null, or holds whatever
                // the decode returned before the failure.
                e.printStackTrace();
            }

        } else {
            ToastUtil.showToast(this, "更新失败", "error");
        }
        
        return bitmap;
    }
  

    /**
     * android 用于处理页面跳转回来的图像资源
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // resultCode is never read; each case decides by whether a file or intent is present. Code
        // 1 expects a camera photo at tmpImagePath, code 2 a picked image URI in the intent, and
        // both go to a 640 crop; code 3 is the cropper's output file.
        switch (requestCode) {
        case 1: {
            File f = new File(tmpImagePath);
            if (f.exists()) {
                Uri imageUri = Uri.fromFile(f);
                cropImage(imageUri, 640);
            }
            break;
        }
        case 2: {
            if (intent != null) {
                Uri imageUri = intent.getData();
                cropImage(imageUri, 640);
            }
            break;
        }
        case 3: {
            File file = new File(cropImagePath);
            if (file.exists()) {
                Uri imageUri = Uri.fromFile(file);
                handleCroppedImage(imageUri);
            }
            break;
        }
        }
        super.onActivityResult(requestCode, resultCode, intent);

    }

    
    @Override
    public void onComplete(Platform platform, int action,
            HashMap<String, Object> res) {
        // The arg1 codes are 1 for complete, 3 for cancel and 2 for error; arg2 carries the action
        // and obj the platform. handleMessage acts on 1 and 2 only, so a cancel does nothing.
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = platform;
        // The message is passed with this activity, which implements Handler.Callback and handles
        // it in handleMessage.
        com.mob.tools.b.i.a(msg, this);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        Message msg = new Message();
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = platform;
        com.mob.tools.b.i.a(msg, this);
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        Message msg = new Message();
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = platform;
        com.mob.tools.b.i.a(msg, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.arg1) {
        case 1: {
            Platform platform = (Platform) msg.obj;
            // After a successful authorization, the loading dialog is shown and SnsBindThread gets
            // the platform so it can bind the account.
            progressDialog = ToastUtil.showLoadingDialog(activity, "");
            Thread thread = new SnsBindThread(this,platform);
            thread.start();
           
            break;
        }
        case 2: {
            ToastUtil.showToast(activity, "绑定失败", "error");
            break;
        }
        }

        // Returning false leaves the message unmarked as handled for any later dispatch.
        return false;
    }



}
