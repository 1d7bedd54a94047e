/*
 * Shows the user's saved photo albums as a pull-to-refresh list, switched between category 0 and
 * category 1 by a two-button bar. reload resets the list state and then either reads a page from
 * AlbumDao directly through loadItems or starts loadRunnable on a thread. The items list is shared
 * by reference with AlbumAdapter, so each change is followed by notifyDataSetChanged. Row and
 * button listeners store selectedPosition before openItem, deleteItem or openShareActivity read
 * it. In select-photo mode a chosen image is written to a temporary file and the activity finishes
 * with result 1.
 */
package com.calvovo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calvovo.R;
import com.calvovo.model.AlbumDao;
import com.calvovo.model.StorageSetup;
import com.calvovo.util.AppUtil;
import com.calvovo.util.BitmapUtil;
import com.calvovo.util.ImageFetcher;
import com.calvovo.util.ImageLoader;
import com.calvovo.view.ScaleImageView;
import com.calvovo.view.ToastUtil;
import com.calvovo.view.XListView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAlbumActivity extends Activity implements XListView.XListViewListener {

	Activity activity;
    RelativeLayout noneTip;
    private LinearLayout catNavbar;
	/**
	 * Row maps with string values, held by reference by the adapter; loadItems appends, reload
	 * clears, and every position index points into it.
	 */
	ArrayList items = new ArrayList();
	/**
	 * Rebuilt by buildCategoryNav as maps holding a string id and a display name; the id is
	 * compared with category to mark the selected button.
	 */
	ArrayList categories = new ArrayList();
	/**
	 * isRefreshing tells loadItems whether to end the pull-down refresh or the load-more footer;
	 * reload sets it true and onLoadMore sets it false.
	 */
	boolean isRefreshing = false,
			logined = false;
	XListView listView = null;
    private ImageFetcher imageLoader;
	private boolean fromSelectPhoto=false;
	private Button backButton, closeButton;
	/**
	 * 0 reads local albums synchronously through loadItems; 1 goes through loadRunnable on a new
	 * thread.
	 */
	int category = 0;
	AlbumAdapter adapter=null;
	/**
	 * page is the next page passed to queryAlbums, reset to 1 by reload and advanced after each
	 * successful database read; selectedPosition is the items index chosen by the last click.
	 */
	int page = 1, selectedPosition = 0;
	int pageSize = 500;
	String uid = "0";

	@SuppressLint("HandlerLeak")
	Handler messageHandler = new AlbumListHandler(this);
	Runnable loadRunnable = new AlbumListFetcher(this);
	
	@SuppressLint("HandlerLeak")
	Handler uiHandler = new AlbumDeleteResultHandler(this);

    @SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;
		setContentView(R.layout.activity_myalbum);
		noneTip = (RelativeLayout) findViewById(R.id.noneTip);
		backButton = (Button)findViewById(R.id.backBtn);
		closeButton = (Button)findViewById(R.id.closeBtn);
		noneTip = (RelativeLayout)findViewById(R.id.noneTip);
		catNavbar = (LinearLayout)findViewById(R.id.catNavbar);

		Intent fromIntent = getIntent();
		if(fromIntent.hasExtra("selphoto"))
		{
			// Any nonzero int extra turns on select-photo mode, which swaps the back button for
			// the close button and makes exitActivity use the downward exit animation.
			fromSelectPhoto = fromIntent.getIntExtra("selphoto", 0) != 0;
			if(fromSelectPhoto){
				backButton.setVisibility(View.GONE);
				closeButton.setVisibility(View.VISIBLE);
			}
		}
		
		listView = (XListView) this.findViewById(R.id.list);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		
		// The adapter wraps the same items list, so loadItems only needs to append rows and
		// notify.
		adapter = new AlbumAdapter(this, items, R.layout.layout_myalbum_item);
		listView.setAdapter(adapter);
		
		// Remote thumbnails are fetched at half the screen width, with the placeholder drawable
		// shown while loading.
		imageLoader = new ImageFetcher(activity, AppUtil.getScreenWidth(activity)/2);
        imageLoader.setLoadingImage(R.drawable.ic_empty_picture);
        
        // Order matters: listeners and the nav need the views found above, and reload needs both
        // adapter and listView to be set.
        initListeners();
        buildCategoryNav();
		reload();
	}


	private void initListeners() {
		// Login state is read once here; onActivityResult updates it when LoginActivity returns
		// result 1.
		logined = AppUtil.getPreference(activity, "logined").equals("YES");
		uid = AppUtil.getPreference(activity, "uid");
		backButton.setOnClickListener(new MyAlbumBackClickListener(this));
		closeButton.setOnClickListener(new MyAlbumCloseClickListener(this));
		listView.setOnItemClickListener(new AlbumItemClickListener(this));
	}


	@SuppressLint("InflateParams")
	protected void buildCategoryNav() {
		// Clearing both first lets this run again without duplicating buttons or category entries.
		catNavbar.removeAllViews();
		categories.clear();
		
		HashMap obj = new HashMap();
		obj.put("id", "0");
		obj.put("name", "全部大片");
		categories.add(obj);
		obj = new HashMap();
		obj.put("id", "1");
		obj.put("name", "已发布的");
		categories.add(obj);
		
		LayoutInflater mInflater = getLayoutInflater();

		String name;
        for (int i = 0; i < categories.size(); i++) 
        {
        	name=(String) ((Map) categories.get(i)).get("name");
        	View view = mInflater.inflate(R.layout.layout_navbar_item, null);
        	Button nbit = (Button) view.findViewById(R.id.name);
        	nbit.setText(name);
        	// The id string is parsed and compared with category, so only the current category's
        	// button gets the selected background; for example, category 1 highlights the second
        	// button.
        	if(category == Integer.parseInt((String) ((Map) categories.get(i)).get("id")) )
        	{
        		nbit.setBackgroundResource(R.drawable.topnav_selected);
        	}
        	// The listener receives the list index i rather than the id; for these two entries
        	// they coincide as 0 and 1.
        	nbit.setOnClickListener(new AlbumSelectClickListener(this, i));
            catNavbar.addView(view);
        }
    }
	
	final void openItem(int position)
	{
		selectedPosition = position;
		
		if(fromSelectPhoto)
		{
			String tmpPath = StorageSetup.getTmpPath() + "/tmp.jpg";
			// Category 0 rows hold a local file path in big, so it is decoded directly; otherwise
			// the big value goes to ImageLoader with a callback that saves to tmpPath.
			if(category==0)
			{
				Bitmap bitmap=BitmapFactory.decodeFile((String) ((Map) items.get(position)).get("big"));
				if(bitmap!=null)
				{
					BitmapUtil.saveBitmap(bitmap, tmpPath);					
					Intent intent = getIntent();
					// The intent carries no path; the image is passed only through the file
					// written at tmpPath.
					activity.setResult(1,intent);
					activity.finish();
				}else{
					ToastUtil.showToast(activity, "图片不存在", "error");
				}
			}else{
				ImageLoader imageLoader=new ImageLoader();
				imageLoader.loadImage(activity, (String) ((Map) items.get(position)).get("big"), "", new BitmapSavedCallback(this, tmpPath));
			}		
		}else{
			// AlbumActivity receives a one-element list holding this row's map under showItem,
			// plus fromMyAlbum set to true.
			ArrayList<Map> templateList = new ArrayList<Map>();
			templateList.add((Map) items.get(position));
			Bundle bundle = new Bundle();
	        bundle.putSerializable("showItem", (Serializable) templateList);
			Intent intent = new Intent(activity, AlbumActivity.class);
			intent.putExtra("fromMyAlbum", true);
			intent.putExtras(bundle);
			startActivity(intent);	
			
		}
		
		// Runs on every branch, including the one that only shows the missing-image toast.
		overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
	}
	
	private void loadItems() 
	{
		// Ends whichever indicator started this load before the query runs.
		if(isRefreshing)
			listView.stopRefresh();
		else
			listView.stopLoadMore();
		
		AlbumDao albumDao = new AlbumDao();
		if (albumDao.openDatabase()) 
		{
			// Uses the current page; if the database fails to open, page is not advanced and
			// nothing is added, but the empty tip and adapter are still updated.
			ArrayList newAlbums = albumDao.queryAlbums(page);
			
			if(newAlbums.size()>0)
			{
				for(int i=0;i<newAlbums.size();i++)
				{
					// Every value is stored as a string by concatenation, so a missing column
					// becomes the text null; getView later parses thumb_w and thumb_h as ints.
					HashMap itm = new HashMap();
					HashMap taItm = (HashMap) newAlbums.get(i);

					itm.put("file_id", "" + taItm.get("file_id"));
					itm.put("file_name", "" + taItm.get("file_name"));
					itm.put("item_id", "" + taItm.get("item_id"));
					itm.put("album_id", "" + taItm.get("album_id"));
					// All three paths derive from file_name; for example, abc gives abc.jpg,
					// abc_thumb.jpg and abc_mask.png in the albums directory.
					itm.put("big", StorageSetup.getAlbumsPath() + "/" + taItm.get("file_name") + ".jpg");
					itm.put("thumb", StorageSetup.getAlbumsPath() + "/" + taItm.get("file_name") + "_thumb.jpg");
					itm.put("mask", StorageSetup.getAlbumsPath() + "/" + taItm.get("file_name") + "_mask.png");
					itm.put("thumb_w", "" + taItm.get("thumb_w"));
					itm.put("thumb_h", "" + taItm.get("thumb_h"));
					itm.put("score", "" + taItm.get("score"));
					itm.put("scores", "" + taItm.get("scores"));
					itm.put("makeup", "" + taItm.get("makeup"));
					itm.put("visit_auth", "" + taItm.get("visit_auth"));
					
					items.add(itm);
				}
				// The footer stays visible only while the last page returned rows; an empty page
				// hides it, which ends load-more.
				listView.setFooterVisibility(View.VISIBLE);
			}else{
				listView.setFooterVisibility(View.GONE);
			}
			albumDao.close();
			page++;
		}
		
		if( items.size()>0 )
		{
			noneTip.setVisibility(View.GONE);
		}else{
			noneTip.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}
	
	final void deleteItem()
	{
		// album_id 0 marks an album that was never published; any other value is handled by
		// AlbumDeleteThread below.
		String album_id = (String) ((Map) items.get(selectedPosition)).get("album_id");
		// In category 0 the three image files and the database row are removed first.
		if(category==0)
		{
			File bigFile = new File((String) ((Map) items.get(selectedPosition)).get("big"));
			if(bigFile.exists()) bigFile.delete();
			
			File thumbFile = new File((String) ((Map) items.get(selectedPosition)).get("thumb"));
			if(thumbFile.exists()) thumbFile.delete();
			
			File maskFile = new File((String) ((Map) items.get(selectedPosition)).get("mask"));
			if(maskFile.exists()) maskFile.delete();
			
			AlbumDao albumDao = new AlbumDao();
			if(albumDao.openDatabase())
			{
				albumDao.deleteAlbum(Integer.parseInt((String)((Map) items.get(selectedPosition)).get("file_id")));
				albumDao.close();
			}
			
			// An unpublished album is now fully removed, so the list reloads at once.
			if(album_id.equals("0"))
			{
				reload();
			}
		}
		if(!album_id.equals("0"))
		{
			// Runs for any album with a nonzero album_id in either category, after any local
			// cleanup above.
			new AlbumDeleteThread(this).start();
		}
	}
	
	final void exitActivity()
	{
		// finish comes before overridePendingTransition so the chosen animation applies to this
		// exit.
		finish();
		
		if(fromSelectPhoto)
		{
			overridePendingTransition(0, R.anim.page_move_out_down);
		}else{
			overridePendingTransition(R.anim.page_move_in_right, R.anim.page_move_out_right);
		}
	}
	
	final void openLogin()
	{
		Intent intent = new Intent(activity, LoginActivity.class);
		// Request code 0 is matched in onActivityResult to record the login.
		startActivityForResult(intent, 0);
		activity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    // Key events arrive for both down and up; only the down event of back triggers the exit.
	    if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)&&(event.getAction() == KeyEvent.ACTION_DOWN))
	    {
	    	exitActivity();
	    }
	    return false;
	}
	
	final void reload()
	{
		// The list is cleared and notified first, so stale rows are not shown while a background
		// load runs.
		items.clear();
		listView.setFooterVisibility(View.GONE);
		adapter.notifyDataSetChanged();
		page = 1;
		// Makes loadItems call stopRefresh rather than stopLoadMore.
		isRefreshing = true;
		// published albums are fetched on a background thread, local ones directly
		if(category == 1)
		{
			new Thread(loadRunnable).start();
		}else{
			loadItems();	
		}
	}

	@Override
	public void onRefresh() {
		reload();
	}

	@Override
	public void onLoadMore() {
		// page is left as is, so the next query fetches the following page.
		isRefreshing = false;
		if(category == 1)
		{
			new Thread(loadRunnable).start();
		}else{
			loadItems();			
		}
	}
	
	final void showError(String tip)
	{
		ToastUtil.showToast(activity, tip, "error");
	}
	
	private void openShareActivity()
	{
		Intent intent = new Intent(activity, ShareActivity.class);
		// Each extra is sent as a string; big is rebuilt from file_name, matching the path
		// loadItems stores.
		intent.putExtra("item_id",""+ (String) ((Map) items.get(selectedPosition)).get("item_id"));
		intent.putExtra("file_name",""+ (String) ((Map) items.get(selectedPosition)).get("file_name"));
		intent.putExtra("big",""+ StorageSetup.getAlbumsPath() + "/" + (String) ((Map) items.get(selectedPosition)).get("file_name") + ".jpg");
		intent.putExtra("makeup",""+ (String) ((Map) items.get(selectedPosition)).get("makeup") );
		intent.putExtra("score",""+ (String) ((Map) items.get(selectedPosition)).get("score") );
		intent.putExtra("scores",""+ (String) ((Map) items.get(selectedPosition)).get("scores") );
	    // Request code 10 makes onActivityResult reload the list when ShareActivity returns result
	    // 1.
	    startActivityForResult(intent, 10);
        overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes other than 1 leave state unchanged for both requests.
		if(requestCode==0){
			if(resultCode==1){
				logined = true;
				uid = AppUtil.getPreference(activity, "uid");
				ToastUtil.showToast(activity, "登录成功", "success");
			}
		}
		if(requestCode==10){
			if(resultCode==1)
			{
				reload();
			}
		}
	}

	/**
	 * Binds each row map to the item layout in getView itself, since the from/to mapping passed to
	 * SimpleAdapter is null.
	 */
	class AlbumAdapter extends SimpleAdapter 
    {
        private List data;
        LayoutInflater inflater;
        ViewHolder holder = null;
        final MyAlbumActivity albumActivity = MyAlbumActivity.this;
    	public AlbumAdapter(Context context, List data, int resource) 
    	{
		   super(context, data, resource, null, null);
		   this.inflater = LayoutInflater.from(context);
		   this.data = data;
		}
    	
    	/**
    	 * Stored in each row view's tag so recycled views skip the findViewById calls.
    	 */
    	class ViewHolder
        {
            ScaleImageView thumbnail;
            Button deleteBtn,publishBtn;
            Button likeBtn;
            TextView scoreText;
        }
    	
    	@Override
    	@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
    		// A recycled row keeps its holder, so every view field below is set again on each call
    		// to clear state left from an earlier position.
    		if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.layout_myalbum_item, null);                
                
                holder.thumbnail = (ScaleImageView)convertView.findViewById(R.id.thumbnail);
                holder.deleteBtn = (Button) convertView.findViewById(R.id.delBtn);
                holder.scoreText =(TextView)convertView.findViewById(R.id.score);
                holder.likeBtn = (Button)convertView.findViewById(R.id.like);
                holder.publishBtn = (Button)convertView.findViewById(R.id.publishBtn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.scoreText.setText("回头率" + (String) ((Map) data.get(position)).get("score") + "%");
            // thumb_w and thumb_h must be integer strings; they are passed to the image view as
            // the thumbnail's dimensions.
            holder.thumbnail.setImageWidth(Integer.parseInt((String)((Map) data.get(position)).get("thumb_w")));
            holder.thumbnail.setImageHeight(Integer.parseInt((String) ((Map) data.get(position)).get("thumb_h")));
            
            // Category 0 decodes the thumbnail file on the calling thread; category 1 uses the
            // fetcher and shows a count from cnt_like.
            if(category==0)
            {
            	holder.likeBtn.setVisibility(View.GONE);
            	holder.thumbnail.setImageBitmap(BitmapFactory.decodeFile((String) ((Map) data.get(position)).get("thumb")));
            	
            	// Publish is offered only for albums not yet published, meaning album_id 0.
            	if( ((Map) data.get(position)).get("album_id").equals("0") )
            	{
            		holder.publishBtn.setVisibility(View.VISIBLE);
            	}else{
            		holder.publishBtn.setVisibility(View.GONE);
            	}
            }else{
            	holder.likeBtn.setVisibility(View.VISIBLE);
            	holder.publishBtn.setVisibility(View.GONE);
            	holder.likeBtn.setText("变"+ (String) ((Map) data.get(position)).get("cnt_like"));
            	imageLoader.loadImage(((Map) data.get(position)).get("thumb"), holder.thumbnail);            		
            }
            
            holder.deleteBtn.setVisibility(View.VISIBLE);
            // New listeners are made on each bind so that they capture this call's position, since
            // a recycled view may show a different row.
            holder.deleteBtn.setOnClickListener(new DeleteClickListener(position));
            holder.publishBtn.setOnClickListener(new PublishClickListener(position));
            
            // Select-photo mode hides both action buttons and overrides the visibility chosen
            // above.
            if(fromSelectPhoto)
            {
            	holder.deleteBtn.setVisibility(View.GONE);
            	holder.publishBtn.setVisibility(View.GONE);
            }
            return convertView;
        }
    	
    	class PublishClickListener implements View.OnClickListener 
		{
			private int position;
			PublishClickListener(int id)
			{
				this.position = id;
			}
			@Override
			public void onClick(View v) {
				// openShareActivity reads selectedPosition, so it is set before the check.
				selectedPosition = position;
				
				boolean hasPublished=false;
				AlbumDao albumDao = new AlbumDao();
				if (albumDao.openDatabase()) 
				{
					// The database is checked again by file_name; if the album is already public,
					// a toast is shown and reload rereads the rows instead of opening the share
					// screen.
					hasPublished=albumDao.isPublicAlbum((String) ((Map) items.get(selectedPosition)).get("file_name"));
					albumDao.close();
				}
				if(hasPublished)
				{
					ToastUtil.showToast(activity, "已提交过了", "error");
					reload();
				}
				else
				{
					openShareActivity();	
				}				
			}
			
		}
    	
    	class DeleteClickListener implements View.OnClickListener 
		{
			final AlbumAdapter albumAdapter = AlbumAdapter.this;
			private int position;
			DeleteClickListener(int id)
			{
				this.position = id;
			}
			@Override
			public void onClick(View v) {
				// Set before the dialog opens, so code that later reads selectedPosition acts on
				// this row.
				selectedPosition = position;
				AlertDialog.Builder clearDialog = new AlertDialog.Builder(activity);
				clearDialog.setTitle(R.string.tip);
				clearDialog.setMessage(R.string.delete_confirm);
				clearDialog.setPositiveButton(R.string.confirm, new AlbumDeleteConfirmListener(this));
				clearDialog.setNegativeButton(R.string.cancel, new DialogDismissClickListener(this));
				clearDialog.create().show();
			}
		}
    }
}
