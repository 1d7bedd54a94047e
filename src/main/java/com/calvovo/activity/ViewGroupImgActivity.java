/*
 * Full-screen viewer for a list of photos passed in the "data" extra, starting at the
 * "currentIndex" extra. loadImage fetches each shown photo's "big" URL, and its callback stores
 * the bitmap in currentBitmap and binds it to the view tagged "img" in the ViewFlipper's current
 * child. Touches on that image go to a GestureDetector: a horizontal fling moves one photo, and a
 * single tap toggles the back button and tab bar. The save button exports currentBitmap with a
 * watermark to the export directory and asks the media scanner to index it.
 */
package com.calvovo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calvovo.R;
import com.calvovo.util.AppUtil;
import com.calvovo.util.BitmapUtil;
import com.calvovo.util.ImageLoader;
import com.calvovo.util.ImageFetcherResultHandler;
import com.calvovo.view.ToastUtil;
import com.calvovo.view.EnlargeImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//专辑图片查看页面
public class ViewGroupImgActivity extends Activity implements GestureDetector.OnGestureListener, View.OnTouchListener{
    Activity activity;
    Dialog loadingDialog;

    //页码标签
    private TextView pageLabel;

    //按键
    Button backButton; //退出
    private Button saveButton; //保存
    private Button feedbackButton; //反馈
    //图片
    EnlargeImageView currentImage;
    Bitmap currentBitmap;

    RelativeLayout tabBar;
    String photoId;//图片ID
    //滑动
    private GestureDetector gestureDetector;
    private ViewFlipper flipper = null;

    /**
     * Becomes true only after the 300 ms delayed start in onCreate; until then the save button
     * shows an error toast.
     */
    boolean imageReady = false; //判断是否可以保存
    /**
     * Seconds since the epoch at creation, used by goBack to report time spent.
     */
    private long startTime = 0;

    int currentIndex = 0; //当前页
    /**
     * Taken from photos.size() once in onCreate; it stays 0 when no data was passed, which blocks
     * flings.
     */
    private int totalCount = 0; //总数

    ArrayList photos = new ArrayList(); //放图片列表
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        gestureDetector = new GestureDetector(activity, this);
        startTime = System.currentTimeMillis() / 1000L;

        setContentView(R.layout.activity_viewphoto);

        //获取控件
        backButton = (Button)findViewById(R.id.backBtn);
        saveButton = (Button)findViewById(R.id.saveBtn);
        feedbackButton = (Button)findViewById(R.id.feedbackBtn);
        tabBar = (RelativeLayout)findViewById(R.id.tabBar);
        flipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        pageLabel = (TextView)findViewById(R.id.pageLabel);

        // Hidden until the first loadImage call makes it visible.
        feedbackButton.setVisibility(View.GONE);

        flipper.setInAnimation(this, android.R.anim.fade_in);//淡入动画
        flipper.setOutAnimation(this, android.R.anim.fade_out);//淡出动画
        bindButtons(); //绑定按钮事件

