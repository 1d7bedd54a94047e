/*
 * Lets a user fill in a registration form, optionally pick a cropped avatar, and hand the fields
 * to a background thread. Clicks reach this activity through separate listener classes, each given
 * this activity, which call back into register, submitRegistration, showAvatarChooser or goBack.
 * Avatar picking is a chain of activity results: request code 1 or 2 starts a crop with code 3,
 * and the crop result is decoded, scaled to 200 pixels, shown masked and saved to tempImagePath.
 * The avatarSelected flag links that chain to register, which asks before submitting without an
 * avatar.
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
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvovo.R;
import com.calvovo.model.StorageSetup;
import com.calvovo.util.AppUtil;
import com.calvovo.util.BitmapUtil;
import com.calvovo.view.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 *
 * 表示一个用户的注册界面。
 * 在这里，用户将会填写用户名、密码等等。选择一个头像会是可选的，用户可以拍照或从图库拿一张图片作为头像。
 * 各项检查通过后，调用submitRegistration()在后台线程中提交注册申请。
 *
 *
 */
public class RegisterActivity extends Activity {

	private Button backButton, registerButton;
    private EditText userNameEdit, nicknameEdit, passwordEdit, confirmPasswordEdit;
    private ImageView iconView;
    private TextView serviceText;
    
    /**
     * Set to true only by an onCropResult call that decodes a bitmap; register reads it to decide
     * whether to ask about a missing avatar.
     */
    Boolean avatarSelected = false;
    /**
     * A single fixed path used as the file that request code 1 crops and as the file the cropped
     * avatar is saved to.
     */
    String tempImagePath;
    Activity activity;
    
