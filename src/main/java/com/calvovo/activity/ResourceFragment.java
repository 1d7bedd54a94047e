/*
 * Shows a resource browser screen: a side list of categories, with recently used ones first and
 * then the grouped categories, plus a paged list of resource items loaded on background threads.
 * onCreateView inflates the layout and calls initViews, which wires adapters and listeners and
 * ends by starting the category fetch, so the views exist before any load begins. Picking a
 * selectable category sets the title, reloads the item list from page 1 and moves that category to
 * the front of a recent list kept in the "rescat" preference. Pull-to-refresh, load-more and a
 * qualifying result from a child screen all lead to loadRunnable being started on a new thread.
 */
package com.calvovo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 素材分类页
 */
public class ResourceFragment extends BaseFragment implements XListView.XListViewListener{
	Activity activity;
	private View rootView;
	Button filterButton;
	Button topButton;
	ListView categoryListView;
	Dialog loadingDialog;
	private CategoryAdapter categoryAdapter;
	private ImageFetcher imageLoader;
	
	/**
	 * Set to true by reloadResources and to false by onLoadMore, each time just before
	 * loadRunnable is started.
	 */
	boolean isRefreshing=false;
	/**
	 * Page counter for the item list; only reloadResources resets it, to 1, while onLoadMore
	 * leaves it unchanged.
	 */
	int page=1;
	int pageSize=500;
	int selectedIndex=0;
	
	String currentTitle="";
	String currentGroupName="";
	
	/**
	 * Neither buildDropMenu nor buildCategoryList assigns these; each reads them, so they must
	 * hold arrays before that builder runs.
	 */
	JSONArray menuTitles;
	JSONArray groupedCategories;
	
	private RelativeLayout menuList;
	RelativeLayout noneTip;
	
	Button menuButton;
	Button refreshButton;
	TextView titleTextView;
	/**
	 * The same list object that resourceAdapter renders, so clearing or adding here changes the
	 * visible list once notifyDataSetChanged is called.
	 */
	ArrayList<Map<String, String>> resourceItems = new ArrayList<Map<String, String>>();
	/**
	 * Rows for the category list, each a map with "is_group" ("true" for a header, "false" for a
	 * selectable entry) and "menu" for the text; this list is shared with categoryAdapter.
	 */
	private ArrayList categoryItems = new ArrayList();
	ResourceAdapter resourceAdapter;
	XListView mListView = null;
	
	/**
	 * One loadRunnable instance is reused and run on a fresh Thread each time, from both
	 * reloadResources and onLoadMore.
	 */
	@SuppressLint("HandlerLeak")
	Handler loadHandler = new ResourceListHandler(this);
	Runnable loadRunnable = new ResourceListThread(this);
	
	@SuppressLint("HandlerLeak")
	Handler categoryHandler = new CategoryHandler(this);
	Runnable categoryRunnable = new ResourceCatThread(this);
	
	@SuppressLint("HandlerLeak")
	Handler albumDetailHandler = new ResourceDetailHandler(this);

