/*
 * Lets the user pick an image from the device gallery, decodes it at reduced size and saves it to
 * a temporary JPEG path. It then finishes with RESULT_OK. onCreate fits a bundled intro picture to
 * the screen height as a preview. selectFromLibrary launches the picker with request code 2, which
 * onActivityResult checks before decoding and saving.
 */
package com.calvovo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calvovo.R;
import com.calvovo.model.StorageSetup;
import com.calvovo.util.AppUtil;
import com.calvovo.util.BitmapUtil;
import com.calvovo.view.ToastUtil;

import java.io.IOException;
import java.io.InputStream;

public class SelectResourceActivity extends Activity {

	Activity activity;
	private Dialog loadingDialog;
	private Button backButton;
	private Button helpButton;
	private Button selectButton;
	private Button selectLibraryButton;
	ImageView previewView;
	private String tempPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_select_resource);
		activity = this;

		backButton = (Button) findViewById(R.id.backBtn);
		helpButton = (Button) findViewById(R.id.helpBtn);
		selectButton = (Button) findViewById(R.id.selectResBtn);
		selectLibraryButton = (Button) findViewById(R.id.selectFromRescenterBtn);
		previewView = (ImageView) findViewById(R.id.previewImageView);

		loadingDialog = ToastUtil.showLoadingDialog(activity, "");
		loadingDialog.dismiss();

		// The file name under the temp directory is fixed, so each selection overwrites the
		// previous file.
		tempPath = StorageSetup.getTmpPath() + "/tmp_res.jpg";

		Bitmap bit = BitmapFactory.decodeResource(getResources(), R.drawable.app_intro);
		// The intro image is scaled to the screen height, keeping its aspect ratio. A 720x1280
		// image on a 1080x2400 screen gives 720*2400/1280 = 1350 wide, and the margins
		// (1080-1350)/2 = -135 spread it past both edges while keeping it centred.
		int viewWidth = bit.getWidth() * AppUtil.getScreenHeight(activity) / bit.getHeight();
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(viewWidth, AppUtil.getScreenHeight(activity));
		layout.setMargins((AppUtil.getScreenWidth(activity) - viewWidth) / 2, 0, (AppUtil.getScreenWidth(activity) - viewWidth) / 2, 0);
		previewView.setLayoutParams(layout);
		previewView.setImageBitmap(bit);

		bindListeners();

		AppUtil.trackEvent(activity, "home", "select_resource", "open", "");
	}

	private void bindListeners() {
		backButton.setOnClickListener(new SelectBackListener(this));
		selectButton.setOnClickListener(new SelectConfirmListener(this));
		selectLibraryButton.setOnClickListener(new SelectLibraryListener(this));
		helpButton.setOnClickListener(new SelectHelpListener(this));
	}

	final void selectFromLibrary() {
		AppUtil.trackEvent(activity, "home", "select_resource", "select_from_library", "");

		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// Request code 2 must match the case handled in onActivityResult.
		startActivityForResult(intent, 2);
	}

	final void closeWithAnimation() {
		finish();
		overridePendingTransition(R.anim.page_move_in_right, R.anim.page_move_out_right);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			closeWithAnimation();
		}
		return false;
	}

	private Bitmap decodeSampledBitmap(Uri uri) {
		final int reqSize = 640;
		Bitmap bitmap = null;

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass decodes bounds only, filling outWidth and outHeight without
			// allocating pixels. The stream is then reopened for the second pass.
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			int height = options.outHeight;
			int width = options.outWidth;
			int inSampleSize = 1;

			// Integer division by 640. For a 4000x3000 image, widthScale is 6 and heightScale is
			// 4, and the branch below picks 6, the larger factor. If either scale is 0, as for
			// 3000x500, inSampleSize stays 1.
			int widthScale = width / reqSize;
			int heightScale = height / reqSize;

			if (widthScale <= heightScale && widthScale >= 1)
				inSampleSize = heightScale;
			else if (widthScale > heightScale && heightScale >= 1)
				inSampleSize = widthScale;

			options.inJustDecodeBounds = false;
			options.inSampleSize = inSampleSize;

			in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 2 is handled and resultCode is not checked. A result without an intent
		// is skipped by the null check.
		switch (requestCode) {
		case 2:
			try {
				if (data != null) {
					Bitmap selectedImage = decodeSampledBitmap(data.getData());
					if (selectedImage != null) {
						// RESULT_OK is set and the activity finished only after a successful
						// decode and save. A null decode leaves this screen open.
						BitmapUtil.saveBitmap(selectedImage, tempPath);
						selectedImage.recycle();
						AppUtil.trackEvent(activity, "home", "select_resource", "selected", "");

						Intent intent = getIntent();
						activity.setResult(RESULT_OK, intent);
						activity.finish();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
