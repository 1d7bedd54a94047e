/*
 * Runs a camera screen whose preview fills half the screen, and returns the path of the photo to
 * the caller. onCreate sizes the overlay views, wires the click and tilt listeners, shows a
 * loading dialog and posts a delayed task. startCamera sizes the surface view and creates
 * CameraHandler. When the device has a front camera, startCamera queues message 3 so switchCamera
 * changes lens 500 ms later. takePhoto goes ahead only while upright is true, and message 2 then
 * runs returnResult one second later. The paused flag connects onPause, onResume, exitCamera and
 * stopCamera: while it is set, exitCamera does not close the camera and onResume reopens it.
 */
package com.calvovo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvovo.R;
import com.calvovo.camera.CameraSurfaceView;
import com.calvovo.camera.CameraManager;
import com.calvovo.camera.DisplayUtil;
import com.calvovo.model.StorageSetup;
import com.calvovo.util.AppUtil;
import com.calvovo.view.ToastUtil;

public class MakeCameraActivity extends Activity {
	Activity activity;
	private Button backButton, takePhotoButton, helpButton;
	private Button flashButton, switchButton;
	Button camPosButton;
	TextView posLabel;
	private ImageView maskImageView;
	ImageView introImageView;
	RelativeLayout cameraLayout;
	RelativeLayout frameLayout;
	RelativeLayout testIconLayout;
	private String photoPath;
	Dialog loadingDialog;
	// 加速度传感器
	private SensorManager sensorManager;
	private SensorEventListener sensorListener;
	/**
	 * upright must be true before takePhoto will shoot; it starts false, so a shot is refused
	 * until something sets it.
	 */
	boolean upright = false, sensorReady = false;
	// 照相机
	int cameraId = 0;
	CameraSurfaceView surfaceView = null;
	private CameraHandler cameraHandler = null;
	/**
	 * Set by onPause, takePhoto and stopCamera. While it is set, exitCamera skips stopCamera and
	 * onResume calls restartPreview.
	 */
	private boolean paused = false;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_makecamera);
		this.activity = this;

		backButton = (Button) findViewById(R.id.backBtn);
		takePhotoButton = (Button) findViewById(R.id.takePhotoBtn);
		helpButton = (Button) findViewById(R.id.helpBtn);
		flashButton = (Button) findViewById(R.id.flashBtn);
		switchButton = (Button) findViewById(R.id.switchBtn);
		cameraLayout = (RelativeLayout) findViewById(R.id.cameraView);
		frameLayout = (RelativeLayout) findViewById(R.id.frameView);
		testIconLayout = (RelativeLayout) findViewById(R.id.testIconView);
		maskImageView = (ImageView) findViewById(R.id.maskImageView);
		introImageView = (ImageView) findViewById(R.id.intro);
		posLabel = (TextView) findViewById(R.id.posLabel);
		camPosButton = (Button) findViewById(R.id.camPosBtn);

		// Example: on a 1080 px wide screen the mask is 540 px wide and 540 * 522 / 400 = 704 px
		// tall (integer division), which keeps a 400:522 ratio.
		int imgWidth = (int) (AppUtil.getScreenWidth(activity) * 0.5); // 以屏幕宽度为准
		int imgHeight = imgWidth * 522 / 400;
		RelativeLayout.LayoutParams mli = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
		mli.setMargins(0, 0, 0, 0);
		maskImageView.setLayoutParams(mli);

		// A square as wide as the mask, shifted right by half the screen width and down by 65 dp.
		RelativeLayout.LayoutParams tiv = new RelativeLayout.LayoutParams(imgWidth, imgWidth);
		tiv.setMargins((int) (AppUtil.getScreenWidth(activity) * 0.5),
				AppUtil.dipToPx(activity, 65), 0, 0);
		testIconLayout.setLayoutParams(tiv);

		// The position label is as wide as the mask, 40 dp tall and 170 dp from the top.
		RelativeLayout.LayoutParams mblp = new RelativeLayout.LayoutParams(imgWidth,
				AppUtil.dipToPx(activity, 40));
		mblp.setMargins(0, AppUtil.dipToPx(activity, 170), 0, 0);
		posLabel.setLayoutParams(mblp);

		// MakeIconActivity builds the same tmp.png path and reads the file through its own copy of
		// the path after this screen returns.
		photoPath = StorageSetup.getTmpPath() + "/tmp.png";

		// sensorManager must be set during onCreate because onResume, which always follows, uses
		// it without a null check.
		this.initListeners();
		// Among the methods here, only returnResult dismisses this dialog.
		loadingDialog = ToastUtil.showLoadingDialog(activity, "");
		new Handler().postDelayed(new CameraTaskRunnable(this), 500);
	}

	private void initListeners() {
		// If native_filter is missing, this throws UnsatisfiedLinkError during onCreate.
		System.loadLibrary("native_filter");
		backButton.setOnClickListener(new CameraClickListener(this));
		takePhotoButton.setOnClickListener(new CameraActionListener(this));
		switchButton.setOnClickListener(new CameraSwitchClickListener(this));
		helpButton.setOnClickListener(new CameraTutorialClickListener(this));
		camPosButton.setOnClickListener(new ToggleCameraPanelListener(this));
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// The listener is only built here. onResume registers it, and onPause and exitCamera
		// unregister it.
		sensorListener = new TiltSensorListener(this);
	}

	/**
	 * 处理拍照返回与镜头切换
	 */
	@SuppressLint("HandlerLeak")
	private class CameraHandler extends Handler {
		/**
		 * Code 1 does nothing: it is the delayed follow-up queued by startCamera and switchCamera.
		 * Code 2 comes from takePhoto and returns the result. Code 3 switches lens.
		 */
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				break;
			case 2:
				returnResult();
				break;
			case 3:
				switchCamera();
				break;
			}
			super.handleMessage(msg);
		}
	}

	final void exitCamera() { // 返回
		// Skipped while paused, because onPause and stopCamera have already closed the camera, and
		// after takePhoto the pending message 2 closes it.
		if (!paused)
			stopCamera();
		sensorManager.unregisterListener(sensorListener);
		finish();
		overridePendingTransition(R.anim.page_move_in_right,
				R.anim.page_move_out_right);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Leaving this screen unregisters the sensor even though onPause also does, so the
			// listener is removed before finish() returns.
			this.exitCamera();
		}
		// Returns false for every key, back included, so no key is marked as consumed here.
		return false;
	}

	protected void onResume() {
		// Reopens only after an earlier pause. The accelerometer is registered on every resume,
		// matching the unregister in onPause.
		if (this.paused) { // 重启摄像头
			restartPreview();
		}
		Sensor gsensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorManager.registerListener(sensorListener, gsensor, SensorManager.SENSOR_DELAY_GAME);
		super.onResume();
	}

	protected void onPause() { // 停止摄像头
		this.paused = true;
		this.stopCamera();
		sensorManager.unregisterListener(sensorListener);
		super.onPause();
	}

	final void startCamera() { // 启动摄像头
		try {
			surfaceView = (CameraSurfaceView) findViewById(R.id.camera_surfaceview);
			// 调节显示区域
			ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
			Point outSize = DisplayUtil.getScreenSize(this);
			// Example: a 1080x1920 screen gives a 540x960 preview, the same half-screen scale as
			// the overlays.
			layoutParams.width = (int) (outSize.x * 0.5);
			layoutParams.height = (int) (outSize.y * 0.5);
			surfaceView.setLayoutParams(layoutParams);
			cameraHandler = new CameraHandler();
			if (CameraManager.getInstance().hasFrontCamera()) {
				flashButton.setVisibility(View.GONE);
				switchButton.setVisibility(View.VISIBLE);
				// switchCamera toggles whatever id CameraManager reports, so it ends up on the
				// other lens.
				cameraHandler.sendEmptyMessageDelayed(3, 500); // 切换为前置镜头
																// 延时启动照相机
			} else {
				// Message 1 is a no-op in CameraHandler. Without a front camera, no lens change
				// follows.
				cameraHandler.sendEmptyMessageDelayed(1, 500);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This runs after the try, so the flash button ends hidden on every path, including when
		// an exception was caught.
		flashButton.setVisibility(View.GONE);
	}

	private void restartPreview() {
		// Without a front camera nothing is reopened here, nor before the delayed start task has run.
		if (cameraHandler != null && CameraManager.getInstance().hasFrontCamera()) {
			cameraHandler.sendEmptyMessageDelayed(3, 500);
		}
	}

	private void returnResult() {
		stopCamera();
		if (loadingDialog != null)
			loadingDialog.dismiss();
		// The launching intent is reused as the result, with the photo path added under "file".
		Intent intent = getIntent();
		intent.putExtra("file", photoPath);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}

	final void takePhoto() { // 拍照
		// Until upright is true, the only effect is an error toast.
		if (!this.upright) {
			ToastUtil.showToast(activity, "^_^ 请垂直拿手机", "error");
		} else {
			try { // 拍照
				// Setting paused before the shutter makes a later exitCamera skip stopCamera;
				// returnResult closes the camera instead.
				paused = true;
				// The hidden button cannot be tapped again before returnResult finishes the
				// activity.
				takePhotoButton.setVisibility(View.GONE);
				CameraManager.getInstance().takePicture();
				// Message 2 runs returnResult one second after takePicture is called.
				cameraHandler.sendEmptyMessageDelayed(2, 1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	final void switchCamera() {
		try {
			// 为了实现前后镜头切换
			int tempId = (CameraManager.getInstance().getCameraId() + 1) % 2;
			// The current camera is closed before the other id is opened. surfaceView was already
			// set in startCamera, because CameraHandler only exists once startCamera has run.
			CameraManager.getInstance().closeCamera();
			CameraManager.getInstance().openCamera(null, tempId);
			CameraManager.getInstance().startPreview(surfaceView.getSurfaceHolder(),
					DisplayUtil.getScreenSize(activity));
			cameraHandler.sendEmptyMessageDelayed(1, 1500);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopCamera() { // 关闭摄像头
		this.paused = true;
		// A pending switch would reopen the camera after it is closed.
		if (cameraHandler != null)
			cameraHandler.removeMessages(3);
		try {
			// Messages 1 and 2 stay queued. A pending 2 still runs returnResult, which calls this
			// method again.
			CameraManager.getInstance().closeCamera();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
