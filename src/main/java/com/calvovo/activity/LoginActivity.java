/*
 * Login screen offering name and password login, a forgotten-password request and third-party
 * sign-in through ShareSDK. attemptLogin, findPassword and startSnsAuth each put a loading dialog
 * in the shared progressDialog field and start a worker thread that is given this activity.
 * Platform callbacks arrive in onComplete, onError and onCancel, which pack them into a Message
 * whose arg1 encodes the outcome, and handleMessage acts on those codes. saveLoginInfo stores the
 * account in preferences, returns the JSON to the caller as result code 1 and closes the screen.
 */
package com.calvovo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.calvovo.R;
import com.calvovo.util.AppUtil;
import com.calvovo.view.ToastUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements PlatformActionListener, Handler.Callback {

	Activity activity;
	private Button backButton;
	private Button loginButton;
	private Button registerButton;
	private Button forgotPasswordButton;
	private EditText userNameEdit;
	private EditText passwordEdit;
	private TextView serviceText;
	
	Button snsButton1;
	Button snsButton2;
	Button snsButton3;
	
	/**
	 * One dialog reference is shared by every flow; each new request replaces it, and
	 * handleMessage dismisses whichever one was created last.
	 */
	Dialog progressDialog;

	/**
	 * Set true by selectSnsPlatform and false by attemptLogin and onActivityResult, then read by
	 * saveLoginInfo to write "sns_login".
	 */
	private Boolean isSnsLogin;
	String loginType;	// 第三方登录方式
	String platformName;
	int snsType;	// 第三方登录类型

	@SuppressLint("HandlerLeak")
	Handler loginHandler = new LoginResponseHandler(this);
	
	@SuppressLint("HandlerLeak")
	Handler findPasswordHandler = new FindPasswordHandler(this);
	
	@SuppressLint("HandlerLeak")
	Handler authHandler = new LoginStatusHandler(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;

		setContentView(R.layout.activity_login);
		backButton = (Button) findViewById(R.id.backBtn);
		loginButton = (Button) findViewById(R.id.loginBtn);
		registerButton = (Button) findViewById(R.id.regBtn);
		forgotPasswordButton = (Button) findViewById(R.id.findpwdBtn);
		snsButton1 = (Button) findViewById(R.id.snsBtn1);
		snsButton2 = (Button) findViewById(R.id.snsBtn2);
		snsButton3 = (Button) findViewById(R.id.snsBtn3);
		userNameEdit = (EditText) findViewById(R.id.userName);
		passwordEdit = (EditText) findViewById(R.id.password);
		serviceText = (TextView) findViewById(R.id.service);
		serviceText.requestFocus();
		
		bindListeners();
		
		ShareSDK.initSDK(this);
	}

	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
	
	private void bindListeners() {
		
		backButton.setOnClickListener(new LoginBackClickListener(this));

		loginButton.setOnClickListener(new LoginSubmitClickListener(this));
		
		registerButton.setOnClickListener(new RegisterClickListener(this));

		forgotPasswordButton.setOnClickListener(new ForgotPasswordClickListener(this));
		
		// 第三方登录
		snsButton1.setOnClickListener(new WeixinLoginClickListener(this));
		snsButton2.setOnClickListener(new WeiboLoginClickListener(this));
		snsButton3.setOnClickListener(new QqLoginClickListener(this));
		
		serviceText.setOnClickListener(new ServiceAgreementClickListener(this));

		// Runs last in bindListeners, so the three sign-in buttons start hidden while
		// SnsCheckThread runs behind the loading dialog.
		hideSnsButtons();
	}
	
	private void hideSnsButtons() {
		snsButton1.setVisibility(View.GONE);
		snsButton2.setVisibility(View.GONE);
		snsButton3.setVisibility(View.GONE);

		progressDialog = ToastUtil.showLoadingDialog(activity, "");
		SnsCheckThread checkThread = new SnsCheckThread(this);
		checkThread.start();
	}

	/**
	 * 点击EditText以外的区域软键盘消失
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			// This is true only when the focused view is an EditText, so taps while a button or
			// nothing holds focus leave the keyboard alone.
			if (isOutsideEditText(v, ev)) {
				hideKeyboard(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isOutsideEditText(View v, MotionEvent ev) {
		if (v != null && v instanceof EditText) {
			int[] location = { 0, 0 };
			v.getLocationInWindow(location);
			int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			// Strict comparisons make a touch exactly on the border count as outside. Example: a
			// field at window position (100, 200) sized 300 by 50 spans x 100 to 400 and y 200 to
			// 250, so a tap at (50, 220) returns true and hides the keyboard.
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private void hideKeyboard(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	final  void attemptLogin() {

		// Marks this as a password login, so saveLoginInfo records "sns_login" as NO.
		isSnsLogin = false;
		String userName = userNameEdit.getText().toString();
		String password = passwordEdit.getText().toString();

		// Only an exactly empty field is rejected; input made only of spaces passes on to the
		// request thread.
		if (userName.equals("") || password.equals("")) {
			ToastUtil.showToast(this, "请输入用户名和密码", "error");
		} else {
			progressDialog = ToastUtil.showLoadingDialog(activity, "");
			LoginRequestThread loginThread = new LoginRequestThread(this, userName, password);
			loginThread.start();
		}
	}
	
	void saveLoginInfo(JSONObject info) {

		// Preferences are written one by one, so a JSONException partway leaves the earlier keys
		// saved. The result is still returned and the screen still finishes after the catch.
		AppUtil.putPreference(activity, "logined", "YES");
		AppUtil.putPreference(activity, "sns_login", isSnsLogin ? "YES" : "NO");
		
		try {
			// uid is concatenated, so a numeric or a string uid both work; the next three values
			// are cast, so they must be JSON strings.
			AppUtil.putPreference(activity, "uid", info.get("uid") + "");
			AppUtil.putPreference(activity, "nickname", (String) info.get("nickname"));
			AppUtil.putPreference(activity, "user_name", (String) info.get("user_name"));
			AppUtil.putPreference(activity, "account_key", (String) info.get("account_key"));

			if (info.has("bind")) {
				JSONArray bindArray = info.getJSONArray("bind");
				
				for (int i = 0; i < bindArray.length(); i++) {
					JSONObject bindInfo = bindArray.getJSONObject(i);
					
					String snsType = bindInfo.getString("sns_type");	// 第三方登录类型
					String bindId = bindInfo.getString("bind_id");	// 绑定的第三方id
					// Each bind entry gets its own key built from its type; for example, sns_type
					// "weibo" with bind_id "42" is saved under "sns_weibo_bid". A repeated type
					// overwrites the earlier id.
					AppUtil.putPreference(activity, "sns_" + snsType + "_bid", bindId);	// 保存第三方绑定ID
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
		Intent result = getIntent();
		result.putExtra("userInfo", info.toString());
		// Result code 1 with the "userInfo" JSON extra is the same shape that onActivityResult
		// accepts from a child screen.
		activity.setResult(1, result);
		activity.finish();
		overridePendingTransition(R.anim.page_move_in_right, R.anim.page_move_out_right);
	}
	
	final void showForgotPasswordDialog() {
		
		// This local variable shadows the userNameEdit field, so the dialog reads its own input
		// box rather than the login form's name.
		final EditText userNameEdit = new EditText(this);
		
		new AlertDialog.Builder(this)
		.setTitle("请输入用户名找回密码")
		.setView(userNameEdit)
		.setPositiveButton("取消", null)
		.setNegativeButton("提交", new TextInputConfirmListener(this, userNameEdit))
		.show();
	}
	
	void findPassword(String userName) {
		
		if (userName.equals("")) {
			ToastUtil.showToast(activity, "请输入用户名", "error");
			showForgotPasswordDialog();
		} else {
			progressDialog = ToastUtil.showLoadingDialog(activity, "");
			FindPasswordThread findThread = new FindPasswordThread(this, userName);
			findThread.start();
		}
	}
	
	private void startSnsAuth() {
		
		// Returns before any dialog is shown when the network is down, leaving nothing to dismiss.
		if (!AppUtil.isNetworkAvailable(activity)) {
			ToastUtil.showToast(this, getString(R.string.request_error), "error");
			return;
		}
		
		progressDialog = ToastUtil.showLoadingDialog(activity, "");

		SnsLoginCheckThread snsLoginCheckThread = new SnsLoginCheckThread(this);
		snsLoginCheckThread.start();
	}
	
	void selectSnsPlatform(int snsType) {
		
		isSnsLogin = true;
		this.snsType = snsType;
		
		// Codes 11, 12 and 13 map to weixin, weibo and qq. Any other code leaves loginType and
		// platformName as an earlier choice set them, or null on the first call.
		if (this.snsType == 11) {
			loginType = "weixin";
			platformName = Wechat.NAME;

		} else if (this.snsType == 12) {
			loginType = "weibo";
			platformName = "SinaWeibo";

		} else if (this.snsType == 13) {
			loginType = "qq";
			platformName = "QQ";
		}
		
		startSnsAuth();
	}
	
	final void closeActivity() {
		finish();
		overridePendingTransition(R.anim.page_move_in_right, R.anim.page_move_out_right);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		int eventKeyCode = event.getKeyCode();
		int keyAction = event.getAction();
		
		if (eventKeyCode == KeyEvent.KEYCODE_BACK && keyAction == KeyEvent.ACTION_DOWN) {
			closeActivity();
		}
		
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
		case 1:
			switch (resultCode) {
			case 1:
				// A null Intent is ignored. A missing or malformed extra throws inside the try and
				// is only logged, so nothing is saved.
				if (data != null) {
					try {
						isSnsLogin = false;
						JSONObject info = new JSONObject(data.getStringExtra("userInfo"));
						
						saveLoginInfo(info);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		
		Message msg = new Message();
		// arg1 carries the outcome code that handleMessage switches on: 1 for completion here, 2
		// for onError and 3 for onCancel. arg2 keeps the action and obj keeps the platform.
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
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

		case 1:
			Platform platform = (Platform) msg.obj;
			// The loading dialog is not dismissed here, unlike cases 2 and 3.
			SnsLoginThread snsLoginThread = new SnsLoginThread(this, platform);
			snsLoginThread.start();
			break;
		case 2:
			ToastUtil.showToast(activity, "授权失败", "success");
			progressDialog.dismiss();
			break;
		case 3:
			progressDialog.dismiss();
			break;
		}

		return false;
	}
	
}
