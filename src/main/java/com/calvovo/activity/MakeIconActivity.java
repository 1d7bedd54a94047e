/*
 * Lets the user pick a face photo from the gallery, the system camera or MakeCameraActivity, shows
 * a preview, and starts FaceDetectThread on it. startPickSource chooses the source by sourceMode.
 * onActivityResult decodes the returned image at a reduced size through decodeBitmap, and
 * showPreview lays out the preview and starts detection behind the progress dialog. sendLandmarks
 * turns landmarkPoints into a JSON string before starting SaveIconThread. The threads report back
 * through resultHandler and saveHandler. showConfirm and showSelect swap which tab-bar buttons are
 * visible, and goBack closes the preview before it leaves the activity.
 */
package com.calvovo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calvovo.R;
import com.calvovo.model.StorageSetup;
import com.calvovo.util.AppUtil;
import com.calvovo.view.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MakeIconActivity extends Activity {
	Activity activity;
	private Button backButton, remakeButton, confirmButton, cancelButton;
	private Button selectFromLibraryButton, selectFromCameraButton, selectFromSmallCameraButton;
	private RelativeLayout previewView, tabBar;
	private ImageView previewImageView;
	String photoPath;
	Bitmap bitmap;
	Dialog progressDialog;
	int[] foreheadColor, leftCheekColor, rightCheekColor, baseSkinColor, landmarkPoints;
	String landmarkJson;
	private boolean processing = false;
	/**
	 * 0 picks from the gallery, 1 uses the system camera app, and any other value opens
	 * MakeCameraActivity.
	 */
	int sourceMode = 0;

	// 自定义的native方法
	public native int[] FindFaceLandmarks(float x, float y);

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_makeicon);
		activity = this;

		backButton = (Button) findViewById(R.id.backBtn);
		remakeButton = (Button) findViewById(R.id.remakeBtn);
		confirmButton = (Button) findViewById(R.id.confirmBtn);
		cancelButton = (Button) findViewById(R.id.cancelBtn);
		selectFromLibraryButton = (Button) findViewById(R.id.selectFromLibrary);
		selectFromCameraButton = (Button) findViewById(R.id.selectFromCamera);
		selectFromSmallCameraButton = (Button) findViewById(R.id.selectFromSmallCamera);
		previewView = (RelativeLayout) findViewById(R.id.previewView);
		tabBar = (RelativeLayout) findViewById(R.id.tabBar);
		previewImageView = (ImageView) findViewById(R.id.previewImageView);
		progressDialog = ToastUtil.showLoadingDialog(activity, "");
		// The dialog is created and hidden at once so the field is non-null for the show() calls
		// in detectLandmarks and sendLandmarks, which do not check for null.
		progressDialog.dismiss();
		// MakeCameraActivity builds the same path, so both camera sources leave the image in this
		// file.
		photoPath = StorageSetup.getTmpPath() + "/tmp.png";

		this.bindListeners();
	}

	private void bindListeners() {
		System.loadLibrary("native_filter"); // 加载jni库

		backButton.setOnClickListener(new IconBackClickListener(this));
		selectFromLibraryButton.setOnClickListener(new LibrarySourceClickListener(this));
		selectFromCameraButton.setOnClickListener(new CameraSourceClickListener(this));
		selectFromSmallCameraButton.setOnClickListener(new InAppCameraSourceClickListener(this));
		cancelButton.setOnClickListener(new ResetClickListener(this));
		remakeButton.setOnClickListener(new IconRemakeClickListener(this));
		confirmButton.setOnClickListener(new SendLandmarksClickListener(this));
	}

	final void startPickSource() {
		// Both camera routes use request code 1 and the gallery uses 2. onActivityResult therefore
		// reads the file for 1 and the returned URI for 2.
		if (sourceMode == 0) {
			pickFromLibrary();
		} else if (sourceMode == 1) {
			captureFromCamera();
		} else {
			Intent intent = new Intent(activity, MakeCameraActivity.class);
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
		}
	}

	final void hidePreview() {
		tabBar.setVisibility(View.GONE);
		previewView.setVisibility(View.GONE);
	}

	private void captureFromCamera() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT, the camera app writes the photo to photoPath, and case 1 in
		// onActivityResult reads that file instead of the result intent.
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
		startActivityForResult(cameraIntent, 1);
	}

	private void pickFromLibrary() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, 2);
	}

	final void goBack() {
		// Back works in two steps: first it closes an open preview together with its tab bar, then
		// it leaves the activity.
		if (previewView.getVisibility() == View.VISIBLE) {
			previewView.setVisibility(View.GONE);
			tabBar.setVisibility(View.GONE);
		} else {
			this.finish();
			overridePendingTransition(R.anim.page_move_in_right,
					R.anim.page_move_out_right);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			this.goBack();
		}
		// Returning false marks no key as consumed.
		return false;
	}

	final void showConfirm() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Confirm state: only the remake button stays visible.
		tabBar.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.GONE);
		confirmButton.setVisibility(View.GONE);
		remakeButton.setVisibility(View.VISIBLE);
	}

	final void showSelect() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Select state: cancel and confirm are visible and remake is hidden.
		tabBar.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);
		confirmButton.setVisibility(View.VISIBLE);
		remakeButton.setVisibility(View.GONE);
	}

	@SuppressLint("HandlerLeak")
	Handler resultHandler = new FaceDetectHandler(this);
	@SuppressLint("HandlerLeak")
	Handler saveHandler = new SaveResultHandler(this);

	private void detectLandmarks(Bitmap bitmap) {
		// A null bitmap starts no detection and shows no dialog.
		if (bitmap != null) {
			progressDialog.show();
			new FaceDetectThread(this, bitmap).start();
		}
	}

	final void sendLandmarks() { // 提交识别
		// landmarkPoints holds x and y values in turn. Example: {10,20,30,40} becomes
		// "[[10,20],[30,40]]", and an empty array gives "[]". The array must be non-null and of
		// even length, because index i + 1 is read for each even i.
		landmarkJson = "[";
		for (int i = 0; i < landmarkPoints.length; i += 2) {
			landmarkJson += (i == 0 ? "[" : ",[") + landmarkPoints[i] + ","
					+ landmarkPoints[i + 1] + "]";
		}
		landmarkJson += "]";
		progressDialog.show();
		new SaveIconThread(this).start();
	}

	private void showPreview(Bitmap bitmap) {
		previewImageView.setImageBitmap(bitmap); // 设置预览图片
		int imgWidth = AppUtil.getScreenWidth(activity);
		// The preview fills the screen width and keeps the image's aspect ratio. Example: a
		// 640x480 bitmap on a 1080x1920 screen gives 1080 * 480 / 640 = 810 px.
		int imgHeight = imgWidth * bitmap.getHeight() / bitmap.getWidth();
		RelativeLayout.LayoutParams mli = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
		// Equal top and bottom margins centre the image vertically: (1920 - 810) / 2 = 555 px in
		// the example. They go negative when the image is taller than the screen.
		mli.setMargins(0, (AppUtil.getScreenHeight(activity) - imgHeight) / 2, 0,
				(AppUtil.getScreenHeight(activity) - imgHeight) / 2);
		previewImageView.setLayoutParams(mli);
		previewView.setVisibility(View.VISIBLE);
		remakeButton.setVisibility(View.GONE);
		detectLandmarks(bitmap);
	}

	private Bitmap decodeBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the image size, without allocating pixels.
			o.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, o);
			in.close();
			int level = 640;
			int scale = 1;
			// Example: a width of 2000 gives 2000 / 640 = 3, while 1000 or 500 gives 1. The
			// decoder rounds a sample size that is not a power of two down to one, so 3 decodes at
			// half size.
			if (o.outWidth >= level) {
				scale = o.outWidth / level;
			}
			o.inJustDecodeBounds = false;
			o.inSampleSize = scale;
			in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in, null, o);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Case 1 requires RESULT_OK. Case 2 only checks that data is non-null.
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = Uri.fromFile(new File(photoPath));
				Bitmap resizeBmp = decodeBitmap(uri);
				if (resizeBmp != null) {
					showPreview(resizeBmp); // 跳转到预览窗口
				}
			}
			break;
		case 2:
			if (data != null) {
				try {
					Bitmap resizeBmp = decodeBitmap(data.getData());
					if (resizeBmp != null) {
						showPreview(resizeBmp);
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}
}
