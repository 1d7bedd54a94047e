/*
 * Shows one album entry passed in the showItem extra, with a header (preview picture, scores,
 * poster info and buttons) above a pull-to-refresh list of related looks. onCreate reads the
 * entry, wires one listener object per control, then starts AlbumInfoThread for the details and
 * calls onRefresh for the first page, so both loads run at once. The workers, handlers and
 * listeners each get this activity and work on its package-private fields and final methods. The
 * adapter reads the shared items list. Opening a look passes it, as a one-element list under the
 * same showItem key, to DressupActivity.
 */
package com.calvovo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calvovo.R;
import com.calvovo.util.AppUtil;
import com.calvovo.util.ImageFetcher;
import com.calvovo.util.ImageLoader;
import com.calvovo.view.ScaleImageView;
import com.calvovo.view.ToastUtil;
import com.calvovo.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 大片详情
 *
 */
public class AlbumActivity extends Activity implements XListView.XListViewListener {
	Activity activity;
	Context context;
	/**
	 * The first map of the showItem list; item_id, album_id, big, score and, for local rows,
	 * file_name, makeup and scores are read from it.
	 */
	Map currentItem;
	String itemId, albumId;
	String fromTag, keyword;
	/**
	 * loading is set true by onRefresh and false by onLoadMore, so it tells which of the two a
	 * page load is.
	 */
	boolean hasFileId = false, fromMyAlbum = false, imageLoaded = false, loading = false;

	View enlargeImage, useButton, shareInfoLayout, userInfoLayout, recommendView;
	TextView scoreView, nicknameView, rankLabelView;
	Button likeButton;
	ImageView imageView, previewImageView, coverImageView;

	/**
	 * Not assigned in this class; fetchWithLoading and openDressup both read it, so it must be set
	 * before either runs.
	 */
	HashMap dressupItem;
	Dialog progressDialog;
	XListView listView;
	/**
	 * page is the next page to load; onRefresh puts it back to 1 before starting loadRunnable.
	 */
	int page = 1, pageSize = 20;
	/**
	 * Rows behind the adapter; AlbumAdapter keeps this same list object, so changes made here show
	 * after notifyDataSetChanged.
	 */
	List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	AlbumAdapter adapter;
	private ImageFetcher imageFetcher;

	@SuppressLint("HandlerLeak")
	Handler loadHandler = new AlbumResultHandler(this);
	/**
	 * One Runnable shared by refresh and load-more; each call starts it on a new Thread.
	 */
	Runnable loadRunnable = new RecommendListFetcher(this);
	@SuppressLint("HandlerLeak")
	Handler infoHandler = new AlbumDetailHandler(this);
	@SuppressLint("HandlerLeak")
	Handler likeHandler = new AlbumLikeHandler(this);
	@SuppressLint("HandlerLeak")
	Handler handler = new AlbumLoadHandler(this);

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		context = this;
		setContentView(R.layout.activity_album);

		Intent intent = getIntent();
		// The extra must hold a non-empty List whose first element is a Map; a missing extra
		// throws here.
		currentItem = (Map) ((List) intent.getExtras().getSerializable("showItem")).get(0);
		fromMyAlbum = intent.getBooleanExtra("fromMyAlbum", false);
		fromTag = intent.getStringExtra("fromTag");
		keyword = intent.getStringExtra("keyword");
		itemId = (String) currentItem.get("item_id");
		albumId = (String) currentItem.get("album_id");
		// Rows of the local album table carry a file_id; their big picture is a file on the device.
		hasFileId = currentItem.containsKey("file_id");

