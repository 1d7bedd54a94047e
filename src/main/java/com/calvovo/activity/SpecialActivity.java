/*
 * Shows a special as tabbed lists. albumList holds one JSONArray per tab, navTitles names the
 * tabs, and navIndex picks which array refreshItems copies into items as maps of strings for
 * FollowAdapter to draw. onCreate reads special_id and title from the Intent, sets up the
 * pull-down list and calls startRefresh. onRefresh posts SpecialRefreshRunnable after a delay, and
 * reloadItems clears both lists and runs loadRunnable on a new thread. Tapping a row opens
 * DressupActivity with that item. Tapping an avatar opens SpaceActivity for that user's uid and
 * nickname.
 */
package com.calvovo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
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
import com.calvovo.view.PullDownListView;
import com.calvovo.view.ScaleImageView;
import com.calvovo.view.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class SpecialActivity extends Activity implements PullDownListView.PullDownListViewListener {

    Activity activity;
    PullDownListView pullDownList;
    ListView listView;
    String specialId;

    // Data holder
    ArrayList items = new ArrayList();
    /**
     * Each entry is cast to a JSONArray, and its index matches a tab index in navTitles.
     */
    ArrayList albumList = new ArrayList();
    private FollowAdapter adapter = null;
    RelativeLayout noneTipView;

    /**
     * A 0-based index used both for navTitles and for albumList.
     */
    int navIndex = 0;
    String[] navTitles = null;

    private ImageFetcher imageLoader;
    private Button backButton;
    private TextView titleView;
    private int clickedIndex = 0;
    private LinearLayout catNavbar;
    private RelativeLayout navView;
    /**
     * A plain Handler used only for the delayed refresh, separate from loadHandler.
     */
    private Handler handler = new Handler();
    String refreshMode = "refresh";

    @SuppressLint("HandlerLeak")
    Handler loadHandler = new SpecialListHandler(this);
    Runnable loadRunnable = new SpecialListThread(this);

  	/*---------------------------*
	 *                           *
     * Action Methods (Override) *
	 *                           *
	 *---------------------------*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        setContentView(R.layout.activity_special);
        noneTipView = (RelativeLayout) findViewById(R.id.noneTip);

        backButton = (Button) findViewById(R.id.backBtn);
        navView = (RelativeLayout) findViewById(R.id.navView);
        noneTipView = (RelativeLayout) findViewById(R.id.noneTip);

        catNavbar = (LinearLayout) findViewById(R.id.catNavbar);
        titleView = (TextView) findViewById(R.id.titleTv);

        Intent intent = getIntent();

        // Without the extra, specialId stays null.
        if (intent.hasExtra("special_id")) {
            specialId = intent.getStringExtra("special_id");
        }

        if (intent.hasExtra("title")) {
            titleView.setText(intent.getStringExtra("title"));
        }

        pullDownList = (PullDownListView) findViewById(R.id.pullDownList);

        pullDownList.setRefreshListioner(this);
        pullDownList.setMore(false);
        pullDownList.setAutoLoadMore(true);

        // The adapter and click listener are attached to the ListView exposed by PullDownListView,
        // not to the wrapper.
        listView = pullDownList.listView;
        imageLoader = new ImageFetcher(this, AppUtil.getScreenWidth(activity) / 2);
        imageLoader.setLoadingImage(R.drawable.ic_empty_picture);

        adapter = new FollowAdapter(activity, items, R.layout.layout_follow_item);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener());

        initListeners();
        pullDownList.startRefresh(false);
    }

    /*---------------------------*
     *                           *
	 *          Callbacks        *
	 *                           *
	 *---------------------------*/

    @Override
    public void onRefresh() {
        // The reload runs 1500 ms after the pull is triggered.
        handler.postDelayed(new SpecialRefreshRunnable(this), 1500);
    }

    @Override
    public void onLoadMore() {
        // Loading more only reports completion at once; no extra data is fetched.
        pullDownList.onLoadMoreComplete();
    }

    /*---------------------------*
     *                           *
	 *       Custom Methods      *
	 *                           *
	 *---------------------------*/

    private void initListeners() {
        backButton.setOnClickListener(new SpecialBackClickListener(this));
    }

    protected void initNavbar() {
        // The tab bar stays hidden until this runs, and refreshItems calls it only when navTitles
        // is non-null and non-empty.
        navView.setVisibility(View.VISIBLE);
        catNavbar.removeAllViews();

        LayoutInflater view = getLayoutInflater();
        for (int i = 0; i < navTitles.length; i++) {
            View child = view.inflate(R.layout.layout_navbar_item, null);
            Button navBtn = (Button) child.findViewById(R.id.name);
            navBtn.setText(navTitles[i]);

            // The highlighted tab is the one whose index equals navIndex. SpecialTabClickListener
            // receives that same 0-based index.
            if(navIndex == i) {
                navBtn.setBackgroundResource(R.drawable.topnav_selected);
            }

            navBtn.setOnClickListener(new SpecialTabClickListener(this,i));

            catNavbar.addView(child);
        }
    }

    // 按当前导航填充列表
    final void refreshItems() {
        // When albumList is non-empty, navIndex must be below its size, or get throws. Each
        // JSONObject is copied key by key with getString, so every row map holds String values the
        // adapter can cast. A numeric score of 85, for example, is stored as "85". A key that
        // fails is only logged and left out of the map.
        items.clear();

        if (albumList.size() > 0) {
            for (int i = 0; i < ((JSONArray) albumList.get(navIndex)).length(); i++) {
                JSONObject obj = (JSONObject) ((JSONArray) albumList.get(navIndex)).opt(i);
                HashMap item = new HashMap();
                Iterator iterator = obj.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    try {
                        item.put(key, obj.getString(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                items.add(item);
            }
        }

        // The tab bar is rebuilt on every refill so that the highlight follows navIndex.
        if (navTitles != null && navTitles.length > 0) {
            initNavbar();
        }

        adapter.notifyDataSetChanged();
        // The list returns to the top, so a tab switch doesn't keep the previous scroll position.
        listView.setSelection(0);
    }

    // 打开造型详情
    private void openDressup(int position) {
        // clickedIndex records the opened row, and only that row is sent, as a one-element list
        // under "showItem".
        clickedIndex = position;
        List dataList = new ArrayList();

        dataList.add((Map) items.get(clickedIndex));

        Bundle data = new Bundle();
        data.putSerializable("showItem", (Serializable) dataList);

        Intent intent = new Intent(activity, DressupActivity.class);
        intent.putExtras(data);

        startActivity(intent);
        overridePendingTransition(R.anim.page_move_in_left,R.anim.page_move_out_left);
    }

    // 关闭 Activity
    final void closeActivity() {
        finish();
        overridePendingTransition(R.anim.page_move_in_right,R.anim.page_move_out_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            closeActivity();
        }
        return false;
    }

    // 重新加载列表
    final void reloadItems() {
        // Both lists are cleared and the list is redrawn before the loader thread starts, so old
        // rows disappear at once.
        items.clear();
        albumList.clear();
        adapter.notifyDataSetChanged();

        new Thread(loadRunnable).start();
    }

    final void showError(String msg) {
        ToastUtil.showToast(activity, msg, "error");
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // One is subtracted from the list position, so list position 1 opens items[0].
            openDressup(position - 1);
        }
    }

    class FollowAdapter extends SimpleAdapter {
        final SpecialActivity outer = SpecialActivity.this;
        FollowViewHolder holder = null;
        private List items;
        LayoutInflater inflater;
        /**
         * This loader handles avatar and album icons, while the activity's ImageFetcher handles
         * the large picture.
         */
        ImageLoader imageDownloader = new ImageLoader();

        public FollowAdapter(Context context, List items, int resource) {
            super(context, items, resource, null, null);
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new FollowViewHolder();
                convertView = inflater.inflate(R.layout.layout_special_item, null);
                holder.thumbnail = (ScaleImageView) convertView.findViewById(R.id.thumbnail);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.albumIcon = (ImageView) convertView.findViewById(R.id.albumIcon);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.scoreView = (TextView) convertView.findViewById(R.id.score);
                holder.cntView = (TextView) convertView.findViewById(R.id.cnt);
                holder.tipView = (TextView) convertView.findViewById(R.id.tip);
                holder.likeButton = (Button) convertView.findViewById(R.id.like);
                convertView.setTag(holder);
            } else {
                holder = (FollowViewHolder) convertView.getTag();
            }

            // Each value is cast to String, which the string maps built by refreshItems satisfy. A
            // score of "85" shows as "85%" and a cnt_like of "12" as "变12".
            holder.scoreView.setText((String) ((Map) items.get(position)).get("score") + "%");
            holder.likeButton.setText("变" + (String) ((Map) items.get(position)).get("cnt_like"));
            holder.tipView.setText((String) ((Map) items.get(position)).get("tip"));

            // The stored thumbnail size is doubled for both the view and the fetcher, for example
            // 150×200 becomes 300×400, and the "big" image is loaded rather than "thumb".
            holder.thumbnail.setImageWidth(Integer.parseInt((String) ((Map) items.get(position)).get("thumb_w")) * 2);
            holder.thumbnail.setImageHeight(Integer.parseInt((String) ((Map) items.get(position)).get("thumb_h")) * 2);

            imageLoader.setImageSize(Integer.parseInt((String) ((Map) items.get(position)).get("thumb_w")) * 2,
                    Integer.parseInt((String) ((Map) items.get(position)).get("thumb_h")) * 2);
            imageLoader.loadImage(((Map) items.get(position)).get("big"), holder.thumbnail);

            // A new listener is set on each bind, so a recycled row always opens the user for its
            // current position.
            holder.icon.setOnClickListener(new ItemIconClickListener(position));

            // The icon key must be present, since equals is called on its value. An empty value
            // shows the bundled icon instead of loading one.
            if (((Map) items.get(position)).get("icon").equals("")) {
                holder.icon.setImageResource(R.drawable.icon);
            } else {
                // For row 3, for example, the tag is "icon3". The same string is set on the view
                // and passed to loadImage.
                String iconTag = "icon" + position;
                holder.icon.setTag(iconTag);
                try {
                    imageDownloader.loadImage(activity, (String) ((Map) items.get(position)).get("icon"), iconTag, new SpecialAvatarSetter(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The album icon is shown only when is_showicon is "1" and album_icon is non-empty.
            // Otherwise it is GONE and takes no space.
            if (((Map) items.get(position)).get("is_showicon").equals("1") && !((Map) items.get(position)).get("album_icon").equals("")) {
                holder.albumIcon.setVisibility(View.VISIBLE);
                String albumTag = "album_icon" + position;
                holder.albumIcon.setTag(albumTag);
                try {
                    imageDownloader.loadImage(activity, (String) ((Map) items.get(position)).get("album_icon"), albumTag, new SpecialAlbumIconSetter(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                holder.albumIcon.setVisibility(View.GONE);
            }

            return convertView;
        }

        class FollowViewHolder {
            ScaleImageView thumbnail;
            ImageView icon;
            ImageView albumIcon;
            TextView title;
            TextView scoreView;
            TextView cntView;
            TextView tipView;
            Button likeButton;
        }

        /**
         * Stores the row index and reads the item from items when clicked, not when bound.
         */
        class ItemIconClickListener implements View.OnClickListener {
            private int position;

            ItemIconClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                Map item = (Map) items.get(position);
                Intent intent = new Intent(activity, SpaceActivity.class);
                intent.putExtra("uid", (String) item.get("uid"));
                intent.putExtra("nickname", (String) item.get("nickname"));

                startActivity(intent);
                activity.overridePendingTransition(R.anim.page_move_in_left,R.anim.page_move_out_left);
            }

        }
    }

}
