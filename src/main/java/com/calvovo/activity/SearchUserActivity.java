/*
 * Shows a user search screen with a pull-down list of users loaded by a background runnable.
 * onCreate wires the list, adapter and listeners, then asks the list to start its first refresh;
 * the refresh and load-more callbacks post delayed runnables on a main-thread handler. Touches
 * outside a focused text field hide the soft keyboard, and the back key closes the page with a
 * right slide animation. Tapping a row opens that user's space page.
 */
package com.calvovo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calvovo.R;
import com.calvovo.util.ImageLoader;
import com.calvovo.view.PullDownListView;
import com.calvovo.view.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用户搜索页
 */
public class SearchUserActivity extends Activity implements PullDownListView.PullDownListViewListener{
	Activity activity;
	private Button backButton,searchButton;
	RelativeLayout noneTip,searchSubView;
	EditText keywordEdit;
	
	PullDownListView pullDownList;
	ListView userList;
	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run there;
	 * it delays refresh and load-more by 1500 ms.
	 */
	private Handler handler = new Handler();
	
	UserAdapter userAdapter;

	String loadMode="refresh"; //加载模式
	int page=1;
	int pageSize=500;
	String keyword = "";
	
	/**
	 * The same list object that userAdapter renders.
	 */
	ArrayList userItems = new ArrayList();
	
	@SuppressLint("HandlerLeak")
	Handler loadHandler = new SearchUserHandler(this);
	Runnable loadRunnable = new SearchUserThread(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=this;
		setContentView(R.layout.activity_searchuser);
		
        backButton=(Button)findViewById(R.id.backBtn);
        searchButton=(Button)findViewById(R.id.searchBtn);
		noneTip=(RelativeLayout)findViewById(R.id.noneTip);
		searchSubView=(RelativeLayout)findViewById(R.id.searchSubView);
		keywordEdit=(EditText)findViewById(R.id.keyword);
		
		pullDownList=(PullDownListView)findViewById(R.id.pullDownList);
		pullDownList.setRefreshListioner(this);
		pullDownList.setMore(false);
		pullDownList.setAutoLoadMore(true);
		userList=pullDownList.listView;

		userAdapter = new UserAdapter(activity, userItems, R.layout.layout_searchuser_item);
		userList.setAdapter(userAdapter);
		userList.setOnItemClickListener(new UserItemClickListener());
		
		bindListeners();
		
		// Requests the first refresh only after the adapter and listeners are in place.
		pullDownList.startRefresh(false);
	}
	
	/**
	 * Starts a search from page 1: clears the items, turns off more-loading, hides the empty tip
	 * and runs loadRunnable on a new thread, without showing a loading dialog.
	 */
	final void reloadUsers(){
		userItems.clear();
		page=1;
		pullDownList.setMore(false);
		userAdapter.notifyDataSetChanged();
		noneTip.setVisibility(View.GONE);
		new Thread(loadRunnable).start();
	}
	
	@Override
	public void onRefresh(){
		//下拉刷新
		handler.postDelayed(new SearchRefreshRunnable(this), 1500);
	}
	
	@Override
	public void onLoadMore() {
		//加载更多
		handler.postDelayed(new SearchLoadMoreRunnable(this), 1500);
	}
	
	private void bindListeners(){
		backButton.setOnClickListener(new SearchBackClickListener(this));
		searchButton.setOnClickListener(new SearchSubmitClickListener(this));
		keywordEdit.setOnClickListener(new SearchShowClickListener(this));
		searchSubView.setOnClickListener(new SearchHideClickListener(this));
	}
	
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction()==MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isOutsideEditText(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }
    
    /**
     * Compares the touch point with the focused view's window bounds, using strict inequalities so
     * edges count as outside. For example, a field at left 20 and top 100, 300 wide and 50 high,
     * treats 20<x<320 and 100<y<150 as inside, so a touch at (10, 120) hides the keyboard; null or
     * non-EditText focus returns false.
     */
    private boolean isOutsideEditText(View v, MotionEvent e){
        if (v!=null&&(v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0], top = leftTop[1], bottom=top+v.getHeight(), right=left+v.getWidth();
            if (e.getX() > left && e.getX() < right && e.getY() > top && e.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
    
    private void hideKeyboard(IBinder token) {
        // Does nothing when the view has no window token.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
	final void closePage(){
		finish();
		overridePendingTransition(R.anim.page_move_in_right, R.anim.page_move_out_right);
	}
    
    @Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
    	switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				if(event.getAction()==KeyEvent.ACTION_DOWN){
					closePage();
				}
			break;
		}
		return false;
	}
	
	void showError(String msg){
		ToastUtil.showToast(activity,msg, "error");
	}

	class UserAdapter extends SimpleAdapter
	{
		SearchUserActivity activity = SearchUserActivity.this;
		LayoutInflater inflater;
		private List items;
		ImageLoader asyncLoader = new ImageLoader();
		UserViewHolder holder = null;
		public UserAdapter(Context c, List items,int layout_id) {
			super(c, items, layout_id, null, null);
			inflater = LayoutInflater.from(c);
			this.items=items;
		}

		class UserViewHolder{
			ImageView icon;
			TextView nicknameTv;
			TextView rankTv;
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder=new UserViewHolder();
				convertView = inflater.inflate(R.layout.layout_searchuser_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.nicknameTv=(TextView) convertView.findViewById(R.id.nickname);
				holder.rankTv=(TextView) convertView.findViewById(R.id.rank);
				convertView.setTag(holder);
			} else {
				holder = (UserViewHolder) convertView.getTag();
			}

			holder.nicknameTv.setText((String) ((Map) items.get(position)).get("nickname"));
			holder.rankTv.setText("女神"+(String) ((Map) items.get(position)).get("rank")+"级");
			
			// An empty "icon" shows the default drawable; otherwise the view is tagged "icon" plus
			// its position and loaded asynchronously, with exceptions printed.
			if(((Map) items.get(position)).get("icon").equals("")){
				holder.icon.setImageResource(R.drawable.icon);
			}else{
				String imageUrl=(String) ((Map) items.get(position)).get("icon");
				String cacheName = "icon"+position;
				holder.icon.setTag(cacheName);
				try {
					asyncLoader.loadImage(activity, imageUrl, cacheName, new SearchUserImageCallback(this));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}
	}

	class UserItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			
			// Click positions are offset by one from userItems, so position 1 maps to index 0.
			Map itemHashMap = (Map) userItems.get(position-1);
			
			Intent intent = new Intent(activity, SpaceActivity.class);
			intent.putExtra("uid", (String) itemHashMap.get("uid"));
			intent.putExtra("nickname", (String) itemHashMap.get("nickname"));
			startActivity(intent);
			overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
			
		}
	}
	
}