		// The header is inflated with no parent and added to the list later, so its views are
		// looked up on it, not on the activity.
		View header = getLayoutInflater().inflate(R.layout.layout_album_header, null);
		enlargeImage = findViewById(R.id.imgEnlarge);
		coverImageView = (ImageView) findViewById(R.id.image);
		previewImageView = (ImageView) header.findViewById(R.id.previewImageView);
		shareInfoLayout = header.findViewById(R.id.shareInfo);
		userInfoLayout = header.findViewById(R.id.userInfo);
		scoreView = (TextView) header.findViewById(R.id.scoreTv);
		nicknameView = (TextView) header.findViewById(R.id.nickname);
		rankLabelView = (TextView) header.findViewById(R.id.rankLabel);
		likeButton = (Button) header.findViewById(R.id.like);
		imageView = (ImageView) header.findViewById(R.id.iconImageView);
		useButton = header.findViewById(R.id.useBtn);
		recommendView = header.findViewById(R.id.recommandTv);

		findViewById(R.id.backBtn).setOnClickListener(new AlbumBackClickListener(this));
		enlargeImage.setOnClickListener(new AlbumCloseEnlargeClickListener(this));
		header.setOnClickListener(new AlbumEmptyClickListener(this));
		previewImageView.setOnClickListener(new AlbumPreviewClickListener(this));
		header.findViewById(R.id.shareBtn).setOnClickListener(new AlbumShareClickListener(this));
		imageView.setOnClickListener(new AlbumSpaceClickListener(this));
		nicknameView.setOnClickListener(new AlbumSpaceClickListener(this));
		likeButton.setOnClickListener(new AlbumLikeClickListener(this));
		header.findViewById(R.id.chat).setOnClickListener(new AlbumChatClickListener(this));
		header.findViewById(R.id.feedbackBtn).setOnClickListener(new AlbumReportClickListener(this));
		useButton.setOnClickListener(new AlbumPublishClickListener(this));

		if (hasFileId) {
			// For local rows big is a file path, decoded on the main thread; the one bitmap fills
			// both the header preview and the enlarged cover.
			Bitmap bitmap = BitmapFactory.decodeFile((String) currentItem.get("big"));
			previewImageView.setImageBitmap(bitmap);
			coverImageView.setImageBitmap(bitmap);
		}