        Intent intent = getIntent();
        @SuppressWarnings("unchecked")
        List data = (List)intent.getExtras().getSerializable("data");
        if(data.size() > 0) {
            for (int i = 0;i < data.size(); i++) {
                photos.add((Map<String, Object>)data.get(i));//复制图片数据
            }
            // The caller's currentIndex must lie within photos; the label is one-based, e.g. index
            // 2 of 10 photos shows "3/10".
            currentIndex = intent.getIntExtra("currentIndex", 0);
            totalCount = photos.size();
            pageLabel.setVisibility(View.VISIBLE);
            pageLabel.setText((currentIndex + 1) + "/" + totalCount);
        } else {
            // An empty list closes the page at once, but the delayed runnable below is still
            // posted and checks photos.size() before loading.
            goBack(); //返回
        }
        // The first image load and imageReady both wait 300 ms after onCreate.
        new Handler().postDelayed(new Runnable(){

            @Override
            public void run() {
                imageReady = true; //允许保存
                if (photos.size() > 0) {
                    loadImage((String)((Map)photos.get(currentIndex)).get("big"));
                }
            }
        }, 300);
    }
    //赋予操作键函数
    private void bindButtons() {
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goBack();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Saving needs imageReady here, and saveImage also requires currentBitmap, which
                // is null while a fetch is pending.
                if (imageReady && photos != null) {
                    saveImage();
                } else {
                    ToastUtil.showToast(activity, "开始选项错误", "error");
                }
            }
        });

        feedbackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (imageReady) {
                }
            }
        });
    }

    //给图片加水印后导出到相册
    final void saveImage() {
        if (currentBitmap == null) {
            ToastUtil.showToast(activity, "数据没有加载完成", "error");
        } else {
            AppUtil.trackEvent(activity, "viewGroupImg", "export", "", "");
            Bitmap mark = BitmapFactory.decodeResource(getResources(), R.drawable.ic_watermark);

            // The watermark is scaled to a quarter of the photo width: for an 800 px wide photo
            // size is 200, so a 100 px mark gets factor 2.0.
            float size = currentBitmap.getWidth() * 0.25F;
            mark = BitmapUtil.scaleBitmap(mark, size / mark.getWidth());
            Bitmap merged = BitmapUtil.combine(currentBitmap, mark);//合并图片
            // File names are the export directory plus a timestamp with a .jpg suffix.
            String fileName = AppUtil.getExportDir() + "/" + AppUtil.getTimestamp() + ".jpg";
            BitmapUtil.saveBitmap(merged, fileName); //保存图片

            // Only the watermark and merged bitmaps are recycled; currentBitmap stays because the
            // viewer still displays it.
            mark.recycle();    //回收Bitmap内存
            merged.recycle();//回收Bitmap内存

            // The media scanner broadcast lets the gallery list the new file; a failure is only
            // logged, and the success toast is still shown.
            try {  //通知媒体库扫描新文件
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                File f = new File(fileName);
                Uri contentUri = Uri.fromFile(f);
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ToastUtil.showToast(activity, "已成功导出到相册Download目录", "success");
        }
    }

    final void goBack() {
        // The back event records the one-based page and whole seconds on screen, e.g. started at
        // 1000 and leaving at 1045 sends "45".
        AppUtil.trackEvent(activity, "viewGroupImg", "back", "page" + (currentIndex + 1), (System.currentTimeMillis() / 1000L - startTime) + "");
        finish();
        overridePendingTransition(R.anim.page_move_in_right, R.anim.page_move_out_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack();
        }
        return false;
    }

    // 加载指定地址的大图
    final void loadImage(String remoteUrl) {
        // Each load shows the feedback button and records the current photo's photo_id.
        feedbackButton.setVisibility(View.VISIBLE);
        photoId = (String)((Map)photos.get(currentIndex)).get("photo_id");
        loadingDialog = ToastUtil.showLoadingDialog(activity, null);
        // Cleared before fetching, so a save tapped mid-download reports the data as not loaded
        // rather than exporting the previous photo.
        currentBitmap = null;
        ImageLoader fetcher = new ImageLoader();//下载器
        fetcher.loadImage(activity, remoteUrl, "", new ImageFetcherResultHandler() {

            @Override
            protected void onException(boolean result) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ToastUtil.showToast(activity, getResources().getString(R.string.request_error), "error");
            }

            //图片加载完成后显示
            @Override
            protected void onImageFetchComplete(Bitmap image, String url, boolean result) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // The fetched bitmap becomes the export source and is bound to whichever flipper
                // child is current when the callback runs.
                currentBitmap = image; //将加载图片给重新赋值
                bindCurrentImage();
            }

        });
    }

    //绑定当前图片
    final void bindCurrentImage() {
        // The image view is looked up by its "img" tag inside the flipper's current child, so each
        // child layout must carry one.
        currentImage = (EnlargeImageView) flipper.getCurrentView().findViewWithTag("img");
        if (currentBitmap != null) {
            currentImage.setImageBitmap(currentBitmap);//读入打开的图片
        } else {
            currentImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_empty_picture));
        }

        // This is the only place the touch listener is attached, so the gesture detector sees no
        // taps or flings until an image has been bound.
        currentImage.setOnTouchListener(this);
        currentImage.setLongClickable(true);
        currentImage.setOnTouchImageViewListener(new EnlargeImageView.OnZoomListener() {

            @Override
            public void onZoomChanged() {
            }

        });
    }

    /**
     * Among these gesture callbacks, only onFling can return true.
     */
    @Override
    public boolean onDown(MotionEvent e) {   return false;}

    @Override
    public void onLongPress(MotionEvent e) { }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {}
    @Override
    public boolean onSingleTapUp(MotionEvent e) { //切换菜单显示
        // The tab bar copies the back button's new visibility, so both appear or hide together
        // even if they started out of step.
        backButton.setVisibility(backButton.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
        tabBar.setVisibility(backButton.getVisibility());
        return false;
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY) {  //当照片滑动位置时改变标签页
        boolean result = false;
        // Flings are ignored while the image is zoomed, so panning a zoomed photo does not change
        // pages.
        if (!currentImage.isZoomed() && totalCount != 0) { //当前的图片没有放大
            // A horizontal move over 10 px counts as a swipe: e1.x 300 to e2.x 100 gives 200 and
            // moves to the next photo; vertical distance is not checked.
            if (e1.getX() - e2.getX() > 10) { //表示图片往左滑动，所以当前页码需要+1
                // At the last photo the swipe is still reported as handled, but the index, flipper
                // and label stay put.
                if (totalCount > 0 && currentIndex < totalCount - 1) {
                    currentIndex += 1;
                    // The flipper only swaps child views; the photo itself arrives later through
                    // loadImage and bindCurrentImage.
                    flipper.showNext();
                    pageLabel.setText((currentIndex + 1) + "/" + totalCount);
                    loadImage((String) ((Map) photos.get(currentIndex)).get("big"));
                }
                result = true;
            } else if (e1.getX() - e2.getX() < -10) { //表示图片往右滑动，所以当前页码需要-1
                // At the first photo a right swipe changes nothing but is still consumed.
                if (totalCount > 0 && currentIndex > 0) {
                    currentIndex -= 1;
                    flipper.showPrevious();
                    pageLabel.setText((currentIndex + 1) + "/" + totalCount);
                    loadImage((String)((Map)photos.get(currentIndex)).get("big"));
                }
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // The detector's result becomes the touch listener's result.
        return gestureDetector.onTouchEvent(e);
    }
}
