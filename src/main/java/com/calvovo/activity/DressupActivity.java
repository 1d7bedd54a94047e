/*
 * Builds the edited picture in stages driven by flags: onCreate copies the item, reads the stored
 * face icon (initFaceData), starts loading the picture (startFetchTask) and checks the item's lock
 * (checkAuth). showMainView opens the editor only once faceLoaded, photoReady and a face icon are
 * all there, and only once. Tools are entered through enterTool while inFlow; heavy work runs on
 * worker threads or delayHandler posts. faceMidX, faceMidY and eyeDistance place every overlay,
 * faceBitmap is the current face, and clearCompose must run whenever the face changes so no stale
 * blend shows.
 */
package com.calvovo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvovo.R;
import com.calvovo.model.IconDao;
import com.calvovo.model.MakeupModel;
import com.calvovo.model.StorageSetup;
import com.calvovo.util.AppUtil;
import com.calvovo.util.BitmapUtil;
import com.calvovo.util.ImageLoader;
import com.calvovo.view.DashedLineView;
import com.calvovo.view.IconRotateView;
import com.calvovo.view.MakeupImageView;
import com.calvovo.view.PaintView;
import com.calvovo.view.SizeSelectView;
import com.calvovo.view.ToastUtil;
import com.calvovo.view.VerticalSeekBar;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * The dress-up page: the user's face icon sits in the face slot of a catalogue picture (or of the
 * user's own photo), and the tools (makeup, accessories, hair, face warp, skin, filters, matting)
 * change it before it is saved to the album, submitted or sent as a retouch answer.
 */
public class DressupActivity extends Activity {
	Activity activity;
	Context context;
	/**
	 * Copy of the first showItem map; keys read include thumb, big, mask, score, item_id,
	 * reqps_id, facepoints, icon_file, face_x, face_y and eye_distance, with number giving
	 * defaults where a value is missing.
	 */
	Map<String, String> itemParams = new HashMap<String, String>();
	MakeupModel makeupModel = new MakeupModel();
	JSONArray facePointsArray;
	/**
	 * faceName is the icon's base name: iconPath adds the icons folder and .png, and thumbnails
	 * add _thumb.png.
	 */
	String faceName, facePhotoPath, resPhotoPath, editStateJson, albumFileName, makeupTip = "", posterUrl, currentTool = "";
	String[] flowSteps = { "icon", "iconresize", "skin", "makeup" };
	List<Map<String, String>> glassItems = new ArrayList<Map<String, String>>();
	List<Map<String, String>> necklaceItems = new ArrayList<Map<String, String>>();
	List<Map<String, String>> posterItems = new ArrayList<Map<String, String>>();
	List<Map<String, Object>> hairItems = new ArrayList<Map<String, Object>>();
	List<View> maskViews = new ArrayList<View>(), filterViews = new ArrayList<View>();
	private List<Map> icons = new ArrayList<Map>();
	/**
	 * -1 means nothing chosen for the filter, glass, hair, necklace, poster and mask indices;
	 * makeupIndex 0 is no makeup; faceWarpLevel 50 is no warp.
	 */
	int faceWarpLevel = 50, filterIndex = -1, glassIndex = -1, hairIndex = -1, iconIndex, libIndex, makeupIndex = 0, maskIndex = -1;
	/**
	 * posterType is 11 for glasses, 12 for necklaces and 21 for posters, as enterTool sets it;
	 * posterResplusId stays 0 until a poster is picked, which onActivityResult checks.
	 */
	int necklaceIndex = -1, posterIndex = -1, posterResplusId = 0, posterType, pointSize, savedSmoothLevel, savedFilterLevel;
	int savedMaskIndex, selectedPoint, skinProgress;
	int eyeDistance, faceMidX, faceMidY;
	int[] facePlace; // the face's first placement (mid x, mid y, eye distance), which 复位 restores
	/**
	 * Factor from picture pixels to screen pixels; setupPhoto maps one way and applyWarpDrag back,
	 * both with this value.
	 */
	float faceScale = 1.0f;
	/**
	 * faceLoaded and photoReady gate showMainView, inFaceEdit makes it run once, and preparing
	 * keeps the loading view up through hideLoading calls.
	 */
	boolean faceLoaded, filterApplied, fromReqPs, fromUser, hasMask, hasSaved, inFaceEdit, inFlow, needsRedraw, pointMoved, preparing, previewReady;
	/**
	 * composed marks the face blend as current; clearCompose resets it.
	 */
	private boolean photoReady, composed, skinToneRunning;
	/**
	 * authTries counts checkAuth attempts; onActivityResult resets it after sign-in.
	 */
	private int authTries, photoWidth, photoHeight;
	/**
	 * frameBitmap is the picture with its face slot cut (or empty without a mask),
	 * warpedFaceBitmap starts as it and is reset to it, drawBitmap is the hand-drawn icon mask,
	 * and captureBitmap is the last screen capture.
	 */
	Bitmap captureBitmap, drawBitmap, makeupBitmap, maskBitmap, savedDrawBitmap, warpedFaceBitmap;
	private Bitmap faceBitmap, frameBitmap;
	/**
	 * skinColorSample comes from the face icon and skinColorAvg from the picture; element 3 at
	 * zero means no usable sample, and blendSkinColor then leaves the bitmap alone.
	 */
	int[] skinColorSample, skinColorAvg;
	private ArrayList<Point> warpPoints = new ArrayList<Point>();
	/**
	 * Name 0 stands for filterIndex -1, the unfiltered picture, because loadFilterList passes i -
	 * 1; name 1 is filterIndex 0.
	 */
	private static final String[] FILTER_NAMES = { "原图", "黑白", "暖阳", "清凉", "鲜艳" };

	/**
	 * delayHandler only runs posted work on a later pass of the main loop; the handlers below each
	 * get this activity.
	 */
	@SuppressLint("HandlerLeak")
	Handler delayHandler = new Handler();
	@SuppressLint("HandlerLeak")
	Handler initHandler = new DressupResultHandler(this);
	@SuppressLint("HandlerLeak")
	Handler faceHandler = new ResponseHandler2(this);
	@SuppressLint("HandlerLeak")
	Handler saveHandler = new ResponseHandler(this);
	@SuppressLint("HandlerLeak")
	Handler hairListHandler = new TopListHandler(this);
	@SuppressLint("HandlerLeak")
	Handler submitHandler = new SubmitResultHandler(this);
	@SuppressLint("HandlerLeak")
	Handler saveResultHandler = new ResultHandler(this);
	@SuppressLint("HandlerLeak")
	Handler facewarpHandler = new FacewarpResultHandler(this);
	@SuppressLint("HandlerLeak")
	Handler filterRenderHandler = new BitmapUpdateHandler(this);
	@SuppressLint("HandlerLeak")
	Handler defaultIconHandler = new ImageUpdateHandler(this);
	@SuppressLint("HandlerLeak")
	Handler skinToneHandler = new DressupCleanupHandler(this);
	@SuppressLint("HandlerLeak")
	Handler composeHandler = new ComposeResultHandler(this);
	@SuppressLint("HandlerLeak")
	Handler smoothHandler = new ViewUpdateHandler(this);
	@SuppressLint("HandlerLeak")
	Handler beautyHandler = new ViewRefreshHandler(this);
	Runnable hideTipRunnable = new HideTipRunnable(this);
	Runnable hairLoader;
	Dialog loadingDialog;

	ImageView bgImageView, compImageView, filterImageView, iconFilterImageView, maskImageView, pointSelectedImageView;
	ImageView glassImageView, necklaceImageView, posterImageView, hairImageView;
	View iconImageView, loadingImageView, lockTipView, faceView, flowView, tabBar, makeBtn, saveBtn, remakeBtn, compareBtn;
	View requestPsBtn, refreshBtn, pointCtlView, scaleHelpBtn, iconMaskView, resizeTabView, subtabView, mattingView;
	View filterSwitchBtn, skinSwitchBtn;
	private View makeupView, iconView, glassView, necklaceView, posterView, hairStyleView, skinTabView, filterView, skinView;
	private LinearLayout makeupListView, iconListView, glassListView, necklaceListView, posterListView, hairListView;
	private LinearLayout filterListView, iconMaskListView;
	private TextView lockMessage, scoreTv;
	TextView tipTextView;
	private Button lockLogin, lockConfirm;
	SeekBar skinBar, smoothBar;
	VerticalSeekBar filterBar;
	MakeupImageView makeupImageView;
	IconRotateView iconRotateView;
	DashedLineView dashedLineView;
	PaintView paintView;
	SizeSelectView brushSizeSelect, smoothSizeSelect;