		listView = (XListView) findViewById(R.id.list);
		listView.addHeader(header);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		adapter = new AlbumAdapter(this, items, R.layout.layout_special_item);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AlbumItemListener(this));
		// ImageFetcher is given half the screen width, e.g. 540 on a 1080 px screen.
		imageFetcher = new ImageFetcher(activity, AppUtil.getScreenWidth(activity) / 2);
		imageFetcher.setLoadingImage(R.drawable.ic_empty_picture);

		if (fromTag != null) {
			// Only visits opened from a tagged source are tracked; appending "" turns a null
			// keyword or albumId into the text null.
			AppUtil.trackEvent(activity, fromTag, "album", keyword + "", albumId + "");
		}
		// Details and the first page load in parallel; neither waits for the other.
		new AlbumInfoThread(this).start();
		onRefresh();
	}

	@Override
	public void onRefresh() {
		loading = true;
		page = 1;
		new Thread(loadRunnable).start();
	}

	@Override
	public void onLoadMore() {
		loading = false;
		new Thread(loadRunnable).start();
	}

	void showError(String tip) {
		ToastUtil.showToast(activity, tip, "error");
	}

	final void hideEnlargeImage() {
		enlargeImage.setVisibility(View.GONE);
	}

	final void handleBack() {
		// Back first closes the enlarged image if it is up; only a second back leaves the screen.
		if (enlargeImage.getVisibility() == View.VISIBLE) {
			hideEnlargeImage();
		} else {
			finish();
			overridePendingTransition(R.anim.page_move_in_right, R.anim.page_move_out_right);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			handleBack();
		}
		// super.onKeyDown is never called, so handleBack is the only reaction to the back key.
		return false;
	}

	// Local albums go to the share screen with their files; published ones with their icon URL.
	final void openShare() {
		Intent intent = new Intent(activity, ShareActivity.class);
		// Appending "" sends the text null when the entry has no id.
		intent.putExtra("item_id", itemId + "");
		intent.putExtra("album_id", albumId + "");
		intent.putExtra("big", (String) currentItem.get("big"));
		intent.putExtra("score", (String) currentItem.get("score"));
		if (hasFileId) {
			intent.putExtra("file_name", (String) currentItem.get("file_name"));
			intent.putExtra("makeup", (String) currentItem.get("makeup"));
			intent.putExtra("scores", (String) currentItem.get("scores"));
		} else {
			intent.putExtra("album_icon", (String) currentItem.get("album_icon"));
			intent.putExtra("is_showicon", (String) currentItem.get("is_showicon"));
		}
		startActivity(intent);
		overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
	}

	// Fetches the look's picture into the cache before the dress-up screen opens it.
	final void fetchWithLoading() {
		// The dialog is stored in the field, not a local, so it stays reachable after this method
		// returns.
		progressDialog = ToastUtil.showLoadingDialog(activity, "");
		new Thread(new Runnable() {
			@Override
			public void run() {
				ImageFetcher.downloadImageFile(context, (String) dressupItem.get("big"));
				// Message 0 goes to handler once downloadImageFile returns, whatever it returned.
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	final void openDressup() {
		List showItem = new ArrayList();
		showItem.add(dressupItem);
		startDressup(showItem);
	}

	final void openDressupAt(int index) {
		List showItem = new ArrayList();
		// index is a position in items; an index outside the list throws
		// IndexOutOfBoundsException.
		showItem.add(items.get(index));
		startDressup(showItem);
	}

	private void startDressup(List showItem) {
		Bundle bundle = new Bundle();
		// DressupActivity reads this key with getSerializableExtra and takes the list's first
		// element as its item; an ArrayList passes the Serializable cast.
		bundle.putSerializable("showItem", (Serializable) showItem);
		Intent intent = new Intent(activity, DressupActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
	}

	class AlbumAdapter extends SimpleAdapter {
		/**
		 * Lets callbacks that hold only the adapter, such as AlbumAvatarSetter, reach the
		 * activity's list view and fields.
		 */
		final AlbumActivity outer = AlbumActivity.this;
		private List data;
		LayoutInflater inflater;
		/**
		 * One loader per adapter, shared by every row.
		 */
		ImageLoader imageDownloader = new ImageLoader();

		public AlbumAdapter(Context context, List data, int resource) {
			// Null from and to arrays leave all binding to getView, which fills every row itself.
			super(context, data, resource, null, null);
			this.inflater = LayoutInflater.from(context);
			this.data = data;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so every view below is set again for each position.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_special_item, null);
			}
			Map item = (Map) data.get(position);
			ScaleImageView thumbnail = (ScaleImageView) convertView.findViewById(R.id.thumbnail);
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			((TextView) convertView.findViewById(R.id.score)).setText((String) item.get("score") + "%");
			((TextView) convertView.findViewById(R.id.title)).setText((String) item.get("nickname"));
			((Button) convertView.findViewById(R.id.like)).setText("变" + (String) item.get("cnt_like"));
			// thumb_w and thumb_h must be integer text; a missing or non-numeric value throws
			// NumberFormatException.
			thumbnail.setImageWidth(Integer.parseInt((String) item.get("thumb_w")));
			thumbnail.setImageHeight(Integer.parseInt((String) item.get("thumb_h")));
			imageFetcher.loadImage(item.get("thumb"), thumbnail);
			// The tag ties the icon view to this position for AlbumAvatarSetter's lookup; a row
			// reused for another position gets a new tag, so a late result for the old one finds
			// no view.
			String iconTag = "icon" + position;
			icon.setTag(iconTag);
			// The icon key must be present; an empty value shows the default icon and starts no
			// download.
			if (((String) item.get("icon")).equals("")) {
				icon.setImageResource(R.drawable.icon);
			} else {
				imageDownloader.loadImage(activity, (String) item.get("icon"), iconTag, new AlbumAvatarSetter(this));
			}
			return convertView;
		}
	}
}
