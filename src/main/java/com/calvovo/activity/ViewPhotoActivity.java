/*
 * Full-screen viewer that pages through the photo maps passed in the intent's data extra, starting
 * at the currentIndex extra. Touches on the current EnlargeImageView go to a GestureDetector. A
 * horizontal fling moves the ViewFlipper and loads the next or previous photo's big path, but not
 * while the image is zoomed. In preview mode the image is fetched through ImageLoader behind a
 * loading dialog and the report button is shown; otherwise the path is decoded as a local file. A
 * single tap toggles the back button and tab bar, and save writes the shown bitmap to the save
 * directory.
 */
package com.calvovo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calvovo.R;
import com.calvovo.util.AppUtil;
import com.calvovo.util.BitmapUtil;
import com.calvovo.util.ImageLoader;
import com.calvovo.view.EnlargeImageView;
import com.calvovo.view.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 图片大图显示
 */
public class ViewPhotoActivity extends Activity implements
		GestureDetector.OnGestureListener, OnTouchListener {
	Activity activity;

	RelativeLayout tabBar;
	Button backButton;
	private Button saveButton;
	private Button feedbackButton;
	/**
	 * Holds the image now shown; null means not loaded yet, and saveBitmap then only shows an
	 * error toast.
	 */
	Bitmap bitmap;

	EnlargeImageView enlargeImageView;
	Dialog loadingDialog;

	private GestureDetector gestureDetector;
	
	/**
	 * Set from the isPhotoPreview extra; in loadPhoto it chooses remote loading over decoding a
	 * local file.
	 */
	private boolean photoPreview = false;
	/** 放大时是否已隐藏按钮栏 */
	boolean barsHidden = false;
	
	private ViewFlipper viewFlipper = null;
	int currentIndex = 0;
	private int pageCount = 0;
	ArrayList photos = new ArrayList();
	String photoId;

	private TextView pageLabel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;
		
		gestureDetector = new GestureDetector(activity, this);
				
		setContentView(R.layout.activity_viewphoto);

		backButton = (Button) findViewById(R.id.backBtn);
		saveButton = (Button) findViewById(R.id.saveBtn);
		feedbackButton = (Button) findViewById(R.id.feedbackBtn);
		tabBar = (RelativeLayout) findViewById(R.id.tabBar);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		pageLabel = (TextView) findViewById(R.id.pageLabel);
		
		// The report button stays hidden until loadPhoto runs in preview mode.
		feedbackButton.setVisibility(View.GONE);
		
		viewFlipper.setInAnimation(this, android.R.anim.fade_in);
		viewFlipper.setOutAnimation(this, android.R.anim.fade_out);
		
		bindButtons();
		
		Intent intent = getIntent();
		// Each entry is used as a Map, read later by its big key and, in preview mode, by
		// photo_id.
		List all = (List) intent.getExtras().getSerializable("data");
		
		if(all.size()>0){
			for(int i=0;i<all.size();i++){
				photos.add((Map)all.get(i));
			}
			// The label is one-based: index 2 of 5 photos reads 3/5.
			currentIndex = intent.getIntExtra("currentIndex", 0);
			pageCount = photos.size();
			pageLabel.setVisibility(View.VISIBLE);
			pageLabel.setText((currentIndex+1)+"/"+pageCount);
		}else{
			// close finishes the page, but onCreate still runs to its end, including the delayed
			// load post.
			close();
		}
		
		if(intent.hasExtra("isPhotoPreview")){
			photoPreview = intent.getBooleanExtra("isPhotoPreview", false);
		}

		Handler handler = new Handler();
		// ViewPhotoLoadRunnable runs 300 ms later on this thread's looper rather than inside
		// onCreate.
		handler.postDelayed(new ViewPhotoLoadRunnable(this), 300);

	}

	private void bindButtons() {
		backButton.setOnClickListener(new ViewPhotoBackClickListener(this));
		saveButton.setOnClickListener(new ViewPhotoSaveClickListener(this));
		feedbackButton.setOnClickListener(new ViewPhotoReportClickListener(this));
	}

	final void saveBitmap() {
		if (bitmap == null) {
			ToastUtil.showToast(activity,
					"数据没有加载完成", "error");
		} else {
			String fileName = AppUtil.getSaveDir() + "/" + AppUtil.getFileName()
					+ ".jpg";
			BitmapUtil.saveBitmap(bitmap, fileName);

			try {
				// ACTION_MEDIA_MOUNTED for the external storage root prompts a media rescan; a
				// failure is only logged, and the success toast still shows.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
						Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			} catch (Exception e) {
				e.printStackTrace();
			}

			ToastUtil.showToast(
					activity, "已成功导出到相册Download目录",
					"success");
		}
	}
	
	/**
	 * 关闭页面
	 */
	final void close(){
		finish();
		// The slide animation replaces the default finish transition.
		overridePendingTransition(R.anim.page_move_in_right, R.anim.page_move_out_right);;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key's down event closes the page.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			close();
		}
		return false;
	}
	
	final void loadPhoto(String path){
		// Preview mode records photoId, clears bitmap so saving is refused until a new image
		// arrives, and hands path to ImageLoader with a callback bound to this activity.
		if(photoPreview){
			feedbackButton.setVisibility(View.VISIBLE);
			photoId = (String) ((Map)photos.get(currentIndex)).get("photo_id");
			loadingDialog = ToastUtil.showLoadingDialog(activity, null);
			bitmap = null;
			ImageLoader loader = new ImageLoader();
			loader.loadImage(activity, path, "", new ViewPhotoBitmapCallback(this));
		}else{
			// Local mode decodes on the UI thread; if decoding yields null, showCurrentImage shows
			// the empty-picture drawable.
			bitmap = BitmapFactory.decodeFile(path);
			showCurrentImage();
		}
	}
	
	final void showCurrentImage(){
		// The view is found by its img tag inside the flipper's current child, so this must run
		// after the flipper has moved.
		enlargeImageView = (EnlargeImageView) viewFlipper.getCurrentView().findViewWithTag(
				"img");
		if(bitmap!=null){
			enlargeImageView.setImageBitmap(bitmap);	
		}else{
			enlargeImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_empty_picture));
		}				
		// Routing the image's touches to onTouch is what lets the gesture detector see flings and
		// taps.
		enlargeImageView.setOnTouchListener(this);
		enlargeImageView.setLongClickable(true);
		enlargeImageView.setOnTouchImageViewListener(new ViewPhotoZoomListener(this));
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean result = false;
		// While the image is zoomed, a fling never changes the page.
		if (enlargeImageView.isZoomed())
			return result;

		if(pageCount==0) return result;
			
		// Direction comes from start x minus end x, with more than 10 pixels needed: from 300 to
		// 120 gives 180 and moves to the next photo. At either end the fling is still consumed,
		// but nothing changes.
		if (e1.getX() - e2.getX() > 10) {
			if(pageCount>0 && currentIndex<pageCount-1){
				currentIndex++;
				viewFlipper.showNext();
				pageLabel.setText((currentIndex+1)+"/"+pageCount);
				loadPhoto((String) ((Map)photos.get(currentIndex)).get("big"));			
			}
			result = true;
		} else if (e1.getX() - e2.getX() < -10) {
			if(pageCount>0 && currentIndex>0){
				currentIndex--;
				viewFlipper.showPrevious();
				pageLabel.setText((currentIndex+1)+"/"+pageCount);
				loadPhoto((String) ((Map)photos.get(currentIndex)).get("big"));			
			}
			result = true;
		}
		return result;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
    	// The back button flips between VISIBLE and INVISIBLE, and the tab bar copies its new
    	// state.
    	backButton.setVisibility(backButton.getVisibility()==View.INVISIBLE?View.VISIBLE:View.INVISIBLE);
		tabBar.setVisibility(backButton.getVisibility());
    	return false;
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector's result decides whether the image view's touch is consumed.
		return gestureDetector.onTouchEvent(event);
	}

}