    /**
     * Name of the last chosen category; it is placed at the front of the "rescat" recent list.
     */
    private String selectedCategory="";
    
    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflated without a parent; rootView must be assigned before initViews, which looks up
        // every view through it.
        rootView=inflater.inflate(R.layout.fragment_resource, null);
        initViews();
        return rootView;
    }
    
	/**
	 * Looks up views, attaches both adapters to their backing lists and sets listeners, then
	 * starts the category fetch last so everything is in place before loading starts.
	 */
	public void initViews(){
		activity=getActivity();
		titleTextView=(TextView)rootView.findViewById(R.id.titleTv);
		menuButton = (Button)rootView.findViewById(R.id.menuBtn);
		filterButton = (Button)rootView.findViewById(R.id.filterBtn);
		topButton=(Button)rootView.findViewById(R.id.topBtn);
		refreshButton=(Button)rootView.findViewById(R.id.refreshBtn);
		noneTip=(RelativeLayout)rootView.findViewById(R.id.noneTip);
		menuList = (RelativeLayout)rootView.findViewById(R.id.menuList);
		mListView=(XListView)rootView.findViewById(R.id.list);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		// The list's refresh time label comes from the "resource_last_update" preference.
		mListView.setRefreshTime(AppUtil.getPreference(activity,"resource_last_update"));

		resourceAdapter = new ResourceAdapter(activity, resourceItems, R.layout.layout_resource_item);
		mListView.setAdapter(resourceAdapter);
		
        // Thumbnails are sized to half the screen width, e.g. 540 px on a screen 1080 px wide.
        int imageThumbSize=AppUtil.getScreenWidth(activity)/2;
    	imageLoader = new ImageFetcher(activity,imageThumbSize);
		imageLoader.setLoadingImage(R.drawable.ic_empty_picture);
		
		categoryListView=(ListView)rootView.findViewById(R.id.catListView);
		categoryAdapter = new CategoryAdapter(activity, categoryItems, R.layout.layout_rescat_item);
		categoryListView.setAdapter(categoryAdapter);
		categoryListView.setOnItemClickListener(new CategoryClickListener());

		bindListeners();
		
		fetchCategories();
	}
	
	private void bindListeners(){

		topButton.setOnClickListener(new ResourceOptionClickListener(this));

		filterButton.setOnClickListener(new FilterResetClickListener(this));
		
		menuList.setOnClickListener(new PanelOpenClickListener(this));
		
		menuButton.setOnClickListener(new PanelCloseClickListener(this));
		
		refreshButton.setOnClickListener(new ResourceRetryListener(this));

		// 列表点击事件
    	mListView.setOnItemClickListener(new ResourceItemClickListener(this));
    	
    	mListView.setOnScrollListener(new ResourceScrollListener(this));
	}
    
    final void refreshAndHideTop(){
    	reloadResources();
    	topButton.setVisibility(View.GONE);
    }
    
    /**
     * Flips the menu panel between visible and gone, fades it from alpha 0 to 1 over 300 ms on
     * every toggle, then picks the arrow from the new state: up when the panel is now visible,
     * down when it is hidden.
     */
    final void toggleMenu(){
		menuList.setVisibility(menuList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		
		com.nineoldandroids.animation.AnimatorSet animator = new com.nineoldandroids.animation.AnimatorSet();
		animator.playTogether(new com.nineoldandroids.animation.Animator[]{com.nineoldandroids.animation.ObjectAnimator.ofFloat(menuList, "alpha", new float[]{0.0F, 1.0F})});
		animator.setDuration(300L).start();
		
    	int resId=menuList.getVisibility()==View.VISIBLE?R.drawable.arrow_dark_up:R.drawable.arrow_dark_down;
		Drawable aDrawable =getResources().getDrawable(resId);
		// setCompoundDrawables draws nothing without bounds, so the bounds are set to the
		// drawable's minimum size first.
		aDrawable.setBounds(0, 0, aDrawable.getMinimumWidth(),aDrawable.getMinimumHeight());
		menuButton.setCompoundDrawables(null, null, aDrawable, null);
    }
    
    /**
     * Empties the shared item list, hides the footer, refreshes the adapter, resets page to 1 and
     * sets isRefreshing before the network check, so the list is cleared even when offline.
     */
    void reloadResources(){
		resourceItems.clear();
		mListView.setFooterVisibility(View.GONE);
		resourceAdapter.notifyDataSetChanged();
		page=1;
		isRefreshing=true;
		
		// Offline, any loading dialog still referenced is dismissed and an error toast is shown in
		// place of starting the thread.
		if(AppUtil.isNetworkAvailable(activity)){
			loadingDialog= ToastUtil.showLoadingDialog(activity,getString(R.string.requesting).toString());
			new Thread(loadRunnable).start();
		}else{
			if(this.loadingDialog!=null)this.loadingDialog.dismiss();
			showError(getString(R.string.request_error));
		}
    }
    
	@SuppressLint("InflateParams")
	protected void buildDropMenu() throws JSONException{
		titleTextView.setVisibility(View.GONE);
		menuButton.setVisibility(View.VISIBLE);
		
		// Old buttons are removed first so repeated calls do not stack duplicates.
		LinearLayout trunkLayout=(LinearLayout)menuList.getChildAt(0);
		trunkLayout.removeAllViews();
		
		LayoutInflater inflater=getLayoutInflater((Bundle) null);
		if(menuTitles.length()>1){
			// The first title becomes the current group until one is chosen, and it later prefixes the
			// screen title.
			if(currentGroupName.equals(""))currentGroupName=menuTitles.getString(0);
			menuButton.setText(currentGroupName);
			for(int j=0;j<menuTitles.length();j++){
				View view=inflater.inflate(R.layout.layout_dropmenu_item, null);
				final String title=menuTitles.getString(j);
				Button btn=(Button)view.findViewById(R.id.btn);
				btn.setText(title);
				btn.setBackgroundResource(R.drawable.modal_background);
				btn.setOnClickListener(new GroupMenuClickListener(this, title));
				trunkLayout.addView(view);
				
			}
		}
	}

    /**
     * Shows a loading dialog and runs categoryRunnable on a new thread; initViews calls this.
     */
    final void fetchCategories(){
		this.loadingDialog= ToastUtil.showLoadingDialog(activity,getString(R.string.requesting).toString());
		new Thread(categoryRunnable).start();
	}
    
	@SuppressLint("InflateParams")
	protected void buildCategoryList() throws JSONException{
		categoryItems.clear();
		
		String rescat= AppUtil.getPreference(activity,"rescat");
		// The recent section and its header appear only when the preference is non-empty; split
		// can produce empty pieces, e.g. ",C," gives "" and "C", and empty pieces are skipped.
		if(!rescat.equals("")){
			String[] rescatArray = rescat.split(",");
			HashMap itemHashMap = new HashMap();
			itemHashMap.put("is_group", "true");
			itemHashMap.put("menu", "最近使用");
			categoryItems.add(itemHashMap);
			for(int i=0; i<rescatArray.length; i++){
				if(!rescatArray[i].equals("")){
					itemHashMap = new HashMap();
					itemHashMap.put("is_group", "false");
					itemHashMap.put("menu", rescatArray[i]);
					categoryItems.add(itemHashMap);
				}
			}
		}
		
		for(int j=0;j<groupedCategories.length();j++){
			JSONArray titles=(JSONArray) groupedCategories.opt(j);
			for(int k=0;k<titles.length();k++){
				HashMap itemHashMap = new HashMap();
				String title=titles.getString(k);
				itemHashMap.put("is_group", k==0?"true":"false");
	        	itemHashMap.put("menu", title);
	        	categoryItems.add(itemHashMap);
			}
		}
		
		categoryAdapter.notifyDataSetChanged();
	}
    
	@Override
	public void onRefresh(){
		reloadResources();
	}
	
	@Override
	public void onLoadMore() {
		isRefreshing=false;
		
		loadingDialog = ToastUtil.showLoadingDialog(activity,getString(R.string.requesting).toString());
		new Thread(loadRunnable).start();
		
	}
	
	void showError(String msg){
		ToastUtil.showToast(activity,msg, "error");
	}

	/**
	 * Stores the selected index before starting the detail fetch, so the fetch can read it.
	 */
	void selectIndex(int index){
		this.selectedIndex=index;
		fetchDetail();
	}
	
	/**
	 * The detail dialog has an empty message, and the fetch runs on its own
	 * ResourceAlbumInfoThread.
	 */
	private void fetchDetail(){
        loadingDialog= ToastUtil.showLoadingDialog(activity,"");
    	new ResourceAlbumInfoThread(this).start();
	}
	
	/**
	 * Wraps the single item map in a one-element list, passes it as the serializable "showItem"
	 * extra to DressupActivity, and applies the left-moving page animation.
	 */
	void openDressupPage(Map m){

		List items=new ArrayList();
		items.add(m);
		
		Bundle bundle=new Bundle();
		bundle.putSerializable("showItem", (Serializable) items);
		
		Intent intent = new Intent(activity, DressupActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		activity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
	}
	
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        // Only request code 0 together with result code 1 triggers a reload; every other result is
        // ignored.
        if(requestCode==0&&resultCode==1){
        	reloadResources();
        }
    }
    
    /**
     * Renders resourceItems; getView reads each item as a map of strings by key.
     */
    class ResourceAdapter extends SimpleAdapter
	{
		LayoutInflater inflater;
		private List items;
		final ResourceFragment fragment = ResourceFragment.this;
		ImageLoader asyncLoader = new ImageLoader();
		/**
		 * A single holder field is reassigned on each getView call rather than kept per row.
		 */
		ResourceViewHolder holder = null;
		public ResourceAdapter(Context c, List items,int layout_id) {
			super(c, items, layout_id, null, null);
			inflater = LayoutInflater.from(c);
			this.items=items;
		}

		class ResourceViewHolder{
			ScaleImageView thumbnail;
			ImageView icon;
			TextView titleTv;
			TextView scoreTv;
			TextView countTv;
			Button likeButton;
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(final int position, View convertView, ViewGroup parent) {
			// New rows inflate the layout and store their views in a holder set as the row tag;
			// recycled rows read that tag back.
			if (convertView == null) {
				holder=new ResourceViewHolder();
				convertView = inflater.inflate(R.layout.layout_resource_item, null);
				holder.thumbnail =(ScaleImageView) convertView.findViewById(R.id.thumbnail);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.titleTv=(TextView) convertView.findViewById(R.id.title);
				holder.scoreTv=(TextView) convertView.findViewById(R.id.score);
				holder.countTv=(TextView) convertView.findViewById(R.id.cnt);
				holder.likeButton=(Button) convertView.findViewById(R.id.like);
				convertView.setTag(holder);
			} else {
				holder = (ResourceViewHolder) convertView.getTag();
			}

			// The score gets a percent sign, e.g. "87" becomes "87%", and the like count follows a
			// fixed prefix character.
			holder.scoreTv.setText((String) ((Map) items.get(position)).get("score")+"%");
			holder.likeButton.setText("变"+(String) ((Map) items.get(position)).get("cnt_like"));

			// thumb_w and thumb_h must be decimal integer strings; Integer.parseInt throws
			// NumberFormatException on anything else, including "" and null.
			holder.thumbnail.setImageWidth(Integer.parseInt((String) ((Map) items.get(position)).get("thumb_w")));
			holder.thumbnail.setImageHeight(Integer.parseInt((String) ((Map) items.get(position)).get("thumb_h")));
			// Thumbnails go through the fragment's ImageFetcher, while icons use this adapter's
			// own ImageLoader.
			imageLoader.loadImage(((Map) items.get(position)).get("thumb"), holder.thumbnail);
			
			holder.icon.setOnClickListener(new UserSpaceClickListener(position));
			// An empty "icon" string shows the bundled default icon; otherwise the view is tagged
			// with a per-position name, e.g. "icon3", which is also passed to the loader.
			if(((Map) items.get(position)).get("icon").equals("")){
				holder.icon.setImageResource(R.drawable.icon);
			}else{
				String imageUrl=(String) ((Map) items.get(position)).get("icon");
				String cacheName = "icon"+position;
				holder.icon.setTag(cacheName);
				// Exceptions from starting the icon load are printed, and the row is still
				// returned.
				try {
					asyncLoader.loadImage(activity, imageUrl, cacheName, new ResourceImageCallback(this));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}

		/**
		 * Opens SpaceActivity with the uid and nickname of the item at the position captured when
		 * the row was bound.
		 */
		class UserSpaceClickListener implements View.OnClickListener {
			private int position;

			UserSpaceClickListener(int pos) {
				position = pos;
			}

			@Override
			public void onClick(View v) {

				Map itemHashMap = (Map) items.get(position);

				Intent intent = new Intent(activity, SpaceActivity.class);
				intent.putExtra("uid", (String) itemHashMap.get("uid"));
				intent.putExtra("nickname", (String) itemHashMap.get("nickname"));

				ResourceFragment.this.startActivity(intent);
				activity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
			}
		}
	}
    
	/**
	 * Each row layout holds both a group header and a menu entry; getView shows exactly one of
	 * them, chosen by the item's "is_group" value.
	 */
	class CategoryAdapter extends SimpleAdapter
	{
		LayoutInflater inflater;
		private List items;
		ImageLoader asyncLoader = new ImageLoader();
		CategoryViewHolder holder = null;
		public CategoryAdapter(Context c, List items, int R_layout) {
			super(c, items, R_layout, null, null);
			inflater = LayoutInflater.from(c);
			this.items=items;
		}

		class CategoryViewHolder{
			LinearLayout groupTitleView;
			LinearLayout menuView;
			TextView groupTitleTv;
			TextView menuTv;
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder=new CategoryViewHolder();
				convertView = inflater.inflate(R.layout.layout_rescat_item, null);
				holder.groupTitleView = (LinearLayout) convertView.findViewById(R.id.groupTitleView);
				holder.menuView = (LinearLayout) convertView.findViewById(R.id.menuView);
				holder.groupTitleTv = (TextView) convertView.findViewById(R.id.groupTitleTv);
				holder.menuTv = (TextView) convertView.findViewById(R.id.menuTv);
				convertView.setTag(holder);
			} else {
				holder = (CategoryViewHolder) convertView.getTag();
			}
			
			if(((Map) items.get(position)).get("is_group").equals("true")){
				holder.groupTitleView.setVisibility(View.VISIBLE);
				holder.menuView.setVisibility(View.GONE);
				holder.groupTitleTv.setText((String)((Map)items.get(position)).get("menu"));
			}else{
				holder.groupTitleView.setVisibility(View.GONE);
				holder.menuView.setVisibility(View.VISIBLE);
				holder.menuTv.setText((String)((Map)items.get(position)).get("menu"));
			}
			return convertView;
		}
	}

	/**
	 * Header rows are ignored; only rows whose "is_group" is "false" react to a click.
	 */
	class CategoryClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			if(((String) ((Map) categoryItems.get(position)).get("is_group")).equals("false")){
				filterButton.setVisibility(View.VISIBLE);
				categoryListView.setVisibility(View.GONE);
				selectedCategory = (String) ((Map) categoryItems.get(position)).get("menu");
				// For example, group "G" and category "Short" give the title "G-Short".
				currentTitle = currentGroupName + "-" + selectedCategory;
				titleTextView.setText(currentTitle);
				menuButton.setVisibility(View.GONE);
				titleTextView.setVisibility(View.VISIBLE);
				// The item reload starts before the recent list is updated.
				reloadResources();
				
				// The chosen category goes first, followed by at most two earlier entries kept in
				// order, skipping empty entries and the chosen one. Trace: with an empty
				// preference, picking C stores ",C,"; then D gives "D,C,"; E gives "E,D,C,"; F
				// gives "F,E,D,"; and picking D again from "E,D,C," gives "D,E,C,".
				String newrescat = "";
				String rescat = AppUtil.getPreference(activity,"rescat");
				if(!rescat.equals("")){
					String[] rescatArray = rescat.split(",");
					
					String plainrest = ",";
					int count = 0;
					
					for(int i=0; i < rescatArray.length; i++){
						// count <= 1 admits two entries, so the list never exceeds three.
						if (count <= 1 && !rescatArray[i].equals(selectedCategory) && !rescatArray[i].equals("")) {
							plainrest += rescatArray[i] + ",";
							count++;
						}
					}
					newrescat=selectedCategory + plainrest;
				}else{
					newrescat=","+selectedCategory+",";
				}
				AppUtil.setPreference(activity, "rescat", newrescat);
				
				// The category list is rebuilt so its recent section shows the new order.
				try {
					buildCategoryList();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
