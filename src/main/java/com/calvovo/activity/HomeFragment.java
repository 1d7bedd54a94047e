/*
 * Builds the home feed: a list with a slideshow header, create, top and refresh buttons, and rows
 * drawn from string maps in items. refresh clears the rows and sets page to 1 and refreshing to
 * true, while onLoadMore keeps the rows and sets refreshing to false. Both start the shared
 * loadTask on a new thread, and the handlers and listeners are built with this fragment so they
 * can use its fields. selectIndex stores a row index and starts an album-info thread. Pictures
 * returned through onActivityResult are decoded at reduced size, scaled to 640 px wide, written
 * over photoPath and handed to DressupActivity with isFromUser set.
 */
package com.calvovo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calvovo.R;
import com.calvovo.model.StorageSetup;
import com.calvovo.util.AppUtil;
import com.calvovo.util.BitmapUtil;
import com.calvovo.util.ImageFetcher;
import com.calvovo.util.ImageLoader;
import com.calvovo.view.ScaleImageView;
import com.calvovo.view.SlideShowView;
import com.calvovo.view.ToastUtil;
import com.calvovo.view.XListView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeFragment extends BaseFragment implements XListView.XListViewListener {
	Activity activity;
	
	private View rootView;
	private Button createButton;
	
	Dialog loadingDialog;
	
	/**
	 * One fixed file under the temp path: it is read as the result file for request 1, and
	 * saveImage overwrites it for both requests.
	 */
	String photoPath;
	
	/**
	 * True while the current load came from refresh, false for a load-more.
	 */
	boolean refreshing = false;
	
	int page = 1;
	int selectedIndex = 0;
	int actualPageSize = 500;
	
	ArrayList<Map<String, String>> items = new ArrayList<Map<String, String>>();
	ArrayList banners = new ArrayList();
	
	SlideShowView slideShow;
	
	XListView listView = null;
	
	Button topButton;
	Button refreshButton;
	RelativeLayout emptyTip;
	
	HomeAdapter adapter = null;
	
	private ImageFetcher imageLoader;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new HomeListHandler(this);
	
	@SuppressLint("HandlerLeak")
	Handler uiHandler = new HomeResourceHandler(this);
	
	Runnable loadTask = new HomeListFetcher(this);
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.fragment_home, null);
		this.initViews();
		return this.rootView;
	}

	@SuppressLint("InflateParams")
	public void initViews() {
		this.activity = this.getActivity();
		this.photoPath = StorageSetup.getTmpPath() + "/tmp_res.jpg";
		
		View headerView = LayoutInflater.from(this.activity).inflate(R.layout.layout_home_header, null);

		this.slideShow = (SlideShowView) headerView.findViewById(R.id.slideshowView);
		int w = AppUtil.getScreenWidth(this.activity);
        // The header slideshow keeps a 320:120 ratio, so a 1080 px wide screen gives a 405 px high
        // slideshow.
        int h = w * 120 / 320;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
		this.slideShow.setLayoutParams(params);
		
		this.createButton = (Button) this.rootView.findViewById(R.id.createBtn);
		
		this.topButton = (Button) this.rootView.findViewById(R.id.topBtn);
		
		this.refreshButton = (Button) this.rootView.findViewById(R.id.refreshBtn);
		
		this.emptyTip = (RelativeLayout) this.rootView.findViewById(R.id.noneTip);
		this.listView = (XListView) this.rootView.findViewById(R.id.list);
		this.listView.addHeader(headerView);
		this.listView.setPullLoadEnable(true);
		this.listView.setXListViewListener(this);
		
		this.adapter = new HomeAdapter(this.activity, items, R.layout.layout_home_item);
		this.listView.setAdapter(this.adapter);
		
		this.imageLoader = new ImageFetcher(this.activity, AppUtil.getScreenWidth(this.activity) / 2);
		this.imageLoader.setLoadingImage(R.drawable.ic_empty_picture);
		
		this.bindListeners();
		
		// The first load starts as soon as the views and listeners exist.
		this.refresh();
	}

	private void bindListeners() {
		this.createButton.setOnClickListener(new HomePickDialogListener(this));
		
		this.topButton.setOnClickListener(new HomeTopClickListener(this));
		
		this.refreshButton.setOnClickListener(new HomeRefreshClickListener(this));
		
		listView.setOnItemClickListener(new HomeItemClickListener(this));
		
		listView.setOnScrollListener(new HomeScrollListener(this));
	}
	
	final void hideTop() {
		this.refresh();
		this.topButton.setVisibility(View.GONE);
	}
	
	final void showBanners() {
		slideShow.setVisibility(View.VISIBLE);
		slideShow.setItems(banners);
		slideShow.start();
	}

	final void refresh() {
		this.loadingDialog = ToastUtil.showLoadingDialog(activity, getText(R.string.requesting).toString());

		this.items.clear();
		// The footer is hidden and the rows are cleared on the UI thread before loadTask starts,
		// so each refresh begins from an empty list at page 1.
		this.listView.setFooterVisibility(View.GONE);
		this.adapter.notifyDataSetChanged();
		this.page = 1;
		this.refreshing = true;
		new Thread(this.loadTask).start();
	}

	@Override
	public void onRefresh() {
		this.refresh();
	}

	@Override
	public void onLoadMore() {
		refreshing = false;
		// Load-more uses a cancelable ProgressDialog instead of the ToastUtil dialog and leaves
		// page and items as they are.
		this.loadingDialog = ProgressDialog.show(this.activity, "", getText(R.string.requesting).toString(), true, true);
		new Thread(this.loadTask).start();
	}
	
	void showError(String message) {
		ToastUtil.showToast(this.activity, message, "error");
	}

	/**
	 * selectedIndex is set first, so it is already in place when HomeAlbumInfoThread starts.
	 */
	void selectIndex(int index) {
		this.selectedIndex = index;
		
		fetchDetail();
	}
	
	private void fetchDetail() {
		this.loadingDialog = ToastUtil.showLoadingDialog(this.activity, "");
		
		new HomeAlbumInfoThread(this).start();
	}
	
	class HomeAdapter extends SimpleAdapter {
		private List items;
		final HomeFragment fragment = HomeFragment.this;
		LayoutInflater inflater;
		ImageLoader downloader;
		ViewHolder holder = null;
		
		public HomeAdapter(Context context, List data, int resource) {
			super(context, data, resource, null, null);
			this.inflater = LayoutInflater.from(context);
			this.downloader = new ImageLoader();
			this.items = data;
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				this.holder = new ViewHolder();
				convertView = this.inflater.inflate(R.layout.layout_home_item, null);
				
				this.holder.thumb = (ScaleImageView) convertView.findViewById(R.id.thumbnail);
				this.holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				this.holder.albumIcon = (ImageView) convertView.findViewById(R.id.albumIcon);
				this.holder.title = (TextView) convertView.findViewById(R.id.title);
				this.holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
				this.holder.score = (TextView) convertView.findViewById(R.id.score);
				this.holder.cnt = (TextView) convertView.findViewById(R.id.cnt);
				this.holder.like = (Button) convertView.findViewById(R.id.like);
				
				convertView.setTag(this.holder);
			} else {
				this.holder = (ViewHolder) convertView.getTag();
			}
			
			this.holder.nickname.setText(new StringBuilder(String.valueOf((String)((Map)this.items.get(position)).get("nickname"))).toString());
			this.holder.score.setText("回头率" + (String)((Map)this.items.get(position)).get("score") + "%");
			this.holder.cnt.setText("变" + (String)((Map)this.items.get(position)).get("cnt_like"));

			this.holder.thumb.setImageWidth(Integer.parseInt((String)((Map)this.items.get(position)).get("thumb_w")));
			this.holder.thumb.setImageHeight(Integer.parseInt((String)((Map)this.items.get(position)).get("thumb_h")));

	        imageLoader.loadImage(((Map)this.items.get(position)).get("thumb"), this.holder.thumb);
			
			// Click listeners are created anew on every bind, so a recycled row opens the space of
			// the row it now shows, not the row it was first built for.
			this.holder.nickname.setOnClickListener(new ItemClickListener(position));
			this.holder.icon.setOnClickListener(new ItemClickListener(position));
			
			// An empty icon URL shows the bundled default icon. Otherwise the view is tagged
			// "icon" plus the position, and the same tag string goes to the loader with the
			// callback.
			if (((Map)this.items.get(position)).get("icon").equals("")) {
				this.holder.icon.setImageResource(R.drawable.icon);
			} else {
				String tag = "icon" + position;
				this.holder.icon.setTag(tag);
				try {
					this.downloader.loadImage(activity, (String)((Map)this.items.get(position)).get("icon"), tag, new HomeAvatarCallback(this));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// The album badge shows only when is_showicon is "1" and album_icon is non-empty;
			// otherwise it is hidden, so a recycled row does not keep an old badge visible.
			if (((Map)this.items.get(position)).get("is_showicon").equals("1") && !((Map)this.items.get(position)).get("album_icon").equals("")) {
				this.holder.albumIcon.setVisibility(View.VISIBLE);
				String tag = "album_icon" + position;
				this.holder.albumIcon.setTag(tag);
				try {
					this.downloader.loadImage(activity, (String)((Map)this.items.get(position)).get("album_icon"), tag, new HomeImageCallback(this));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				this.holder.albumIcon.setVisibility(View.GONE);
			}
			
			return convertView;
		}

		class ViewHolder {
			ScaleImageView thumb;
			ImageView icon;
			ImageView albumIcon;
			TextView title;
			TextView nickname;
			TextView score;
			TextView cnt;
			Button like;
		}
		
		class ItemClickListener implements View.OnClickListener {
			private int position;
			
			ItemClickListener(int pos) {
				this.position = pos;
			}
			
			@Override
			public void onClick(View arg0) {
				// Reads the row from the adapter's list at click time and passes its uid and
				// nickname to SpaceActivity.
				Map item = (Map) HomeAdapter.this.items.get(position);
				
				Intent intent = new Intent(activity, SpaceActivity.class);
				intent.putExtra("uid", (String)item.get("uid"));
				intent.putExtra("nickname", (String)item.get("nickname"));
				startActivity(intent);
				activity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
			}
		}
	}

	/**
	 * Wraps the single row map in a list and passes it as the serializable "showItem" extra.
	 */
	void openDressup(Map map) {
		List items = new ArrayList();
		items.add(map);
		Bundle bundle = new Bundle();
		bundle.putSerializable("showItem", (Serializable)items);
		Intent intent = new Intent(this.activity, DressupActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		activity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
	}
	
	private void saveImage(Uri imgUri, int type) {
        Bitmap bitmap = this.decodeBitmap(imgUri);
        // A picture that cannot be opened or decoded goes no further.
        if (bitmap == null) {
        	return;
        }
        
		// Only request 1 copies the file at photoPath to a timestamped .jpg in the download dir,
		// before the file is overwritten below. It then broadcasts ACTION_MEDIA_MOUNTED for the
		// external storage root.
		if (type == 1) {
			AppUtil.copyFile(new File(photoPath), new File(AppUtil.getDownloadDir() + "/" + AppUtil.getTimestamp() + ".jpg"), true);
			try {
				this.getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        // Rescales to exactly 640 px wide, keeping the aspect ratio with integer maths: 1280x960
        // becomes 640 x (960 * 640 / 1280) = 640x480.
        if (bitmap.getWidth() != 640) {
        	bitmap = BitmapUtil.scaleBitmap(bitmap, 640, bitmap.getHeight() * 640 / bitmap.getWidth());
        }
        
        // The scaled bitmap replaces the file at photoPath and is recycled once written;
        // DressupActivity receives only the isFromUser flag, not the path.
        BitmapUtil.saveBitmap(bitmap, photoPath);
        
        bitmap.recycle();
		
		Intent intent = new Intent(this.activity, DressupActivity.class);
		intent.putExtra("isFromUser", true);
		startActivity(intent);
	}

	private Bitmap decodeBitmap(Uri imgUri) {
		Bitmap bitmap = null;
		try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            InputStream in = this.getActivity().getContentResolver().openInputStream(imgUri);
            BitmapFactory.decodeStream(in, null, opt);
            in.close();
            // The first pass reads only the image size. The sample size is outWidth / 640 in
            // integer division, so 2000 px gives 3, and any width under 640 gives 0, which
            // BitmapFactory treats like 1.
            int radio = opt.outWidth / 640;
            opt.inJustDecodeBounds = false;
            opt.inSampleSize = radio;
            in = this.getActivity().getContentResolver().openInputStream(imgUri);
            bitmap = BitmapFactory.decodeStream(in, null, opt);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
		
		return bitmap;
	}
	
	@Override
	public void onActivityResult(int req, int res, Intent data) {
		// The request code doubles as saveImage's type: request 1 needs RESULT_OK and reads
		// photoPath, while request 2 needs only a non-null Intent and uses its data Uri.
		switch (req) {
		case 1:
			if (res == Activity.RESULT_OK) {
				this.saveImage(Uri.fromFile(new File(photoPath)), req);
			}
			break;
		case 2:
			if (data != null) {
				this.saveImage(data.getData(), req);
			}
			break;
		default:
			break;
		}
	}
	
}
