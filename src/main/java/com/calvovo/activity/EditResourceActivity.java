/*
 * Hosts a photo-editing screen that takes the first item map from the launch intent, loads its
 * "big" image, and lets the user toggle a header and switch between a sticker tab and a filter
 * tab. Both tabs fill their lists lazily on first open: filters are parsed from an inline JSON
 * table into maps and rendered as live-previewed thumbnails, while stickers are loaded on a
 * background thread. Choosing a sticker places it through setStickerBitmap, which records a
 * baseline geometry that applyStickerTransform later combines with the StickerEditView's scale,
 * drag centre and rotation on every touch. Heavy work (filtering, sticker loading, saving) runs on
 * threads that receive this activity, and the three handlers are constructed with it.
 */
package com.calvovo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvovo.R;
import com.calvovo.model.MakeupModel;
import com.calvovo.util.AppUtil;
import com.calvovo.util.BitmapUtil;
import com.calvovo.util.ImageLoader;
import com.calvovo.view.ToastUtil;
import com.calvovo.view.MatrixTransformView;
import com.calvovo.view.StickerEditView;
import com.calvovo.view.VerticalSeekBar;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditResourceActivity extends Activity {
	Dialog loadingDialog;
	Activity activity;
	private Button backButton;
	Button saveButton;
	private Button toggleButton;
	private Button stickerButton;
	private Button filterButton;
	private MatrixTransformView stickerImageView;
	private StickerEditView stickerEditView;
	VerticalSeekBar filterSeekBar;

	private HorizontalScrollView stickerScrollView;
	ImageView resultImageView;
	private LinearLayout stickerCategoryLayout;
	LinearLayout stickerListLayout;
	LinearLayout stickerListLayout2;
	private RelativeLayout showLayout;
	private RelativeLayout stickersLayout;
	private RelativeLayout tabBarLayout;
	private RelativeLayout stickerLayout;
	private RelativeLayout filterLayout;
	Bitmap sourceBitmap;

	/**
	 * Item map taken from the intent's "showItem" list; only its "big" entry is read here, to load
	 * the large image.
	 */
	Map itemData = new HashMap();
	/**
	 * Set back to false when the original image is chosen again in selectFilter.
	 */
	boolean filterApplied = false;
	// Tab标记，有tab处于选中状态的时候值为true
	private boolean tabLocked = false;
	/**
	 * Index into filterItems, where -1 means the unfiltered original; the filter thumbnail row is
	 * offset by one because slot 0 holds the original.
	 */
	int selectedFilterIndex = -1;
	private LinearLayout filterListLayout;
	int selectedStickerId;
	int selectedCategoryIndex;
	/**
	 * -1 means no sticker is placed; saveImage only rasterises the sticker layer when this is
	 * above -1.
	 */
	int selectedStickerIndex = -1;
	String selectedStickerCategory = "";
	String lastFilterName = "";
	String lastStickerName = "";
	private String currentTab = "";
	/**
	 * Baseline sticker geometry in pixels, written by setStickerBitmap and read by
	 * applyStickerTransform, which scales and moves the sticker relative to it.
	 */
	private int stickerTop;
	private int stickerLeft;
	private int stickerHeight;
	private int stickerWidth;
	private float stickerScale = 1f;
	/**
	 * Screen point the sticker was first centred on; applyStickerTransform measures the drag
	 * offset from it.
	 */
	private float centerX;
	private float centerY;

	/**
	 * Untyped lists of maps or views; stickerViews[i] and filterViews[i] are built in step with
	 * the item lists, so their sizes double as "already loaded" flags in showTab.
	 */
	ArrayList stickerCategories = new ArrayList();
	ArrayList stickerItems = new ArrayList();
	ArrayList stickerViews = new ArrayList();
	private ArrayList filterItems = new ArrayList();
	private ArrayList filterViews = new ArrayList();

	Bitmap resultBitmap;

	@SuppressLint("HandlerLeak")
	Handler saveHandler = new SaveHandler(this);
	@SuppressLint("HandlerLeak")
	Handler filterHandler = new FilterHandler(this);
	@SuppressLint("HandlerLeak")
	Handler stickerHandler = new StickerHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化视图
		setContentView(R.layout.activity_edit_resource);

		this.activity = this;
		this.backButton = (Button) this.findViewById(R.id.backBtn);
		this.saveButton = (Button) this.findViewById(R.id.saveBtn);
		this.toggleButton = (Button) this.findViewById(R.id.toogleBtn);
		this.stickerButton = (Button) this.findViewById(R.id.stickerBtn);
		this.filterButton = (Button) this.findViewById(R.id.filterBtn);
		this.stickerImageView = (MatrixTransformView) this.findViewById(R.id.stickerImageView);
		this.stickerScrollView = (HorizontalScrollView) this.findViewById(R.id.stickerScrollView);
		this.showLayout = (RelativeLayout) this.findViewById(R.id.showView);
		this.stickersLayout = (RelativeLayout) this.findViewById(R.id.stickersView);
		this.stickerLayout = (RelativeLayout) this.findViewById(R.id.stickerView);
		this.filterLayout = (RelativeLayout) this.findViewById(R.id.filterView);
		this.tabBarLayout = (RelativeLayout) this.findViewById(R.id.tabBar);
		this.resultImageView = (ImageView) this.findViewById(R.id.resImageView);
		this.filterListLayout = (LinearLayout) this.findViewById(R.id.filterListView);
		this.stickerCategoryLayout = (LinearLayout) this.findViewById(R.id.stickerCatView);
		this.stickerListLayout = (LinearLayout) this.findViewById(R.id.stickerListView);
		this.stickerListLayout2 = (LinearLayout) this.findViewById(R.id.stickerList2View);
		this.filterSeekBar = (VerticalSeekBar) this.findViewById(R.id.filterBar);

		// 50 is the neutral position: applyFilter maps it to an intensity of 0.7, matching the
		// fixed 0.7 used for the filter thumbnails.
		this.filterSeekBar.setProgress(50);
		// The dialog is created once and dismissed immediately so that showLoading and hideLoading
		// can reuse it later.
		this.loadingDialog = ToastUtil.showLoadingDialog(this.activity, "");
		this.loadingDialog.dismiss();

		this.bindListeners();

		// 获取传递过来的数据并载入大图
		List items = (List) this.getIntent().getExtras().getSerializable("showItem");
		// Only the first map of the list is used; an empty list leaves itemData empty and loads no
		// image.
		if (items.size() > 0) {
			this.itemData = (Map) items.get(0);
			this.loadBigImage();
		}
	}

	// 载入大图
	private void loadBigImage() {
		// The result is delivered asynchronously to BigImageLoadListener; the null argument is
		// passed as the loader's tag.
		new ImageLoader().loadImage(this.activity, (String) this.itemData.get("big"),
				null, new BigImageLoadListener(this));
	}

	private void bindListeners() {
		// 返回按钮文字监听器
		this.backButton.setOnClickListener(new BackClickListener(this));

		// 保存按钮文字监听器
		this.saveButton.setOnClickListener(new SaveClickListener(this));

		// 贴纸按钮监听器
		this.stickerButton.setOnClickListener(new StickerTabClickListener(this));

		// 滤镜按钮监听器
		this.filterButton.setOnClickListener(new FilterTabClickListener(this));

		// 图片按钮监听器，用于显示和隐藏title和tab等信息
		this.resultImageView.setOnClickListener(new ImageClickListener(this));

		// 按钮点击事件，切换当前激活的Tab的状态
		this.toggleButton.setOnClickListener(new ToggleClickListener(this));

		// 用于滤镜程度的滑块监听器
		this.filterSeekBar.setOnSeekBarChangeListener(new FilterSeekBarListener(this));
	}

	// 展开或收起当前激活Tab的面板，没有激活的Tab时全部重置
	final void toggleCurrentTab() {
		// Only the panel of the active tab is flipped, and the arrow icon follows it (down while
		// open, up while closed); with no active tab everything is reset instead.
		if (this.currentTab.equals("filter")) {
			if (this.filterLayout.getVisibility() == View.GONE) {
				this.toggleButton.setBackgroundResource(R.drawable.ic_down);
				this.filterLayout.setVisibility(View.VISIBLE);
			} else {
				this.toggleButton.setBackgroundResource(R.drawable.ic_up);
				this.filterLayout.setVisibility(View.GONE);
			}
		} else if (this.currentTab.equals("sticker")) {
			if (this.stickerScrollView.getVisibility() == View.GONE) {
				this.toggleButton.setBackgroundResource(R.drawable.ic_down);
				this.stickerScrollView.setVisibility(View.VISIBLE);
			} else {
				this.toggleButton.setBackgroundResource(R.drawable.ic_up);
				this.stickerScrollView.setVisibility(View.GONE);
			}
		} else {
			this.resetTabs();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The event is always dispatched to the views first, so the StickerEditView has already
		// updated its state before the transform is copied.
		super.dispatchTouchEvent(ev);
		if (currentTab.equals("sticker") && stickerEditView != null) {

			// While the edit view is unlocked, every touch event reapplies the full transform, so
			// the sticker image tracks the editor continuously.
			if(!stickerEditView.locked){
				applyStickerTransform();
			}

		}
		// Returns false whatever the views did with the event.
		return false;
	}

	/**
	 * 将贴纸的位置和大小信息应用上去。
	 */
	private void applyStickerTransform() {
		// A removed sticker is hidden and the selection is cleared, so saveImage will no longer
		// capture the sticker layer.
		if (stickerEditView.isRemoved()) { // 判断是否需要删除贴纸
			stickerEditView.setVisibility(View.GONE);
			stickerImageView.setVisibility(View.GONE);
			selectedStickerIndex = -1;
			selectedStickerId = 0;
			return;
		}
		// The matrix is rebuilt from scratch on each call in the order scale, translate, rotate,
		// so repeated calls do not accumulate.
		float scale = stickerEditView.scaleFactor;
		float factor = 1f;
		float scaleX = factor * scale;
		float scaleY = factor * scale;
		float translateX = 0f;
		float translateY = 0f;
		// Drag offset of the editor's centre from the initial centre, e.g. a centre moved from
		// (540,640) to (600,700) gives margins of 60 and 60.
		int leftMargin = (int) (factor * (stickerEditView.centerPoint.x - centerX));
		int topMargin = (int) (factor * (stickerEditView.centerPoint.y - centerY));
		int newStickerWidth = (int) (stickerWidth * scale);
		int newStickerHeight = (int) (stickerHeight * scale);
		// Shifting by half the size change keeps the sticker centred while it scales: with width
		// 200 and scale 1.5 the new width is 300 and left moves by -50, then by the drag offset.
		int newLeft = (int) (stickerLeft + (stickerWidth - newStickerWidth) * 0.5 + leftMargin);
		int newTop = (int) (stickerTop + (stickerHeight - newStickerHeight) * 0.5 + topMargin);
		// Angles above 360 wrap, e.g. 370 becomes 10; Java's remainder keeps the sign, so -30
		// stays -30.
		float rotation = stickerEditView.rotationAngle % 360;
		float pivotX = leftMargin + centerX;
		float pivotY = topMargin + centerY;
		// The base stickerScale from setStickerBitmap is multiplied in so the editor's scale is
		// relative to the initial size, and rotation pivots around the dragged centre.
		stickerImageView.resetMatrix();
		stickerImageView.scaleMatrix(stickerScale * scaleX, stickerScale * scaleY, translateX, translateY);
		stickerImageView.translateMatrix(newLeft, newTop);
		stickerImageView.rotateMatrix(rotation, pivotX, pivotY);
	}

	final void finishWithAnimation() {
		this.finish();
		this.overridePendingTransition(R.anim.page_move_in_right, R.anim.page_move_out_right);
	}

	final void toggleHeader() {
		// While a tab is open (tabLocked), taps on the image do not hide or show the header;
		// otherwise the back and save buttons and the tab bar all flip together.
		if (!this.tabLocked) {
			boolean headerVisible = this.tabBarLayout.getVisibility() == View.VISIBLE;
			int visibility = headerVisible ? View.GONE : View.VISIBLE;
			this.backButton.setVisibility(visibility);
			this.saveButton.setVisibility(visibility);
			this.tabBarLayout.setVisibility(visibility);
		}
	}

	private void resetTabs() {
		// 所有Tab重置为关闭状态
		this.toggleButton.setVisibility(View.GONE);

		// A fully transparent background un-highlights each tab button.
		this.filterButton.setBackgroundColor(Color.parseColor("#00000000"));
		this.filterLayout.setVisibility(View.GONE);
		this.filterSeekBar.setVisibility(View.GONE);

		this.stickerButton.setBackgroundColor(Color.parseColor("#00000000"));
		this.stickerLayout.setVisibility(View.GONE);
		if (this.stickerEditView != null) {
			this.stickerEditView.hideControls();
			// The flag is set alongside hideControls so the editor's field matches the hidden
			// state.
			this.stickerEditView.controlsHidden = true;
		}

		this.tabLocked = false;
		this.currentTab = "";
	}

	/**
	 * The tab open before the reset is kept, so tapping the active tab again just closes it, while
	 * tapping another tab resets and opens the new one.
	 */
	final void switchTab(String tab) {
		String oldCurrentTab = this.currentTab;
		this.resetTabs();

		if (!(oldCurrentTab.equals(tab))) {
			this.showTab(tab);
			this.currentTab = tab;
			this.tabLocked = true;
		}
	}

	private void showTab(String tab) {
		this.toggleButton.setVisibility(View.VISIBLE);

		if (tab.equals("filter")) {
			this.filterButton.setBackgroundColor(Color.parseColor("#e6333333"));
			// An empty view list means the tab has never been built, so the data is loaded (which
			// shows the panel itself); otherwise the existing panel is just shown again.
			if (this.filterViews.size() == 0) {
				this.loadFilters();
			} else {
				this.filterLayout.setVisibility(View.VISIBLE);
			}
		}

		if (tab.equals("sticker")) {
			this.stickerButton.setBackgroundColor(Color.parseColor("#e6333333"));
			if (this.stickerViews.size() == 0) {
				this.loadStickers();
			} else {
				this.stickerLayout.setVisibility(View.VISIBLE);
			}
			if (this.stickerEditView != null) {
				this.stickerEditView.showControls();
				this.stickerEditView.controlsHidden = false;
			}
		}
	}

	final void saveImage() {

		// 启动线程保存图像
		Bitmap stickerLayoutBitmap = null;
		// The sticker layer is drawn to an ARGB bitmap on the calling thread, before the save
		// thread starts; without a placed sticker null is passed.
		if (selectedStickerIndex > -1) {
			stickerLayoutBitmap = Bitmap.createBitmap(stickersLayout.getWidth(), stickersLayout.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(stickerLayoutBitmap);
			stickersLayout.draw(canvas);
		}

		AppUtil.trackEvent(this.activity, "editResource", "save", "",
				"");

		new SaveImageThread(this,
				stickerLayoutBitmap).start();
	}

	/**
	 * 从asset文件夹中读入图片
	 *
	 * @param fileName
	 *            文件名称，不包括文件夹名称
	 */
	private Bitmap loadAssetBitmap(String fileName) {
		AssetManager assetManager = this.getResources().getAssets();
		Bitmap bitmap = null;
		try {
			// File names are resolved under the "makeup/" asset folder; any IOException is printed
			// and null is returned.
			InputStream inputStream = assetManager.open("makeup/" + fileName);
			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Applies the currently selected filter to targetBitmap and returns the result;
	 * selectedFilterIndex must be a valid index into filterItems. Maps with a "filter" key only
	 * support "blackwhite" and otherwise come back unchanged; other maps are soft-light blended
	 * with either an asset overlay ("file") or a recoloured lightness mask ("color"). An
	 * OutOfMemoryError leaves the input bitmap as the result.
	 */
	final Bitmap applyFilter(Bitmap targetBitmap) {

		// 如果是滤镜，就根据指示生成滤镜效果
		if (((Map) filterItems.get(selectedFilterIndex)).containsKey("filter")) {
			// 处理黑白滤镜
			if (((Map) filterItems.get(selectedFilterIndex)).get("filter").equals("blackwhite")) {
				targetBitmap = BitmapUtil.toBlackWhite(targetBitmap);
			}
			return targetBitmap;
		}

		// 先转换尺寸并转成黑白图
		Bitmap processBitmap = null;

		try {
			// Maps seek bar progress linearly to overlay strength: progress 0 gives 0.4, 50 gives
			// 0.7 and 100 gives 1.0.
			float adjuster = 0.3f * (filterSeekBar.getProgress() - 50) / 50f + 0.7f;

			// if filterItems[selectedFilterIndex] contains file
			if (((Map) filterItems.get(selectedFilterIndex)).containsKey("file")) {
				// The asset overlay is scaled to the exact target size before its alpha is set, so
				// the blend covers the whole image.
				processBitmap = loadAssetBitmap((String) ((Map) filterItems
						.get(selectedFilterIndex)).get("file"));
				processBitmap = BitmapUtil.scaleBitmap(processBitmap,
						targetBitmap.getWidth(),
						targetBitmap.getHeight());
				processBitmap = BitmapUtil.applyAlpha(processBitmap,
						adjuster);
			} else {
				// 生成目标色彩图像
				Bitmap bitmapWB = MakeupModel.toLightnessMask(targetBitmap);
				// The colour is the int[] RGB triple built in loadFilters; the intermediate mask
				// is recycled once the recoloured bitmap exists.
				processBitmap = MakeupModel.recolorPixels(bitmapWB,
						(int[]) ((Map) filterItems.get(selectedFilterIndex)).get("color"),
						adjuster);
				bitmapWB.recycle();
			}

			// 与原图混合
			GPUImage gpuImage = new GPUImage(activity);
			GPUImageTwoInputFilter gpuImageSoftFilter = new GPUImageSoftLightBlendFilter();
			gpuImageSoftFilter.setBitmap(processBitmap);
			gpuImage.setImage(targetBitmap);
			gpuImage.setFilter(gpuImageSoftFilter);
			targetBitmap = gpuImage.getBitmapWithFilterApplied();
			gpuImage.deleteImage();
		} catch (OutOfMemoryError e) {
			// 内存不足时保留原图
		}

		// The overlay is recycled on both the success and out-of-memory paths.
		if (processBitmap != null) {
			processBitmap.recycle();
		}

		return targetBitmap;
	}

	// 启动应用滤镜执行
	final void startFilterTask() {
		// The dialog is shown here on the calling thread; hiding it is left to the code that
		// handles the thread's result.
		this.showLoading();
		new ApplyFilterThread(this).start();
	}

	// 显示 loading 画面
	final void showLoading() {
		this.loadingDialog.show();
	}

	// 隐藏 loading 画面
	final void hideLoading() {
		this.loadingDialog.dismiss();
	}

	/**
	 * Clears the cached sticker data first, so showTab treats the sticker tab as unloaded until
	 * the thread's results are rendered.
	 */
	final void loadStickers() {
		// 清空一下先
		this.stickerItems.clear();
		this.stickerViews.clear();

		// 显示 Loading 画面，载入
		this.showLoading();

		// 创建新线程进行资源读取
		new LoadStickersThread(this).start();
	}

	final void renderStickerCategories() {
		// 生成按钮
		this.stickerCategoryLayout.removeAllViews();
		// The highlighted button is the selected category, or index 0 when nothing has been chosen
		// yet.
		for (int index = 0; index < this.stickerCategories.size(); index++) {
			Button button = new Button(this.activity);
			button.setText((CharSequence) stickerCategories.get(index));
			button.setTextColor(this.selectedStickerCategory.equals("") && index == 0
					|| this.selectedStickerCategory.equals(stickerCategories.get(index)) ? Color.parseColor("#ee4b9a") : Color.BLACK);
			button.setBackgroundResource(R.drawable.transparent);

			button.setOnClickListener(new StickerCategoryClickListener(this, index));

			this.stickerCategoryLayout.addView(button);
		}
	}

	@SuppressLint("InflateParams")
	final void renderStickerItems() {
		// 显示贴纸列表装置
		this.stickerLayout.setVisibility(View.VISIBLE);

		// 生成按钮本体
		this.stickerListLayout.removeAllViews();
		this.stickerListLayout2.removeAllViews();

		LayoutInflater inflater = this.getLayoutInflater();

		// One ImageLoader is shared by all thumbnails, and each request is tagged "sticker"+index
		// so its listener can find the matching ImageView.
		int size = this.stickerItems.size();
		ImageLoader imageOptimizer = new ImageLoader();
		for (int index = 0; index < size; index++) {
			View itemView = inflater.inflate(R.layout.layout_sticker_item, null);

			ImageView thumb = (ImageView) itemView.findViewById(R.id.thumbnail);
			thumb.setTag("sticker" + index);
			imageOptimizer.loadImage(this.activity,
					(String) ((Map) stickerItems.get(index)).get("thumb"), "sticker" + index,
					new StickerThumbLoadListener(this, index));

			TextView label = (TextView) itemView.findViewById(R.id.label);
			label.setText((String) ((Map) stickerItems
					.get(index)).get("tip"));
			label.setVisibility(((Map) stickerItems.get(index))
					.get("tip").equals("") ? View.GONE
					: View.VISIBLE);

			ImageView selected = (ImageView) itemView
					.findViewById(R.id.selected);
			selected.setVisibility(this.selectedStickerId == Integer
					.parseInt((String) ((Map) stickerItems.get(index)).get("resplus_id")) ? View.VISIBLE
					: View.GONE);

			// Views are added to stickerViews in item order, so setStickerBitmap can pair
			// stickerViews[i] with stickerItems[i].
			itemView.setOnClickListener(new StickerItemClickListener(this, index));
			this.stickerViews.add(itemView);

			// 根据序号摆放到左侧或是右侧栏内
			if (index % 2 == 0) {
				// Even indices go to the first row and odd ones to the second, e.g. items 0,2,4 on
				// top and 1,3,5 below, giving a two-row horizontal grid.
				this.stickerListLayout.addView(itemView);
			} else {
				this.stickerListLayout2.addView(itemView);
			}
			// 横向滚动列表置于起始位置
			this.stickerScrollView.setScrollX(0);
		}
	}

	/**
	 * 设置贴纸
	 *
	 * @param bitmap
	 *            要设置上去的贴纸图像
	 */
	final void setStickerBitmap(Bitmap bitmap) {
		// Nothing is placed until the sticker list has been rendered.
		if (this.stickerViews.size() <= 0) {
			return;
		}

		// 更新贴纸选择列表
		for (int index = 0; index < this.stickerViews.size(); index++) {
			// The check mark is driven by selectedStickerId matched against each item's
			// "resplus_id", parsed as an integer; a non-numeric id would throw
			// NumberFormatException.
			ImageView selected = (ImageView) ((View) this.stickerViews
					.get(index)).findViewById(R.id.selected);
			selected.setVisibility(this.selectedStickerId == Integer
					.parseInt((String) ((Map) stickerItems.get(index)).get("resplus_id")) ? View.VISIBLE
					: View.GONE);
		}

		// 缩小图片尺寸，改为粘贴图片
		float scale = 200f / bitmap.getWidth();
		// Normalises the sticker to 200 px wide, e.g. 400x300 becomes 200x150.
		Bitmap scaledImage = Bitmap.createScaledBitmap(bitmap,
				(int) (scale * bitmap.getWidth()),
				(int) (scale * bitmap.getHeight()), true);

		// 计算初始比例
		float initialScale = 0.2f * AppUtil.getScreenWidth(this.activity)
				/ (scaledImage.getWidth() / 2);

		// 计算贴纸的初始位置
		int halfWidth = (scaledImage.getWidth() / 2);
		int halfHeight = (scaledImage.getHeight() / 2);
		// Worked example for a 1080x1920 screen and a 200x150 sticker: initialScale = 0.2*1080/100
		// = 2.16, the centre is (540,640), the margins are 540-216 = 324 and 640-162 = 478, and
		// the displayed size is 432x324.
		this.centerX = AppUtil.getScreenWidth(this.activity) / 2;
		this.centerY = AppUtil.getScreenHeight(this.activity) / 3;
		int leftMargin = (int) (this.centerX - (initialScale * halfWidth));
		int topMargin = (int) (this.centerY - (initialScale * halfHeight));

		// 记录一下生成的贴纸信息
		int newStickerWidth = (int) (initialScale * scaledImage.getWidth());
		int newStickerHeight = (int) (initialScale * scaledImage.getHeight());
		// These values become the baseline that applyStickerTransform scales and offsets from.
		this.stickerScale = initialScale;
		this.stickerWidth = newStickerWidth;
		this.stickerHeight = newStickerHeight;
		this.stickerLeft = leftMargin;
		this.stickerTop = topMargin;
		Point center = new Point((int) this.centerX, (int) this.centerY);

		// 显示贴纸本体
		this.stickerImageView.setBitmap(scaledImage);
		this.stickerImageView.resetMatrix();
		this.stickerImageView.scaleMatrix(initialScale, initialScale, 0, 0);
		this.stickerImageView.translateMatrix(leftMargin, topMargin);
		this.stickerImageView.setVisibility(View.VISIBLE);

		// 读入一个空的透明图片
		int emptyBitmapSize = (int) (AppUtil.getScreenWidth(this.activity) * 0.5);
		// A transparent square half the screen width on each side, handed to the editor as its
		// image, so only its controls show while the real sticker is drawn by stickerImageView.
		Bitmap emptyBitmap = Bitmap.createBitmap(emptyBitmapSize, emptyBitmapSize, Bitmap.Config.ARGB_8888);

		// The editor is created once and reused; later stickers only call setupImage again with
		// zero rotation and scale 1.
		if (this.stickerEditView == null) {
			// 生成新的贴纸编辑控件
			this.stickerEditView = new StickerEditView(this);
			this.stickerEditView.editable = true;

			// 把这家伙加到子图层里去
			FrameLayout.LayoutParams stickerEditViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			this.showLayout.addView(this.stickerEditView, stickerEditViewLayoutParams);
		}

		// 载入空图片，准备好贴纸
		this.stickerEditView.setupImage(emptyBitmap, center, 0, 1f);
		// The editor is made visible again here because applyStickerTransform hides it when the
		// sticker is removed.
		this.stickerEditView.setVisibility(View.VISIBLE);
		this.stickerEditView.controlsHidden = false;
		this.stickerEditView.showControls();
	}

	// 载入滤镜
	private void loadFilters() {
		// Each entry of the inline table becomes a map with "name" and an int[3] RGB "color";
		// entries built here never carry "file" or "filter", so they all take the colour path in
		// applyFilter.
		this.filterItems.clear();
		this.filterViews.clear();
		this.filterListLayout.removeAllViews();

		try {
			JSONArray filterData = new JSONArray(
					"[{\"name\":\"红润\",\"color\":\"254,104,111\"},{\"name\":\"梦幻\",\"color\":\"254,157,127\"},{\"name\":\"唯美\",\"color\":\"242,197,88\"},{\"name\":\"粉嫩\",\"color\":\"255,155,171\"},{\"name\":\"日系\",\"color\":\"113,169,221\"},{\"name\":\"阿宝色\",\"color\":\"241,97,46\"},{\"name\":\"典雅\",\"color\":\"127,75,235\"},{\"name\":\"魅惑\",\"color\":\"227,52,181\"}]");
			for (int index = 0; index < filterData.length(); index++) {
				JSONObject data = (JSONObject) filterData.opt(index);
				// The colour string must hold three comma-separated integers; fewer parts would
				// throw ArrayIndexOutOfBoundsException, which the JSONException catch does not
				// handle.
				String[] colorContent = data.getString("color").split(",");
				int[] colorData = { Integer.parseInt(colorContent[0]),
						Integer.parseInt(colorContent[1]),
						Integer.parseInt(colorContent[2]) };
				HashMap item = new HashMap();
				item.put("name", data.getString("name"));
				item.put("color", colorData);
				this.filterItems.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// On a parse failure with no entries, both layouts are emptied instead of rendered.
		if (this.filterItems.size() > 0) {
			this.renderFilters();
		} else {
			this.filterLayout.removeAllViews();
			this.filterListLayout.removeAllViews();
		}
	}

	@SuppressLint("InflateParams")
	private void renderFilters() {
		this.filterLayout.setVisibility(View.VISIBLE);
		this.filterListLayout.removeAllViews();

		LayoutInflater inflater = this.getLayoutInflater();

		// 调整图片大小
		int bitmapSizeSetting = AppUtil.dipToPx(this.activity, 100);
		// The thumbnail base is scaled to 100 dp wide; before sourceBitmap has loaded no thumbnails
		// are built, and the next opening of the tab tries again.
		if (this.sourceBitmap == null) {
			return;
		}
		// Scales the source to 100 dp wide, so all thumbnails are rendered from one small bitmap
		// and one shared lightness mask.
		float scale = (float) bitmapSizeSetting / this.sourceBitmap.getWidth();
		Bitmap bitmap = BitmapUtil.scaleBitmap(this.sourceBitmap, scale);

		GPUImage gpuImage = new GPUImage(this.activity);
		Bitmap bitmapWB = MakeupModel.toLightnessMask(bitmap);

		// 生成多个滤镜效果的缩略图
		for (int index = -1; index < this.filterItems.size(); index++) {
			// The loop starts at -1 so the first cell is the unfiltered original, shifting every
			// filter cell one slot right of its filterItems index.
			View itemView = inflater.inflate(R.layout.layout_select_item, null);

			// 生成缩略图
			Bitmap itemBitmapWithFilter = null;
			ImageView imageView = (ImageView) itemView.findViewById(R.id.thumbnail);
			RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(
					AppUtil.dipToPx(this.activity, 72),
					AppUtil.dipToPx(this.activity, 72)
							* bitmap.getHeight() / bitmap.getWidth());
			imageView.setLayoutParams(imageViewLayoutParams);

			Bitmap processBitmap = null;
			// The original is copied at the same size rather than reused, as the shared base
			// bitmap is recycled after the loop.
			if (index == -1) {
				// 原图直接显示
				itemBitmapWithFilter = BitmapUtil.scaleBitmap(bitmap,
						bitmap.getWidth(),
						bitmap.getHeight());
			} else {
				// 如果是滤镜，就根据指示生成滤镜效果
				if (((Map) filterItems.get(index)).containsKey("filter")) {
					// 处理黑白滤镜
					if (((Map) filterItems.get(index)).get("filter").equals("blackwhite")) {
						itemBitmapWithFilter = BitmapUtil.toBlackWhite(bitmap);
					} else {
						itemBitmapWithFilter = bitmap;
					}
				} else {
					if (((Map) filterItems.get(index)).containsKey("file")) {
						processBitmap = this.loadAssetBitmap((String) ((Map) filterItems
								.get(index)).get("file"));
						processBitmap = BitmapUtil.scaleBitmap(processBitmap,
								bitmap.getWidth(), bitmap.getHeight());
						// Thumbnails use a fixed strength of 0.7, the same as applyFilter at seek
						// bar progress 50.
						processBitmap = BitmapUtil.applyAlpha(processBitmap, 0.7);
					} else {
						// 生成目标色彩图像
						processBitmap = MakeupModel
								.recolorPixels(bitmapWB, (int[]) ((Map) filterItems.get(index))
										.get("color"), 0.7);
					}

					// 与原图混合
					GPUImageTwoInputFilter gpuImageSoftFilter = new GPUImageSoftLightBlendFilter();
					gpuImageSoftFilter.setBitmap(processBitmap);
					gpuImage.setImage(bitmap);
					gpuImage.setFilter(gpuImageSoftFilter);
					itemBitmapWithFilter = gpuImage
							.getBitmapWithFilterApplied();
					gpuImage.deleteImage();
				}
			}

			if (processBitmap != null) {
				processBitmap.recycle();
			}

			imageView.setImageBitmap(itemBitmapWithFilter);

			// 复位按钮显示
			TextView label = (TextView) itemView.findViewById(R.id.label);
			label.setVisibility(View.VISIBLE);
			label.setText(index == -1 ? "原图"
					: (String) ((Map) filterItems.get(index)).get("name"));

			ImageView selected = (ImageView) itemView
					.findViewById(R.id.selected);
			// Compares against the loop index directly, which already includes the -1 offset.
			selected.setVisibility(this.selectedFilterIndex == index ? View.VISIBLE
					: View.GONE);

			itemView.setOnClickListener(new FilterItemClickListener(this, index));
			this.filterViews.add(itemView);
			this.filterListLayout.addView(itemView);
		}

		// The shared mask and base are recycled only after every thumbnail has been produced from
		// them.
		bitmapWB.recycle();
		bitmap.recycle();
	}

	final void selectFilter() {
		// Does nothing until the filter thumbnails exist.
		if (this.filterViews.size() <= 0) {
			return;
		}

		// 更新滤镜序列
		for (int index = 0; index < this.filterViews.size(); index++) {
			ImageView selected = (ImageView) ((View) this.filterViews
					.get(index)).findViewById(R.id.selected);
			// View slot i shows filter i-1, so slot 0 is checked when the original (-1) is
			// selected.
			selected.setVisibility(this.selectedFilterIndex == index - 1 ? View.VISIBLE
					: View.GONE);
		}
		// Each new selection resets the strength to the neutral 0.7.
		this.filterSeekBar.setProgress(50);

		// Choosing the original restores sourceBitmap directly and hides the seek bar; any other
		// choice filters on a background thread.
		if (this.selectedFilterIndex == -1) {
			this.resultImageView.setImageBitmap(this.sourceBitmap);
			this.filterSeekBar.setVisibility(View.GONE);
			this.filterApplied = false;
		} else {
			this.startFilterTask();
			this.filterSeekBar.setVisibility(View.VISIBLE);
		}

		AppUtil.trackEvent(this.activity, "editResource", "selectFilter",
				this.selectedFilterIndex == -1 ? "原图"
						: (String) ((Map) filterItems
								.get(this.selectedFilterIndex))
								.get("name"), "");
	}

}