	Dialog progressDialog;
    /**
     * The handler is given this activity, and progressDialog is package-visible next to it, so
     * both can be reached from classes in this package.
     */
    @SuppressLint("HandlerLeak") Handler handler = new RegisterResultHandler(this);

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_register);
        
        backButton = (Button) this.findViewById(R.id.backBtn);
        registerButton = (Button) this.findViewById(R.id.regBtn);
        userNameEdit = (EditText) this.findViewById(R.id.userName);
        nicknameEdit = (EditText) this.findViewById(R.id.nickname);
        passwordEdit = (EditText) this.findViewById(R.id.password);
        confirmPasswordEdit = (EditText) this.findViewById(R.id.confirmPassword);
        iconView = (ImageView) this.findViewById(R.id.icon);
        serviceText = (TextView) this.findViewById(R.id.service);
        // Focus starts on the agreement text rather than on an input field.
        serviceText.requestFocus();
        
        tempImagePath = StorageSetup.getTmpPath() + "/tmp.jpg";
        // The default app icon is shown until a crop result replaces it.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        iconView.setImageBitmap(bm);

        bindListeners();
    }
    
    private void bindListeners() {
    	backButton.setOnClickListener(new RegisterBackListener(this));
    	registerButton.setOnClickListener(new RegisterSubmitListener(this));
    	iconView.setOnClickListener(new RegisterAvatarListener(this));
    	serviceText.setOnClickListener(new RegisterAgreementListener(this));
    }
	
	//捕获键：后退
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (e.getAction() == KeyEvent.ACTION_DOWN) {
				goBack();
			}

			return false;
		}
		return false;
	}
	
	//捕获屏幕点击事件，若焦点在输入框上并且用户在输入框外部点击则隐藏键盘。
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
	        View v = getCurrentFocus();
	        if (shouldHideKeyboard(v, ev)) {
	            hideKeyboard(v.getWindowToken());
	        }
	    }
	    return super.dispatchTouchEvent(ev);
	}
	
	//判断点击区域，依此判断是否隐藏键盘
	private boolean shouldHideKeyboard(View v, MotionEvent event) {
		// Only a focused EditText can trigger hiding; any other focused view, or none, keeps the
		// keyboard.
		if ((v != null) && (v instanceof EditText)) {
			int[] location = { 0, 0 };
			v.getLocationInWindow(location);
			int left = location[0];
			int top = location[1];
			int right = left + v.getWidth();
			int bottom = top + v.getHeight();
			// Edges count as outside: a field at window position (20, 100) sized 300 by 50 keeps
			// the keyboard only for 20 < x < 320 and 100 < y < 150.
			if (event.getX() > left && event.getX() < right
			        && event.getY() > top && event.getY() < bottom) {
			    return false;
			} else {
			    return true;
			}
		} 
	    return false;
	}
	
	//隐藏键盘
	private void hideKeyboard(IBinder token) {
	    if (token != null) {
	        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	        im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	}
	
	//退回上一页面
	final void goBack() {
		finish();
		overridePendingTransition(R.anim.page_move_in_right, R.anim.page_move_out_right);
	}
	
	//检查各项字段输入内容正确后，调用注册方法。
	//若尚未选择头像，先弹窗询问。
	final void register() {
		String userName = userNameEdit.getText().toString();
		String nickname = nicknameEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		String confirmPassword = confirmPasswordEdit.getText().toString();

		// Checks run in order and only the first failure is shown; the password fields are checked
		// only for being empty.
		if (userName.equals("")) {
			ToastUtil.showToast(activity, "用户名不能为空", "error");
		} else if (nickname.equals("")) {
			ToastUtil.showToast(activity, "昵称不能为空", "error");
		} else if (password.equals("") || confirmPassword.equals("")) {
			ToastUtil.showToast(activity, "登录密码、确认密码不能为空", "error");
		} else {
			if (avatarSelected) {
				submitRegistration();
			} else {
				new AlertDialog.Builder(activity).setTitle("尚未选择头像")
						.setPositiveButton("跳过", new RegisterDialogOkListener(this))
						.setNegativeButton("选头像", new RegisterDialogCancelListener(this)).show();
			}
		}
	}
	
	//启动后台线程提交注册信息。
	final void submitRegistration() {
		
		// The fields are read again here because the dialog's skip path can reach this method
		// without going through register.
		String userName = userNameEdit.getText().toString();
		String nickname = nicknameEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		String confirmPassword = confirmPasswordEdit.getText().toString();
		// Kept in a field so it stays reachable after the thread starts.
		progressDialog = ToastUtil.showLoadingDialog(activity, "");
		new RegisterSubmitThread(this, userName, nickname, password, confirmPassword).start();
	}
	
	//用以触发选择头像的过程。弹出小窗口让用户选择拿图片的方式。
	final void showAvatarChooser() {
		final CharSequence[] menuItems = { "拍照", "从图库选取", getString(R.string.cancel).toString() };

		AlertDialog dlg = new AlertDialog.Builder(activity).setItems(menuItems,
				new PhotoSourceClickListener(this, tempImagePath)).create();
		dlg.show();
	}
	
	//通过指定的URI在本地获取图片，并调起图片裁剪页面。
	private void cropImage(Uri uri, int side) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", side);
		intent.putExtra("outputY", side);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, 3);
	}
	
	//在对图片裁剪后会获得裁剪后图片的URI，获得后这里将对URI转Bitmap，显示加遮罩的头像并保存到临时文件中。
	private void onCropResult(Uri uri) {
		// The flag is set before decoding, and reset below when decoding yields nothing.
		avatarSelected = true;
		Bitmap bm = decodeSampledBitmap(uri);
		// A result that cannot be opened or decoded selects no avatar, so registering asks again.
		if (bm == null) {
			avatarSelected = false;
			return;
		}
		// Any width other than 200 is rescaled to exactly 200 by 200, so the saved file has a
		// fixed size whatever the sampling produced.
		if (bm.getWidth() != 200) 
			bm = BitmapUtil.scaleBitmap(bm, 200, 200);
		
		iconView.setImageBitmap(AppUtil.applyIconMask(activity, bm));
		// The unmasked bitmap is saved while the view shows the masked copy; bm is recycled only
		// after both have used it.
		BitmapUtil.saveBitmap(bm, tempImagePath);
		avatarSelected = true;
		bm.recycle();
	}
	
	//将图片URI转换成可在内存中存放的Bitmap对象的过程。使用这种方法以避免得到OOM exception。
	private Bitmap decodeSampledBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image size, so the stream is opened twice: once for
			// bounds and once for the pixels.
			options.inJustDecodeBounds = true;
			InputStream stream = null;
			stream = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(stream, null, options);
			stream.close();

			int height = options.outHeight;
			int width = options.outWidth;
			int reqWidth = 200;
			int reqHeight = 200;

			int inSampleSize = 1;
			int widthRatio = width / reqWidth;
			int heightRatio = height / reqHeight;

			// The larger ratio wins: 800 by 1200 gives ratios 4 and 6, so 6 is used. Equal ratios,
			// such as 2 and 2 for 400 by 400, and any ratio of 0 from a side under 200 fall
			// through to 1.
			if (widthRatio < heightRatio && widthRatio >= 1) {
				inSampleSize = heightRatio;
			} else if (widthRatio > heightRatio && heightRatio >= 1) {
				inSampleSize = widthRatio;
			} else {
				inSampleSize = 1;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = inSampleSize;
			stream = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(stream, null, options);
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	//借此处理拍照、从图库获取图片以及裁剪完成后的逻辑。
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Code 1 needs RESULT_OK and crops the file at tempImagePath; code 2 crops the returned
	    // URI; code 3 matches the crop started by cropImage. Codes 2 and 3 only require non-null
	    // data.
	    if (requestCode == 1 && resultCode == RESULT_OK)
			cropImage(Uri.fromFile(new File(tempImagePath)), 200);

        else if (requestCode == 2 && data != null) 
            cropImage(data.getData(), 200);
		else if (requestCode == 3 && data != null) {
			onCropResult(data.getData());
		}

	    super.onActivityResult(requestCode, resultCode, data);
	}
}