	/**
	 * Native methods resolved from the library loaded in onCreate; applyWarpDrag passes Facewarp
	 * its source and target points as x, y pairs in picture pixels.
	 */
	public native void Facewarp(int mode, int faceIndex, int[] srcPoints, int[] dstPoints);

	public native void Smooth(int level);

	public native void SeamlessClone();

	public native void TomaskByThreshold();

	public native void ColorTransfer(double scale);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any native method is called; it runs on every onCreate.
		System.loadLibrary("native_filter"); // 加载jni库
		setContentView(R.layout.activity_dressup);
		activity = this;
		context = this;
		Intent intent = getIntent();
		List showItem = (List) intent.getSerializableExtra("showItem");
		// A missing or empty list leaves itemParams empty; with no item_id, checkAuth skips the
		// lock and number's defaults fill the placement.
		if (showItem != null && showItem.size() > 0) {
			itemParams.putAll((Map<String, String>) showItem.get(0));
		}
		fromUser = intent.getBooleanExtra("isFromUser", false);
		// a retouch request's picture carries the request's id
		fromReqPs = itemParams.containsKey("reqps_id");
		// Retouch requests use the face named reqps plus the id; other items leave it null for
		// initFaceData to pick the first stored icon.
		faceName = fromReqPs ? "reqps" + itemParams.get("reqps_id") : null;
		if (fromReqPs && !new File(iconPath()).exists()) {
			// the request's face points, for its icon that SaveBitmapCallback fetches under faceName
			IconDao dao = new IconDao();
			dao.openDatabase();
			dao.insertIcon(faceName, faceName, "", itemParams.get("facepoints"), 0, 0);
			dao.close();
		}
		// The mask counts only when non-null and non-empty; clearCompose uses hasMask to show
		// maskImageView again.
		hasMask = itemParams.get("mask") != null && !itemParams.get("mask").equals("");
		// Catalogue items (with item_id) start with no icon shape; the user's own picture starts
		// with shape 0.
		maskIndex = itemParams.containsKey("item_id") ? -1 : 0;
		// Warp handles are 24 dp squares, centred on their points by placeWarpPoints.
		pointSize = AppUtil.dipToPx(this, 24);
		// Created and closed at once so later code can call show and dismiss on an existing
		// dialog.
		loadingDialog = ToastUtil.showLoadingDialog(this, "");
		loadingDialog.dismiss();
		// Views are found before listeners are bound, and initFaceData runs before checkAuth
		// because loadIconFromAlbum reads faceBitmap.
		findViews();
		bindListeners();
		initFaceData();
		startFetchTask();
		checkAuth();
	}

	private void findViews() {
		bgImageView = (ImageView) findViewById(R.id.bgImageView);
		compImageView = (ImageView) findViewById(R.id.compImageView);
		filterImageView = (ImageView) findViewById(R.id.filterImageView);
		iconFilterImageView = (ImageView) findViewById(R.id.iconFilterImageView);
		maskImageView = (ImageView) findViewById(R.id.maskImageView);
		pointSelectedImageView = (ImageView) findViewById(R.id.pointSelected);
		glassImageView = (ImageView) findViewById(R.id.glassImageView);
		necklaceImageView = (ImageView) findViewById(R.id.necklaceImageView);
		posterImageView = (ImageView) findViewById(R.id.posterImageView);
		hairImageView = (ImageView) findViewById(R.id.hairImageView);
		iconImageView = findViewById(R.id.iconImageView);
		loadingImageView = findViewById(R.id.loadImageView);
		lockTipView = findViewById(R.id.lockTip);
		faceView = findViewById(R.id.faceView);
		flowView = findViewById(R.id.flowView);
		tabBar = findViewById(R.id.tabBar);
		makeBtn = findViewById(R.id.makeBtn);
		saveBtn = findViewById(R.id.saveBtn);
		remakeBtn = findViewById(R.id.remakeBtn);
		compareBtn = findViewById(R.id.compareBtn);
		requestPsBtn = findViewById(R.id.requestPsBtn);
		refreshBtn = findViewById(R.id.refreshBtn);
		pointCtlView = findViewById(R.id.pointCtlView);
		scaleHelpBtn = findViewById(R.id.scaleHelpBtn);
		iconMaskView = findViewById(R.id.iconMaskView);
		resizeTabView = findViewById(R.id.resizeTabView);
		subtabView = findViewById(R.id.subtabView);
		mattingView = findViewById(R.id.mattingView);
		filterSwitchBtn = findViewById(R.id.filterSwitchBtn);
		skinSwitchBtn = findViewById(R.id.skinSwitchBtn);
		makeupView = findViewById(R.id.makeupView);
		iconView = findViewById(R.id.iconView);
		glassView = findViewById(R.id.glassView);
		necklaceView = findViewById(R.id.necklaceView);
		posterView = findViewById(R.id.posterView);
		hairStyleView = findViewById(R.id.hairStyleView);
		skinTabView = findViewById(R.id.skinTabView);
		filterView = findViewById(R.id.filterView);
		skinView = findViewById(R.id.skinView);
		makeupListView = (LinearLayout) findViewById(R.id.makeupListView);
		iconListView = (LinearLayout) findViewById(R.id.iconListView);
		glassListView = (LinearLayout) findViewById(R.id.glassListView);
		necklaceListView = (LinearLayout) findViewById(R.id.necklaceListView);
		posterListView = (LinearLayout) findViewById(R.id.posterListView);
		hairListView = (LinearLayout) findViewById(R.id.hairListView);
		filterListView = (LinearLayout) findViewById(R.id.filterListView);
		iconMaskListView = (LinearLayout) findViewById(R.id.iconMaskListView);
		lockMessage = (TextView) findViewById(R.id.lockMessage);
		tipTextView = (TextView) findViewById(R.id.tipTextView);
		scoreTv = (TextView) findViewById(R.id.scoreTv);
		lockLogin = (Button) findViewById(R.id.lockLogin);
		lockConfirm = (Button) findViewById(R.id.lockConfirm);
		skinBar = (SeekBar) findViewById(R.id.skinBar);
		smoothBar = (SeekBar) findViewById(R.id.smoothBar);
		filterBar = (VerticalSeekBar) findViewById(R.id.filterBar);
		makeupImageView = (MakeupImageView) findViewById(R.id.makeupImageView);
		iconRotateView = (IconRotateView) findViewById(R.id.iconRotateView);
		dashedLineView = (DashedLineView) findViewById(R.id.dashedLineView);
		paintView = (PaintView) findViewById(R.id.paintView);
		brushSizeSelect = (SizeSelectView) findViewById(R.id.brushSizeSelect);
		smoothSizeSelect = (SizeSelectView) findViewById(R.id.smoothSizeSelect);
	}

	private void bindListeners() {
		findViewById(R.id.backBtn).setOnClickListener(new BackActionClickListener(this));
		refreshBtn.setOnClickListener(new RefreshClickListener(this));
		lockLogin.setOnClickListener(new LoginClickListener(this));
		lockConfirm.setOnClickListener(new BuyClickListener(this));
		findViewById(R.id.lockCancel).setOnClickListener(new PrimaryActionClickListener(this));
		saveBtn.setOnClickListener(new DressupSaveClickListener(this));
		makeBtn.setOnClickListener(new DressupMakeClickListener(this));
		remakeBtn.setOnClickListener(new RemakeClickListener(this));
		compareBtn.setOnTouchListener(new CompareTouchListener(this));
		requestPsBtn.setOnClickListener(new RequestPsClickListener(this));
		findViewById(R.id.makeupBtn).setOnClickListener(new MakeupClickListener(this));
		findViewById(R.id.iconBtn).setOnClickListener(new IconChangeClickListener(this));
		findViewById(R.id.iconresizeBtn).setOnClickListener(new IconResizeButtonClickListener(this));
		findViewById(R.id.glassBtn).setOnClickListener(new GlassClickListener(this));
		findViewById(R.id.necklaceBtn).setOnClickListener(new NecklaceClickListener(this));
		findViewById(R.id.posterBtn).setOnClickListener(new PosterClickListener(this));
		findViewById(R.id.hairBtn).setOnClickListener(new HairstyleClickListener(this));
		findViewById(R.id.filterBtn).setOnClickListener(new FilterClickListener(this));
		findViewById(R.id.closeBtn).setOnClickListener(new ExitEditModeClickListener(this));
		findViewById(R.id.okImageView).setOnClickListener(new ConfirmLeaveEditClickListener(this));
		findViewById(R.id.menuBtn).setOnClickListener(new ActionBottomClickListener(this));
		findViewById(R.id.makeCamBtn).setOnClickListener(new OpenIconMakerClickListener(this));
		findViewById(R.id.makeCamBtn2).setOnClickListener(new HideBarClickListener(this));
		findViewById(R.id.deleteIconBtn).setOnClickListener(new DeleteIconClickListener(this));
		findViewById(R.id.faceWarpBtn).setOnClickListener(new FaceWarpToolClickListener(this));
		findViewById(R.id.mattingBrushBtn).setOnClickListener(new MattingToolClickListener(this));
		findViewById(R.id.mattingEraserBtn).setOnClickListener(new SecondaryModeClickListener(this));
		findViewById(R.id.mCompBtn).setOnClickListener(new ScaleToolClickListener(this));
		scaleHelpBtn.setOnClickListener(new DelayedRefreshClickListener(this));
		iconImageView.setOnClickListener(new IconResizeClickListener(this));
		iconImageView.setOnTouchListener(new FaceMoveTouchListener(this));
		filterSwitchBtn.setOnClickListener(new FilterSwitchClickListener(this));
		skinSwitchBtn.setOnClickListener(new SkinSwitchClickListener(this));
		findViewById(R.id.textStart).setOnClickListener(new PrimaryPanelClickListener(this));
		findViewById(R.id.textEnd).setOnClickListener(new SecondaryPanelClickListener(this));
		smoothBar.setOnSeekBarChangeListener(new ProgressSeekBarListener(this));
		skinBar.setOnSeekBarChangeListener(new FinishSeekBarListener(this));
		filterBar.setOnVerticalSeekBarChangeListener(new VerticalSeekBarListener(this));
		// One loop wires both size selectors, so smoothSizeSelect needs at least as many children
		// as brushSizeSelect; each listener gets the child's index.
		for (int i = 0; i < brushSizeSelect.getChildCount(); i++) {
			brushSizeSelect.getChildAt(i).setOnClickListener(new ScaleSelectClickListener(this, i));
			smoothSizeSelect.getChildAt(i).setOnClickListener(new SmoothScaleSelectClickListener(this, i));
		}
		LinearLayout flow = (LinearLayout) flowView;
		for (int i = 0; i < flow.getChildCount(); i++) {
			// Each flow step gets its own index, in flowView's child order.
			flow.getChildAt(i).setOnClickListener(new IndexedToolClickListener(this, i));
		}
	}

	// ---------------------------------------------------------------- loading and the lock

	/** Loads the pictures; once the page is in flow a retouch answer is uploaded instead. */
	final void startFetchTask() {
		// Once inFlow is set, a retouch request uploads its answer through UploadPsResultThread
		// instead of loading the picture again.
		if (fromReqPs && inFlow) {
			loadingDialog.show();
			new UploadPsResultThread(this).start();
			return;
		}
		refreshBtn.setVisibility(View.GONE);
		showLoading();
		if (fromUser) {
			// The user's own picture is decoded from tmp_res.jpg on the main thread and handed
			// straight to the callback, with no loader; a missing file gives it null.
			new BackgroundLoadCallback(this).onImageLoaded(BitmapFactory.decodeFile(StorageSetup.getTmpPath() + "/tmp_res.jpg"), "");
		} else {
			new ImageLoader().loadImage(this, itemParams.get("thumb"), "", new BackgroundLoadCallback(this));
		}
	}

	final void loadBigImage() {
		// Same split as startFetchTask: the user's picture comes from tmp_res.jpg, a catalogue
		// item from its big URL.
		if (fromUser) {
			new ResourceLoadCallback(this).onImageLoaded(BitmapFactory.decodeFile(StorageSetup.getTmpPath() + "/tmp_res.jpg"), "");
		} else {
			new ImageLoader().loadImage(this, itemParams.get("big"), "", new ResourceLoadCallback(this));
		}
	}

	final void saveBitmapAsync(Bitmap bitmap, String path) {
		new SaveBitmapThread(this, bitmap, path).start();
	}

	final void loadMaskImage(Bitmap photo) {
		new ImageLoader().loadImage(this, itemParams.get("mask"), "", new MaskLoadCallback(this, photo));
	}

	/** The mask picture is the photo with the face slot cut out: only its alpha is used. */
	final void combineMask(Bitmap photo, Bitmap mask) {
		// The mask is stretched to the photo's size and DST_IN keeps each photo pixel in
		// proportion to the mask's alpha, e.g. a mask pixel at alpha 0 clears it and one at 255
		// leaves it.
		frameBitmap = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(frameBitmap);
		canvas.drawBitmap(photo, 0, 0, null);
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(Bitmap.createScaledBitmap(mask, photo.getWidth(), photo.getHeight(), true), 0, 0, paint);
		maskImageView.setImageBitmap(frameBitmap);
		maskImageView.setVisibility(View.VISIBLE);
		// setupPhoto runs after frameBitmap is set, so it keeps this cut frame instead of making
		// an empty one.
		setupPhoto(photo);
	}

	final void setupPhoto(Bitmap photo) {
		photoWidth = photo.getWidth();
		photoHeight = photo.getHeight();
		// Without a mask the frame is a transparent bitmap of the picture's size.
		if (frameBitmap == null) {
			frameBitmap = Bitmap.createBitmap(photoWidth, photoHeight, Bitmap.Config.ARGB_8888);
		}
		warpedFaceBitmap = frameBitmap;
		// maskBitmap starts white and gets the frame laid over it, at the picture's size.
		maskBitmap = Bitmap.createBitmap(photoWidth, photoHeight, Bitmap.Config.ARGB_8888);
		new Canvas(maskBitmap).drawColor(Color.WHITE);
		maskBitmap = BitmapUtil.overlayBitmap(maskBitmap, frameBitmap);
		// The poster view takes a copy of the mask view's layout, so both cover the same area.
		posterImageView.setLayoutParams(new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) maskImageView.getLayoutParams()));
		// the face slot in picture pixels; the user's own photo has none, so its upper middle is used
		float fx = number(itemParams.get("face_x"), photoWidth / 2), fy = number(itemParams.get("face_y"), photoHeight * 2 / 5);
		float fd = number(itemParams.get("eye_distance"), photoWidth / 6);
		// Picture x becomes screen x by centring the scaled picture, e.g. screen 1080, photoWidth
		// 720, faceScale 1, face_x 360: (1080 - 720) / 2 + 360 = 540; y gets no offset.
		faceMidX = (int) ((AppUtil.getScreenWidth(this) - photoWidth * faceScale) / 2 + fx * faceScale);
		faceMidY = (int) (fy * faceScale);
		eyeDistance = (int) (fd * faceScale);
		facePlace = new int[] { faceMidX, faceMidY, eyeDistance };
		// Samples skin below the eyes: from fx - fd across 2 * fd and down fd from fy, clamped
		// into the picture; e.g. 720x960 with fx 360, fy 384, fd 120 gives x 240, y 384, 240 by
		// 120. Math.max(1, ...) keeps both sizes above zero, which createBitmap needs.
		Bitmap skin = Bitmap.createBitmap(photo, clamp((int) (fx - fd), photoWidth - 1), clamp((int) fy, photoHeight - 1),
				Math.max(1, clamp((int) (2 * fd), photoWidth - clamp((int) (fx - fd), photoWidth - 1))),
				Math.max(1, clamp((int) fd, photoHeight - clamp((int) fy, photoHeight - 1))));
		skinColorAvg = MakeupModel.averageSkinColor(skin);
		photoReady = true;
		// The editor still opens only once the face icon is ready too.
		showMainView();
	}

	private static int clamp(int v, int max) {
		// Pins v into 0..max, e.g. -5 becomes 0 and 800 with max 719 becomes 719.
		return v < 0 ? 0 : v > max ? max : v;
	}

	private static float number(Object value, float fallback) {
		// Any value that does not parse, including null (read as the text null), gives the
		// fallback.
		try {
			return Float.parseFloat(String.valueOf(value));
		} catch (Exception e) {
			return fallback;
		}
	}

	final void checkAuth() {
		// Without item_id there is nothing to unlock, so the face counts as loaded at once.
		if (!itemParams.containsKey("item_id")) {
			faceLoaded = true;
			loadIconFromAlbum();
		} else if (authTries++ < 3) {
			new ResourceCheckRequest(this).start();
		} else {
			hideLoading();
			showLockTip("error", "请求失败，请重试");
		}
	}

	final void showLockTip(String event, String message) {
		lockMessage.setText(message);
		// event picks the button: login shows sign-in, buy shows buy, anything else such as error
		// shows neither.
		lockLogin.setVisibility(event.equals("login") ? View.VISIBLE : View.GONE);
		lockConfirm.setVisibility(event.equals("buy") ? View.VISIBLE : View.GONE);
		lockTipView.setVisibility(View.VISIBLE);
		// The picture is dimmed behind the tip; fadeOutLockTip and showMainView bring its alpha
		// back to 1.
		faceView.setAlpha(0.6f);
		hideLoading();
	}

	final void fadeOutLockTip() {
		lockTipView.setVisibility(View.GONE);
		// Fades from the current alpha, so a tip shown at 0.6 goes to full over 300 ms;
		// AnimEndListener runs at the end.
		ObjectAnimator anim = ObjectAnimator.ofFloat(faceView, "alpha", faceView.getAlpha(), 1f);
		anim.setDuration(300);
		anim.addListener(new AnimEndListener(this));
		anim.start();
	}

	/** Buying: the lock tip's confirm button asks first; the answer starts the purchase. */
	final void startShareTask() {
		showLoading();
		new ResourceBuyRequest(this).start();
	}

	// ---------------------------------------------------------------- the face icon

	final void initFaceData() {
		IconDao dao = new IconDao();
		// If the database cannot open, icons and faceBitmap keep their previous values.
		if (!dao.openDatabase()) {
			return;
		}
		icons = dao.queryIcons();
		// A face already named (a retouch request or a chosen icon) wins; otherwise the first
		// stored icon is used.
		if (faceName == null && icons.size() > 0) {
			faceName = (String) icons.get(0).get("file_name");
		}
		facePointsArray = faceName == null ? null : dao.getFacePoints(faceName);
		dao.close();
		// faceBitmap is null when no face is named or its file is missing; showMainView and
		// setupFaceImage then place nothing.
		faceBitmap = faceName == null ? null : BitmapFactory.decodeFile(iconPath());
		if (faceBitmap != null) {
			int w = faceBitmap.getWidth(), h = faceBitmap.getHeight();
			// Samples a patch from 30% to 70% across and 40% to 65% down, e.g. a 200x200 icon
			// gives x 60, y 80, 80 by 50.
			skinColorSample = MakeupModel.averageSkinColor(Bitmap.createBitmap(faceBitmap, w * 3 / 10, h * 2 / 5, w * 2 / 5, h / 4));
		}
	}

	private String iconPath() {
		return StorageSetup.getIconsPath() + "/" + faceName + ".png";
	}

	final void loadIconFromAlbum() {
		if (faceBitmap == null && fromReqPs) {
			// the request's own face: SaveBitmapCallback saves it under faceName and loads it
			new ImageLoader().loadImage(this, itemParams.get("icon_file"), "", new SaveBitmapCallback(this));
			return;
		}
		if (faceBitmap == null) {
			// no icon yet: the built-in one is made and selected
			new DressupThumbnailThread(this).start();
			return;
		}
		// The icon view is filled before the loader thread starts.
		updateIconBitmap();
		// the loading view stays up till IconLoadThread's prepare has ended, so that no look starts a second run
		preparing = true;
		showLoading();
		new IconLoadThread(this).start();
		showMainView();
	}

	final void onFaceSelected(String name) {
		faceName = name;
		// Dropping drawBitmap and the cached smooth.png and iconFilter.png keeps the previous
		// face's mask and beauty results off the new face.
		hasSaved = false;
		drawBitmap = null;
		new File(StorageSetup.getMakeupPath() + "/smooth.png").delete();
		new File(StorageSetup.getMakeupPath() + "/iconFilter.png").delete();
		initFaceData();
		// The old blend no longer matches the new face.
		clearCompose();
		// Nothing more happens if the new face has no readable file.
		if (faceBitmap != null) {
			loadIconFromAlbum();
			populateIconList();
			setupFaceImage();
		}
	}

	final void onIconSelected() {
		onFaceSelected((String) icons.get(iconIndex).get("file_name"));
	}

	final void openIconMaker() {
		startActivityForResult(new Intent(this, MakeIconActivity.class), 1);
		overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
	}

	final void showIconOptions() {
		new AlertDialog.Builder(this).setTitle("删除当前头像？").setItems(new String[] { "删除", "取消" }, new ConfirmDialogListener(this)).show();
	}

	final void deleteCurrentIcon() {
		IconDao dao = new IconDao();
		if (dao.openDatabase()) {
			// Every row with the current name is deleted; file_id must be stored as an Integer.
			for (Map icon : icons) {
				if (icon.get("file_name").equals(faceName)) {
					dao.deleteIcon((Integer) icon.get("file_id"));
				}
			}
			dao.close();
		}
		new File(iconPath()).delete();
		new File(StorageSetup.getIconsPath() + "/" + faceName + "_thumb.png").delete();
		// Clearing faceName makes initFaceData fall back to the first remaining icon; with none
		// left, DressupThumbnailThread starts.
		faceName = null;
		initFaceData();
		populateIconList();
		if (faceName != null) {
			onFaceSelected(faceName);
		} else {
			new DressupThumbnailThread(this).start();
		}
	}

	private void populateIconList() {
		iconListView.removeAllViews();
		for (int i = 0; i < icons.size(); i++) {
			View item = LayoutInflater.from(this).inflate(R.layout.layout_myicon_item, null);
			String name = (String) icons.get(i).get("file_name");
			String thumb = StorageSetup.getIconsPath() + "/" + name + "_thumb.png";
			// Thumbnails are local files, decoded on the main thread and passed straight to the
			// callback.
			new ScaledImageCallback(this, (ImageView) item.findViewById(R.id.thumbnail)).onImageLoaded(BitmapFactory.decodeFile(thumb), thumb);
			// Only the current face's row shows the selected mark.
			item.findViewById(R.id.selected).setVisibility(name.equals(faceName) ? View.VISIBLE : View.GONE);
			item.setOnClickListener(new IconItemClickListener(this, i));
			iconListView.addView(item);
		}
	}

	/** The icon as shown: the current face, cut by the chosen shape or by the drawn mask. */
	final void updateIconBitmap() {
		if (faceBitmap == null) {
			return;
		}
		Bitmap shown = faceBitmap;
		// A drawn mask wins over a chosen shape; with neither, the face is shown uncut.
		if (drawBitmap != null) {
			shown = BitmapUtil.applyMask(faceBitmap, drawBitmap);
		} else if (maskIndex > -1) {
			shown = BitmapUtil.applyMask(faceBitmap, BitmapFactory.decodeResource(getResources(), maskShape(maskIndex)));
		}
		((ImageView) iconImageView).setImageBitmap(shown);
		// The icon changed, so any earlier blend is stale.
		clearCompose();
	}

	private static int maskShape(int index) {
		int[] shapes = { R.drawable.icon_mask0, R.drawable.icon_mask1, R.drawable.icon_mask2, R.drawable.icon_mask3 };
		// Indices wrap, e.g. 5 picks shape 1; index must not be negative, so callers check
		// maskIndex > -1 first.
		return shapes[index % shapes.length];
	}

	/** Places the icon so that its pupils (points 38 and 39) sit on the picture's eyes. */
	final void setupFaceImage() {
		// The loading view is hidden even when nothing can be placed yet.
		hideLoading();
		if (faceBitmap == null || !photoReady) {
			return;
		}
		// Fallback pupil centre and pupil distance, used when the points cannot be read.
		float ix = 320, iy = 320, id = 124;
		try {
			// A null facePointsArray or a too-short array throws here and is caught, leaving the
			// fallbacks.
			JSONArray l = facePointsArray.getJSONArray(38), r = facePointsArray.getJSONArray(39);
			ix = (l.getInt(0) + r.getInt(0)) / 2f;
			iy = (l.getInt(1) + r.getInt(1)) / 2f;
			// At least 1, so the scale below never divides by zero.
			id = Math.max(1, r.getInt(0) - l.getInt(0));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// s turns icon pixels into screen pixels, e.g. eyeDistance 120 and pupils 124 apart give
		// about 0.968.
		float s = eyeDistance / id;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (faceBitmap.getWidth() * s), (int) (faceBitmap.getHeight() * s));
		// The margins put the pupils' midpoint on the face slot, e.g. faceMidX 540, ix 320, s
		// 0.968: 540 - 309.7 gives 230.
		params.setMargins((int) (faceMidX - ix * s), (int) (faceMidY - iy * s), 0, 0);
		iconImageView.setLayoutParams(params);
		// The makeup and rotate views get copies of the same placement so they stay over the icon.
		makeupImageView.setLayoutParams(new RelativeLayout.LayoutParams(params));
		iconRotateView.setLayoutParams(new RelativeLayout.LayoutParams(params));
	}

	// ---------------------------------------------------------------- the main view and the tools

	final void showMainView() {
		// All three parts must be ready, so whichever arrives last opens the editor; inFaceEdit
		// keeps a later call from running it again.
		if (!faceLoaded || !photoReady || faceBitmap == null || inFaceEdit) {
			return;
		}
		inFaceEdit = true;
		hideLoading();
		lockTipView.setVisibility(View.GONE);
		faceView.setAlpha(1f);
		ObjectAnimator anim = ObjectAnimator.ofFloat(tabBar, "alpha", 0f, 1f);
		anim.setDuration(300);
		anim.addListener(new ShowPanelsListener(this));
		anim.start();
	}

	final void layoutEditFace() {
		setupFaceImage();
		// DeferredLoadRunnable is posted, so it runs on a later pass of the main loop, after this
		// method returns.
		delayHandler.post(new DeferredLoadRunnable(this));
	}

	final void refreshScorePreview() {
		scoreTv.setText("颜值 " + MakeupModel.computeIntensity(computeScore()));
	}

	final int[] computeScore() {
		int base = (int) number(itemParams.get("score"), 70);
		int extras = (glassIndex > -1 ? 1 : 0) + (necklaceIndex > -1 ? 1 : 0) + (posterIndex > -1 ? 1 : 0) + (hairIndex > -1 ? 1 : 0);
		// Five part scores: base score (at least 60, default 70), makeup, smoothing, accessories
		// and filter; e.g. score 80, makeup on, smoothing 75, two accessories, no filter gives 80,
		// 90, 80, 80, 60.
		return new int[] { Math.max(60, base), makeupIndex > 0 ? 90 : 60, 60 + smoothBar.getProgress() * 40 / 150, Math.min(100, 60 + 10 * extras),
				filterIndex > -1 ? 85 : 60 };
	}

	final void enterTool(String tool) {
		// Tools only open once inFlow is set.
		if (!inFlow) {
			return;
		}
		// Leaving matting is cleaned up by ResetViewRunnable on a later pass, behind the loading
		// view.
		if (mattingView.getVisibility() == View.VISIBLE) {
			showLoading();
			delayHandler.post(new ResetViewRunnable(this));
		}
		currentTool = tool;
		// previewReady is cleared on every tool switch.
		previewReady = false;
		resetToolbar();
		subtabView.setVisibility(View.VISIBLE);
		if (tool.equals("makeup")) {
			makeupView.setVisibility(View.VISIBLE);
			populateMakeupList();
		} else if (tool.equals("icon")) {
			iconView.setVisibility(View.VISIBLE);
			populateIconList();
		} else if (tool.equals("iconresize")) {
			resizeTabView.setVisibility(View.VISIBLE);
			selectTab("scale");
		} else if (tool.equals("glass") || tool.equals("necklace") || tool.equals("poster")) {
			// The tool name maps to the type code that also picks the list and panel, e.g.
			// necklace gives 12.
			posterType = tool.equals("glass") ? 11 : tool.equals("necklace") ? 12 : 21;
			List items = posterType == 11 ? glassItems : posterType == 12 ? necklaceItems : posterItems;
			(posterType == 11 ? glassView : posterType == 12 ? necklaceView : posterView).setVisibility(View.VISIBLE);
			// Each library list is fetched only while empty, so later visits reuse it.
			if (items.isEmpty()) {
				showLoading();
				new ResourceLibRequest(this).start();
			}
		} else if (tool.equals("hairstyle")) {
			hairStyleView.setVisibility(View.VISIBLE);
			if (hairItems.isEmpty()) {
				showLoading();
				hairLoader = new TopListRequest(this);
				new Thread(hairLoader).start();
			}
		} else if (tool.equals("filter") || tool.equals("skin")) {
			skinTabView.setVisibility(View.VISIBLE);
			updateSkinFilterTabs(tool.equals("filter") ? 0 : 1);
		}
	}

	final void resetToolbar() {
		// scaleHelpBtn is not a panel but is hidden with them.
		View[] panels = { makeupView, iconView, resizeTabView, glassView, necklaceView, posterView, hairStyleView, skinTabView, iconMaskView, scaleHelpBtn };
		for (View panel : panels) {
			panel.setVisibility(View.GONE);
		}
		pointCtlView.setVisibility(View.GONE);
		tabBar.setVisibility(View.VISIBLE);
	}

	final void exitEditMode() {
		if (mattingView.getVisibility() == View.VISIBLE) {
			showLoading();
			delayHandler.post(new ResetViewRunnable(this));
		}
		resetToolbar();
		subtabView.setVisibility(View.GONE);
		faceView.setBackgroundColor(Color.TRANSPARENT);
		iconImageView.setAlpha(1f);
		// Rotation state is cleared so the icon leaves edit mode inactive.
		iconRotateView.rotating = false;
		iconRotateView.active = false;
		iconRotateView.refresh();
		currentTool = "";
	}

	final void finishEditMode() {
		exitEditMode();
		refreshScorePreview();
	}

	final void confirmLeaveEdit() {
		new AlertDialog.Builder(this).setMessage("完成本次修改？").setPositiveButton("完成", new DialogOkClickListener(this))
				.setNegativeButton("取消", new DialogCancelClickListener(this)).show();
	}

	final void onBackAction() {
		// Back first leaves an open tool; only with none open does it close the screen.
		if (subtabView.getVisibility() == View.VISIBLE) {
			exitEditMode();
			return;
		}
		finish();
		overridePendingTransition(R.anim.page_move_in_right, R.anim.page_move_out_right);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackAction();
			// Returning true marks the back key handled; super is skipped for it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	final void startRemake() {
		new AlertDialog.Builder(this).setMessage("重新制作将清除所有效果，确定吗？").setPositiveButton("确定", new DialogClickListener(this))
				.setNegativeButton("取消", new DialogDismissListener(this)).show();
	}

	/** Drops every effect; the given makeup index (0 = none) stays selected. */
	final void resetTools(int index) {
		makeupIndex = index;
		makeupBitmap = null;
		makeupImageView.setVisibility(View.GONE);
		glassIndex = necklaceIndex = posterIndex = hairIndex = filterIndex = -1;
		ImageView[] extras = { glassImageView, necklaceImageView, posterImageView, hairImageView, filterImageView };
		for (ImageView view : extras) {
			view.setVisibility(View.GONE);
		}
		filterApplied = false;
		faceWarpLevel = 50;
		// The smoothing bar and its saved level both go back to 0, the skin bar to its middle, 50.
		smoothBar.setProgress(savedSmoothLevel = 0);
		skinBar.setProgress(50);
		// The warp is undone by going back to the unwarped frame.
		warpedFaceBitmap = frameBitmap;
		maskImageView.setImageBitmap(frameBitmap);
		drawBitmap = null;
		// maskIndex returns to its onCreate default.
		maskIndex = itemParams.containsKey("item_id") ? -1 : 0;
		// The face is read again from its file, so beauty and skin-tone changes are dropped.
		faceBitmap = BitmapFactory.decodeFile(iconPath());
		updateIconBitmap();
		exitEditMode();
		refreshScorePreview();
	}

	final void performAction() {
		if (!inFlow) {
			return;
		}
		showLoading();
		// The screen is captured on the main thread before the save thread starts.
		hideFilterAndCapture();
		new SaveResultThread(this).start();
	}

	final void startUploadTask() {
		loadingDialog.show();
		new UploadResourceThread(this).start();
		// The upload and the album log run as two separate threads.
		new AlbumLogThread(this).start();
	}

	final void hideLoading() {
		// While preparing is set, hide requests are ignored.
		if (!preparing) {
			loadingImageView.setVisibility(View.GONE);
		}
	}

	final void showLoading() {
		loadingImageView.setVisibility(View.VISIBLE);
	}

	// ---------------------------------------------------------------- makeup templates

	private void populateMakeupList() {
		makeupListView.removeAllViews();
		JSONArray templates = makeupModel.getTemplates();
		int count = templates == null ? 0 : templates.length();
		// Builds count + 1 rows: row 0 is 无 and row i shows template i - 1, e.g. 3 templates give
		// 4 rows; a null template list gives only 无.
		for (int i = 0; i <= count; i++) {
			View item = LayoutInflater.from(this).inflate(R.layout.layout_select_item, null);
			((TextView) item.findViewById(R.id.label)).setText(i == 0 ? "无" : templates.optJSONObject(i - 1).optString("name"));
			item.setOnClickListener(new MakeupItemClickListener(this, i));
			makeupListView.addView(item);
		}
		refreshMakeupSelection();
	}

	final void refreshMakeupSelection() {
		for (int i = 0; i < makeupListView.getChildCount(); i++) {
			makeupListView.getChildAt(i).findViewById(R.id.selected).setVisibility(i == makeupIndex ? View.VISIBLE : View.GONE);
		}
	}

	final void applyMakeup() {
		clearCompose();
		refreshScorePreview();
		// Index 0 removes the makeup at once and posts no work.
		if (makeupIndex == 0) {
			makeupTip = "";
			makeupBitmap = null;
			makeupImageView.setVisibility(View.GONE);
			return;
		}
		showLoading();
		tipTextView.setText("正在上妆…");
		tipTextView.setVisibility(View.VISIBLE);
		// The makeup starts on a later pass of the main loop, and MakeupPollTask first checks 500
		// ms later.
		delayHandler.post(new StartMakeupRunnable(this));
		delayHandler.postDelayed(new MakeupPollTask(this), 500);
	}

	// ---------------------------------------------------------------- accessories and hair

	final void populateGlassList() {
		populateLibList(glassListView, glassItems, 11);
	}

	final void populateNecklaceList() {
		populateLibList(necklaceListView, necklaceItems, 12);
	}

	final void populatePosterList() {
		populateLibList(posterListView, posterItems, 21);
	}

	private void populateLibList(LinearLayout list, List<Map<String, String>> items, int type) {
		list.removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			View item = LayoutInflater.from(this).inflate(R.layout.layout_select_item, null);
			((TextView) item.findViewById(R.id.label)).setText(items.get(i).get("name"));
			new ImageLoader().loadImage(this, items.get(i).get("thumb"), "", new ScaledImageCallback(this, (ImageView) item.findViewById(R.id.thumbnail)));
			// The type picks the click listener: 11 glasses, 12 necklaces, anything else (21)
			// posters.
			item.setOnClickListener(type == 11 ? new ResplusItemClickListener(this, i) : type == 12 ? new DressupItemClickListener(this, i)
					: new DressupCategoryClickListener(this, i));
			list.addView(item);
		}
	}

	final void onPosterSelected() {
		posterType = 21;
		// libIndex must already point at the tapped poster, and resplus_id must be integer text.
		posterResplusId = Integer.parseInt(posterItems.get(libIndex).get("resplus_id"));
		posterUrl = posterItems.get(libIndex).get("big");
		startPosterTask();
	}

	final void startPosterTask() {
		showLoading();
		// The poster first goes through ResourceLibCheckRequest on a worker thread.
		new ResourceLibCheckRequest(this).start();
	}

	final void downloadPosterImage() {
		showLoading();
		new ImageLoader().loadImage(this, posterUrl, "", new CategoryBitmapCallback(this));
	}

	final void applyGlass(Bitmap bitmap) {
		placeOnFace(glassImageView, bitmap, glassItems.get(glassIndex));
	}

	final void applyNecklace(Bitmap bitmap) {
		placeOnFace(necklaceImageView, bitmap, necklaceItems.get(necklaceIndex));
	}

	final void applyPoster(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		// The poster is also written to poster.png in the temp folder.
		BitmapUtil.saveBitmap(bitmap, StorageSetup.getTmpPath() + "/poster.png");
		posterImageView.setImageBitmap(bitmap);
		posterImageView.setVisibility(View.VISIBLE);
		refreshScorePreview();
	}

	/** An accessory's own face_x, face_y and eye_distance meet those of the picture's face. */
	private void placeOnFace(ImageView view, Bitmap bitmap, Map item) {
		if (bitmap == null) {
			ToastUtil.showToast(this, getString(R.string.request_error), "error");
			return;
		}
		// The scale matches the item's eye distance to the picture's, e.g. eyeDistance 120 over
		// 100 gives 1.2; missing values fall back to half the bitmap's width.
		float s = eyeDistance / number(item.get("eye_distance"), bitmap.getWidth() / 2);
		float fx = number(item.get("face_x"), bitmap.getWidth() / 2), fy = number(item.get("face_y"), bitmap.getHeight() / 2);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (bitmap.getWidth() * s), (int) (bitmap.getHeight() * s));
		// Margins put the item's face point on faceMidX and faceMidY, e.g. face_x 150 at scale 1.2
		// gives faceMidX - 180.
		params.setMargins((int) (faceMidX - fx * s), (int) (faceMidY - fy * s), 0, 0);
		view.setLayoutParams(params);
		view.setImageBitmap(bitmap);
		view.setVisibility(View.VISIBLE);
		refreshScorePreview();
	}

	final void loadHairList() {
		hairListView.removeAllViews();
		// The 更多发型 row is child 0, so hair item i is child i + 1.
		View more = LayoutInflater.from(this).inflate(R.layout.layout_toplist_item, null);
		((TextView) more.findViewById(R.id.label)).setText("更多发型");
		more.setOnClickListener(new HairMoreClickListener(this));
		hairListView.addView(more);
		for (int i = 0; i < hairItems.size(); i++) {
			View item = LayoutInflater.from(this).inflate(R.layout.layout_toplist_item, null);
			((TextView) item.findViewById(R.id.label)).setText(String.valueOf(hairItems.get(i).get("name")));
			new ImageLoader().loadImage(this, (String) hairItems.get(i).get("thumb"), "", new ScaledImageCallback(this, (ImageView) item.findViewById(R.id.thumbnail)));
			item.setOnClickListener(new HairItemClickListener(this, i));
			hairListView.addView(item);
		}
	}

	final void openHairStyles() {
		Intent intent = new Intent(this, HairStyleActivity.class);
		intent.putExtra("itemId", itemParams.get("item_id"));
		intent.putExtra("face", faceName);
		// Request code 2 brings the chosen style back into onActivityResult.
		startActivityForResult(intent, 2);
		overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
	}

	final void onHairSelected() {
		showLoading();
		new ImageLoader().loadImage(this, (String) hairItems.get(hairIndex).get("big"), "", new HairResultCallback(this));
	}

	final void applyHairFromBundle(Bundle bundle) {
		List config = (List) bundle.getSerializable("config");
		// The bundle must hold a config list whose first map gives the hair's face placement, and
		// a file path for its picture.
		placeOnFace(hairImageView, BitmapFactory.decodeFile(bundle.getString("file")), (Map) config.get(0));
	}

	// ---------------------------------------------------------------- face warp, icon shape, matting

	final void selectTab(String tab) {
		pointCtlView.setVisibility(View.GONE);
		iconMaskView.setVisibility(View.GONE);
		scaleHelpBtn.setVisibility(View.GONE);
		// Each tab first hides the others' controls, then shows its own.
		if (tab.equals("scale")) {
			iconMaskView.setVisibility(View.VISIBLE);
			scaleHelpBtn.setVisibility(View.VISIBLE);
			showLoading();
			delayHandler.post(new SelectItemsRunnable(this));
		} else if (tab.equals("facewarp")) {
			showLoading();
			placeWarpPoints();
			// New handles start unmoved.
			pointMoved = false;
			delayHandler.post(new FaceWarpFrameRunnable(this));
		} else if (tab.equals("matting")) {
			setMattingMode(0);
			// Matting always starts in brush mode 0, and its setup runs only when its view is not
			// already up.
			if (mattingView.getVisibility() != View.VISIBLE) {
				showLoading();
				delayHandler.post(new ShowResultRunnable(this));
			}
		}
	}

	final void showMaskPanel(boolean show) {
		iconMaskView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	final void populateMaskList() {
		iconMaskListView.removeAllViews();
		maskViews.clear();
		// Catalogue items get an extra first row for -1, no shape: 5 rows against 4 for the user's
		// own picture.
		int first = itemParams.containsKey("item_id") ? -1 : 0;
		for (int i = first; i < 4; i++) {
			View item = LayoutInflater.from(this).inflate(R.layout.layout_select_item2, null);
			// The no-shape row has no thumbnail.
			if (i > -1) {
				((ImageView) item.findViewById(R.id.thumbnail)).setImageResource(maskShape(i));
			}
			item.setOnClickListener(new MaskItemClickListener(this, i));
			iconMaskListView.addView(item);
			maskViews.add(item);
		}
	}

	final void onMaskSelected() {
		// A chosen shape replaces any drawn mask.
		drawBitmap = null;
		showLoading();
		updateIconBitmap();
		delayHandler.post(new SelectItemsRunnable(this));
	}

	/** Six handles round the picture's face: cheeks and jaw on each side, chin, forehead. */
	private void placeWarpPoints() {
		// Offsets are in tenths of the eye distance from the face middle, e.g. eyeDistance 120
		// puts the chin {0, 22} 264 px below faceMidY.
		int[][] at = { { -12, 8 }, { -9, 16 }, { 0, 22 }, { 9, 16 }, { 12, 8 }, { 0, -12 } };
		RelativeLayout ctl = (RelativeLayout) pointCtlView;
		ctl.removeAllViews();
		warpPoints.clear();
		for (int i = 0; i < at.length; i++) {
			Point p = new Point(faceMidX + at[i][0] * eyeDistance / 10, faceMidY + at[i][1] * eyeDistance / 10);
			warpPoints.add(p);
			ImageView handle = new ImageView(this);
			handle.setImageResource(R.drawable.ic_point);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(pointSize, pointSize);
			// Margins of half the handle size centre it on its point.
			params.setMargins(p.x - pointSize / 2, p.y - pointSize / 2, 0, 0);
			ctl.addView(handle, params);
			handle.setOnTouchListener(new WarpPointTouchListener(this, i, warpPoints));
		}
	}

	final void setFaceDotInfo(int index) {
		selectedPoint = index;
		selectPointHandle(index);
	}

	final void selectPointHandle(int index) {
		RelativeLayout ctl = (RelativeLayout) pointCtlView;
		// Both counts bound the loop, so handles and points can differ in number without an index
		// error.
		for (int i = 0; i < warpPoints.size() && i < ctl.getChildCount(); i++) {
			((ImageView) ctl.getChildAt(i)).setImageResource(i == index ? R.drawable.ic_point_selected : R.drawable.ic_point);
		}
	}

	/** faceWarpLevel 50 leaves the frame; above it the face outline moves in, below it out. */
	final void applyWarpDrag() {
		// k is the share of the way each point moves toward the face middle: level 100 gives 0.15,
		// level 0 gives -0.15.
		float k = (faceWarpLevel - 50) / 50f * 0.15f;
		float left = (AppUtil.getScreenWidth(this) - photoWidth * faceScale) / 2;
		int[] src = new int[warpPoints.size() * 2], dst = new int[src.length];
		for (int i = 0; i < warpPoints.size(); i++) {
			Point p = warpPoints.get(i);
			// Screen positions become picture pixels by taking away the centring offset and
			// dividing by faceScale, the inverse of setupPhoto's mapping.
			src[2 * i] = (int) ((p.x - left) / faceScale);
			src[2 * i + 1] = (int) (p.y / faceScale);
			// Each target moves k of the way to the middle, e.g. with k 0.15 a point 100 px left
			// of faceMidX ends 85 px left.
			dst[2 * i] = (int) ((p.x + (faceMidX - p.x) * k - left) / faceScale);
			dst[2 * i + 1] = (int) ((p.y + (faceMidY - p.y) * k) / faceScale);
		}
		showLoading();
		clearCompose();
		// selectedPoint is passed along with the points; the warp runs on its own thread.
		new Thread(new FacewarpRunnable(this, selectedPoint, src, dst)).start();
	}

	final void saveFaceFrame() {
		BitmapUtil.saveBitmap(frameBitmap, StorageSetup.getMakeupPath() + "/facewarp_frame_last.png");
	}

	final void setMattingMode(int mode) {
		paintView.setMode(mode);
	}

	final void preparePaintView() {
		Bitmap mask = drawBitmap;
		// Without a drawn mask a new one is built: black, then the chosen shape stretched over it,
		// or all white when there is no shape.
		if (mask == null) {
			mask = Bitmap.createBitmap(faceBitmap.getWidth(), faceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mask);
			canvas.drawColor(Color.BLACK);
			if (maskIndex > -1) {
				canvas.drawBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), maskShape(maskIndex)), mask.getWidth(),
						mask.getHeight(), true), 0, 0, null);
			} else {
				canvas.drawColor(Color.WHITE);
			}
		}
		paintView.setup(faceBitmap, mask);
	}

	final void saveDrawImage() {
		// The strokes become the mask that updateIconBitmap applies.
		drawBitmap = paintView.getDrawBitmap();
	}

	// ---------------------------------------------------------------- skin, blending and filters

	final void updateSkinFilterTabs(int tab) {
		currentTool = tab == 0 ? "filter" : "skin";
		filterView.setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
		skinView.setVisibility(tab == 0 ? View.GONE : View.VISIBLE);
		filterSwitchBtn.setBackgroundResource(tab == 0 ? R.drawable.btn_red_roundbg : R.drawable.btn_red_roundbg_black);
		skinSwitchBtn.setBackgroundResource(tab == 0 ? R.drawable.btn_red_roundbg_black : R.drawable.btn_red_roundbg);
		// The filter tab is set up on a later pass; the skin tab shows the smoothing bar and
		// starts the blend.
		if (tab == 0) {
			showLoading();
			delayHandler.post(new ShowFilterRunnable(this));
		} else {
			switchSubTab(0);
			startCompose();
		}
	}

	final void switchSubTab(int tab) {
		smoothBar.setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
		skinBar.setVisibility(tab == 0 ? View.GONE : View.VISIBLE);
	}

	/** Blends the face into the picture (seamless clone of the face patch of the screen). */
	private void startCompose() {
		// Runs once per face state; clearCompose must run before it can blend again.
		if (composed) {
			return;
		}
		showLoading();
		clearCompose();
		hideFilterAndCapture();
		// composed is set after clearCompose, which resets it.
		composed = true;
		new SeamlessCloneThread(this).start();
	}

	private void clearCompose() {
		composed = false;
		iconFilterImageView.setVisibility(View.GONE);
		iconImageView.setAlpha(1f);
		makeupImageView.setAlpha(1f);
		// The mask view comes back only for pictures that have one.
		if (hasMask) {
			maskImageView.setVisibility(View.VISIBLE);
		}
	}

	final void updateFaceAlpha() {
		// Hides the icon and makeup by alpha while keeping them laid out.
		iconImageView.setAlpha(0f);
		makeupImageView.setAlpha(0f);
	}

	final void startFilterPreview() {
		clearCompose();
		new SmoothThread(this).start();
	}

	final void startFilterTask() {
		// The filter tool renders from a fresh capture; the skin tool runs the smoothing preview.
		if (currentTool.equals("filter")) {
			hideFilterAndCapture();
			startFilterRender();
		} else {
			new SmoothPreviewThread(this).start();
		}
	}

	final Bitmap blendSkinColor(Bitmap bitmap, int[] sample, int[] avg, double strength) {
		// Element 3 at zero marks an empty sample; the bitmap is then returned as is.
		if (sample == null || avg == null || sample[3] == 0 || avg[3] == 0) {
			return bitmap;
		}
		return MakeupModel.applySoftLightMakeup(this, bitmap, sample, avg, strength);
	}

	/** The smoothed, blended face replaces the icon's face. */
	final void applyBeauty() {
		Bitmap beauty = BitmapFactory.decodeFile(StorageSetup.getMakeupPath() + "/iconFilter.png");
		hideLoading();
		previewReady = false;
		if (beauty != null) {
			// The beauty result is scaled back to the current face size; a missing file leaves the
			// face unchanged.
			faceBitmap = Bitmap.createScaledBitmap(beauty, faceBitmap.getWidth(), faceBitmap.getHeight(), true);
			updateIconBitmap();
		}
	}

	/** Skin tone: the photo's skin colour is carried onto the face (ColorTransferThread). */
	final void applySkinTone() {
		File result = new File(StorageSetup.getTmpPath() + "/colorTransfer_result.png");
		// Three states: a result file is applied and deleted; a call while running with no result
		// yet ends the loading view; otherwise the transfer starts.
		if (result.exists()) {
			skinToneRunning = false;
			Bitmap toned = BitmapFactory.decodeFile(result.getPath());
			result.delete();
			faceBitmap = Bitmap.createScaledBitmap(toned, faceBitmap.getWidth(), faceBitmap.getHeight(), true);
			updateIconBitmap();
			hideLoading();
		} else if (skinToneRunning) {
			skinToneRunning = false;
			hideLoading();
		} else {
			skinToneRunning = true;
			showLoading();
			// The current face is saved to iconFilter.png first when that file is missing.
			if (!new File(StorageSetup.getMakeupPath() + "/iconFilter.png").exists()) {
				BitmapUtil.saveBitmap(faceBitmap, StorageSetup.getMakeupPath() + "/iconFilter.png");
			}
			new ColorTransferThread(this).start();
		}
	}

	/** The photo cut to the screen's aspect, as it shows behind the face. */
	final Bitmap cropToScreen(Bitmap photo) {
		// Width for the screen's aspect at the photo's height, e.g. photo 1200x1600 on a 1080x1920
		// screen gives 900, and drawing at -150 keeps the middle 900 columns.
		int width = photo.getHeight() * AppUtil.getScreenWidth(this) / AppUtil.getScreenHeight(this);
		Bitmap result = Bitmap.createBitmap(width, photo.getHeight(), Bitmap.Config.ARGB_8888);
		new Canvas(result).drawBitmap(photo, -(photo.getWidth() - width) / 2f, 0, null);
		return result;
	}

	/** Hides the filtered view and takes the screen's picture into captureBitmap. */
	final void hideFilterAndCapture() {
		filterImageView.setVisibility(View.GONE);
		int w = AppUtil.getScreenWidth(this), h = AppUtil.getScreenHeight(this);
		// A view never laid out has width 0, so it is measured and laid out at screen size first.
		if (faceView.getWidth() == 0) {
			faceView.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			faceView.layout(0, 0, w, h);
		}
		captureBitmap = Bitmap.createBitmap(faceView.getWidth(), faceView.getHeight(), Bitmap.Config.ARGB_8888);
		// The lock tip's dimming is lifted only while drawing, so the capture has full alpha.
		float alpha = faceView.getAlpha();
		faceView.setAlpha(1f);
		faceView.draw(new Canvas(captureBitmap));
		faceView.setAlpha(alpha);
	}

	final void loadFilterList() {
		// The filter list is built only once.
		if (!filterViews.isEmpty()) {
			return;
		}
		for (int i = 0; i < FILTER_NAMES.length; i++) {
			View item = LayoutInflater.from(this).inflate(R.layout.layout_select_item, null);
			((TextView) item.findViewById(R.id.label)).setText(FILTER_NAMES[i]);
			// i - 1 makes the first item -1, the unfiltered picture.
			item.setOnClickListener(new DressupFilterItemClickListener(this, i - 1));
			filterListView.addView(item);
			filterViews.add(item);
		}
	}

	final void onFilterSelected() {
		filterApplied = filterIndex > -1;
		// ShowFilterRunnable runs here on the calling thread, not posted.
		new ShowFilterRunnable(this).run();
		if (filterIndex > -1) {
			startFilterRender();
		}
	}

	final void startFilterRender() {
		if (filterIndex > -1) {
			showLoading();
			new ScaleBitmapThread(this).start();
		}
	}

	/** The chosen filter (filterIndex) at the filter bar's strength, on a new bitmap. */
	final Bitmap applyFilter(Bitmap bitmap) {
		float[][] filters = { { .33f, .59f, .11f, 0, 0, .33f, .59f, .11f, 0, 0, .33f, .59f, .11f, 0, 0, 0, 0, 0, 1, 0 },
				{ 1.1f, 0, 0, 0, 20, 0, 1f, 0, 0, 8, 0, 0, .85f, 0, -10, 0, 0, 0, 1, 0 },
				{ .9f, 0, 0, 0, -10, 0, 1f, 0, 0, 0, 0, 0, 1.15f, 0, 20, 0, 0, 0, 1, 0 },
				{ 1.3f, -.15f, -.15f, 0, 0, -.15f, 1.3f, -.15f, 0, 0, -.15f, -.15f, 1.3f, 0, 0, 0, 0, 0, 1, 0 } };
		// filterIndex must be 0 or above, which callers check; clone keeps the table itself
		// unchanged.
		float[] m = filters[filterIndex % filters.length].clone();
		float strength = filterBar.getProgress() / (float) filterBar.getMax();
		float[] identity = new ColorMatrix().getArray();
		for (int i = 0; i < m.length; i++) {
			// Each entry moves from identity toward the filter by strength, e.g. at half strength
			// 1.3 becomes 1.15 and an offset of 20 becomes 10.
			m[i] = identity[i] + (m[i] - identity[i]) * strength;
		}
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(m)));
		new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
		return result;
	}

	// ---------------------------------------------------------------- results of other screens

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode 1 with data is acted on.
		if (resultCode != 1 || data == null) {
			return;
		}
		if (requestCode == 0) {
			// signed in: the lock is checked again
			delayHandler.post(new ActivityTaskRunnable(this));
			authTries = 0;
			// A poster picked before sign-in is checked again; otherwise checkAuth runs with a
			// fresh count of tries.
			if (posterResplusId != 0) {
				startPosterTask();
			} else {
				checkAuth();
			}
		} else if (requestCode == 1 && data.getStringExtra("file") != null) {
			onFaceSelected(data.getStringExtra("file"));
		} else if (requestCode == 2 && data.getExtras() != null) {
			List config = (List) data.getSerializableExtra("config");
			// The returned style is appended to hairItems and selected.
			hairItems.add((Map<String, Object>) config.get(0));
			hairIndex = hairItems.size() - 1;
			applyHairFromBundle(data.getExtras());
		}
	}

	/** Holding the compare button shows the picture without the face. */
	static class CompareTouchListener implements View.OnTouchListener {
		final DressupActivity activity;

		CompareTouchListener(DressupActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				activity.compImageView.setVisibility(View.VISIBLE);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				// The plain picture hides 100 ms after release.
				activity.delayHandler.postDelayed(new HideViewRunnable(this), 100);
			}
			// Returning true keeps the rest of the gesture coming to this listener.
			return true;
		}
	}
}
