/*
 * Shows one user's space: a header with avatar, cover, rank and follow state, a two-tab navbar,
 * and below them a list of that user's works. onCreate finds the views, reads the uid and starting
 * tab from the launching Intent, builds the navbar and calls refreshAlbums. refreshAlbums clears
 * the list and starts two background threads, one running loadAlbumsRunnable and one running
 * loadInfoRunnable. bindSpaceInfo then fills the header from spaceInfo. The Handler, Runnable and
 * listener fields are built from helper classes that receive this activity, so the state they
 * share (uid, page, refreshing, tag, photos, spaceInfo) is kept package-visible rather than
 * private.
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
import android.widget.LinearLayout;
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

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class SpaceActivity extends Activity implements XListView.XListViewListener {

    Activity activity;
    private ImageFetcher imageLoader;
    private Button backButton;
    Button requestButton;
    private Button rankButton;
    private Button feedbackButton;
    private Button chatButton;
    Button followButton;
    private TextView titleView;
    RelativeLayout noneTipView;
    private LinearLayout navbarView;
    ImageView headerBgView;
    ImageView avatarView;

    Dialog loadingDialog;

    /**
     * refreshAlbums sets refreshing to true and onLoadMore sets it to false, so code that reads it
     * can tell a full reload from a continued load.
     */
    boolean refreshing = false;
    boolean logined = false;
    boolean infoLoaded = false;
    boolean following = false;
    JSONObject spaceInfo;
    /**
     * refreshAlbums resets page to 1; onLoadMore leaves it as it is.
     */
    int page = 1;
    int pageSize = 500;
    int tag = 1; // 导航选项 1=大片 2=相册

    XListView listView = null;
    AlbumAdapter adapter = null;
    /**
     * The adapter holds this same list, so clearing or filling it followed by notifyDataSetChanged
     * is what updates the rows. openPhotoPreview and openAlbum read from it too.
     */
    ArrayList photos = new ArrayList();
    ArrayList<Map<String, String>> navItems = new ArrayList<Map<String, String>>();
    /**
     * Stays "0" unless the launching Intent carries a "uid" extra.
     */
    String uid = "0";

    @SuppressLint("HandlerLeak")
    Handler handler = new SpaceListHandler(this);

    @SuppressLint("HandlerLeak")
    Handler followHandler = new SpaceFollowHandler(this);

    @SuppressLint("HandlerLeak")
    Handler infoHandler = new SpaceInfoHandler(this);

    @SuppressLint("HandlerLeak")
    Handler requestHandler = new SpaceMessageHandler(this);

    Runnable loadAlbumsRunnable = new SpaceAlbumListThread(this);
    Runnable loadInfoRunnable = new SpaceInfoThread(this);

	/*---------------------------*
     *                           *
	 * Action Methods (Override) *
	 *                           *
	 *---------------------------*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        setContentView(R.layout.activity_space);
        // The header is inflated without a parent and only added to the list afterwards, so its
        // child views must be looked up through cv rather than through the activity's
        // findViewById.
        View cv = LayoutInflater.from(this).inflate(R.layout.layout_space_header, null);
        noneTipView = (RelativeLayout) findViewById(R.id.noneTip);

        backButton = (Button) findViewById(R.id.backBtn);
        chatButton = (Button) findViewById(R.id.chatBtn);
        followButton = (Button) findViewById(R.id.followBtn);
        feedbackButton = (Button) findViewById(R.id.feedbackBtn);
        requestButton = (Button) findViewById(R.id.requestBtn);

        headerBgView = (ImageView) cv.findViewById(R.id.headerBg);
        navbarView = (LinearLayout) cv.findViewById(R.id.catNavbar);
        avatarView = (ImageView) cv.findViewById(R.id.icon);
        rankButton = (Button) cv.findViewById(R.id.rankBtn);

        listView = (XListView) findViewById(R.id.list);
        listView.addHeader(cv);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);

        adapter = new AlbumAdapter(this, photos, R.layout.layout_spacealbum_item);
        listView.setAdapter(adapter);

        // The fetcher is created with half the screen width, for example 540 on a screen 1080
        // pixels wide.
        imageLoader = new ImageFetcher(this, AppUtil.getScreenWidth(activity) / 2);
        imageLoader.setLoadingImage(R.drawable.ic_empty_picture);

        Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.space_header_bg);
        headerBgView.setImageBitmap(bm);

        // The order matters: readIntentData attaches listeners to views found above, initNavbar
        // highlights the tab read from the Intent, and refreshAlbums needs the adapter and uid in
        // place.
        readIntentData();
        initNavbar();
        refreshAlbums();
    }

    /*---------------------------*
     *                           *
	 *       Custom Methods      *
	 *                           *
	 *---------------------------*/

    void openPhotoPreview(int position) {
        // The whole photos list goes along with the tapped index, so the preview can page through
        // every work. The list and the maps inside it must be serializable for the extras to be
        // packed.
        Bundle data = new Bundle();
        data.putSerializable("data", photos);
        Intent intent = new Intent(activity, ViewPhotoActivity.class);
        intent.putExtra("isPhotoPreview", true);
        intent.putExtra("currentIndex", position);
        intent.putExtras(data);

        startActivity(intent);
        overridePendingTransition(R.anim.page_move_in_left,R.anim.page_move_out_left);
    }

    // 打开专辑
    final void openAlbum(int position) {
        // Only the tapped entry is sent, wrapped in a one-element list under "showItem".
        List dataList = new ArrayList();

        dataList.add((Map) photos.get(position));

        Bundle data = new Bundle();
        data.putSerializable("showItem", (Serializable) dataList);

        Intent intent = new Intent(activity, AlbumActivity.class);
        intent.putExtras(data);

        startActivity(intent);
        overridePendingTransition(R.anim.page_move_in_left,R.anim.page_move_out_left);
    }

    // 显示空间头部信息
    final void bindSpaceInfo() {
        try {
            ImageLoader loader = new ImageLoader();
            // spaceInfo.get throws JSONException when a key is missing. A missing icon,
            // space_picture, rank or is_following key therefore skips the rest of this block,
            // leaving infoLoaded false and the follow text unchanged.
            loader.loadImage(activity, (String) spaceInfo.get("icon"), "", new SpaceAvatarLoadCallback(this));

            // When space_picture is empty, the bundled background set in onCreate stays in place.
            if (!spaceInfo.get("space_picture").equals("")) {
                loader.loadImage(activity, (String) spaceInfo.get("space_picture"), "", new SpaceCoverLoadCallback(this));
            }

            rankButton.setVisibility(View.VISIBLE);
            // A rank of 3, for example, shows as "女神3级".
            rankButton.setText("女神" + spaceInfo.get("rank") + "级");
            chatButton.setVisibility(View.VISIBLE);

            // Only the exact string "YES" counts as following; any other value shows the follow
            // label.
            following = spaceInfo.get("is_following").equals("YES");
            if (following) {
                followButton.setText(" 取消关注");
            } else {
                followButton.setText(" 加关注");
            }

            infoLoaded = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // 加载空间头部信息
    private void startLoadInfo () {
        // Each call starts a fresh thread for the header info.
        new Thread(loadInfoRunnable).start();
    }

    // 关闭 Activity
    final void closeActivity() {
        finish();
        overridePendingTransition(R.anim.page_move_in_right,R.anim.page_move_out_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses go through closeActivity so that leaving uses the slide-out animation.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            closeActivity();
        }
        return false;
    }

    // 重载用户作品
    final void refreshAlbums() {
        // The list is emptied and redrawn before the loader thread starts, so stale rows are not
        // shown while the new load runs. page and refreshing are set before the thread starts so
        // that the runnable sees the reset state.
        loadingDialog = ToastUtil.showLoadingDialog(activity, "");
        photos.clear();
        listView.setFooterVisibility(View.GONE);
        adapter.notifyDataSetChanged();

        page = 1;
        refreshing = true;
        new Thread(loadAlbumsRunnable).start();
        startLoadInfo();
    }

    // 关注好友
    final void onFollowClick() {
        // Login is read from the stored preference, not from the logined field. Only the value
        // "YES" counts as logged in.
        if (AppUtil.getPreference(activity, "logined").equals("YES")) {
            new SpaceFollowThread(this).start();
        } else {
            showError("请先登录");

            Intent intent = new Intent(activity, LoginActivity.class);
            // Request code 0 is the code that onActivityResult checks when the login screen
            // returns.
            startActivityForResult(intent, 0);
            overridePendingTransition(R.anim.page_move_in_left,R.anim.page_move_out_left);
        }
    }

    final void startRequest() {
        new SpacePhotoRequestThread(this).start();
    }

    protected void initNavbar() {
        // Clearing both the views and navItems first means calling this again rebuilds the bar
        // instead of adding duplicate buttons.
        navbarView.removeAllViews();
        navItems.clear();

        HashMap<String, String> item = new HashMap<String, String>();
        item.put("id", "1");
        item.put("name", "TA的大片");
        navItems.add(item);

        item = new HashMap<String, String>();
        item.put("id", "2");
        item.put("name", "TA的相册");
        navItems.add(item);

        LayoutInflater view = getLayoutInflater();
        for (int i = 0; i < navItems.size(); i++) {
            String text = (String) ((Map) navItems.get(i)).get("name");

            View child = view.inflate(R.layout.layout_navbar_item, null);
            Button navBtn = (Button) child.findViewById(R.id.name);
            navBtn.setText(text);
            // A button is highlighted when its id matches tag; with tag 2, for example, the second
            // button is highlighted. The click listener receives the 0-based index i, not the id.
            if (tag == Integer.parseInt((String) ((Map) navItems.get(i)).get("id"))) {
                navBtn.setBackgroundResource(R.drawable.topnav_selected);
            }
            navBtn.setOnClickListener(new SpaceCategoryClickListener(this, i));

            navbarView.addView(child);
        }
    }

  	/*---------------------------*
     *                           *
	 *     Superclass Methods    *
	 *                           *
	 *---------------------------*/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // logined becomes true only when request code 0 returns result code 1 with a non-null
        // Intent. The preference itself is not read again here.
        if ((requestCode == 0) && (resultCode == 1) && (data != null)) {
            try {
                logined = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void readIntentData() {
        Intent intent = getIntent();

        // Without a uid, closeActivity is called, but the rest of this method still runs, so the
        // title and listeners are still set up.
        if (intent.hasExtra("uid")) {
            uid = intent.getStringExtra("uid");
        } else {
            closeActivity();
        }

        if (intent.hasExtra("tag")) {
            // getIntExtra falls back to 1 here, the same as the field's default.
            tag = intent.getIntExtra("tag", 1);
        }

        titleView = (TextView) findViewById(R.id.titleTv);

        if (intent.hasExtra("nickname")) {
            titleView.setText(intent.getStringExtra("nickname"));
        }

        logined = AppUtil.getPreference(activity, "logined").equals("YES");

        backButton.setOnClickListener(new SpaceBackClickListener(this));
        requestButton.setOnClickListener(new SpacePhotoRequestClickListener(this));
        rankButton.setOnClickListener(new SpaceRankRuleClickListener(this));
        feedbackButton.setOnClickListener(new SpaceReportClickListener(this));
        followButton.setOnClickListener(new SpaceFollowClickListener(this));
        chatButton.setOnClickListener(new SpaceChatClickListener(this));
        listView.setOnItemClickListener(new SpaceItemClickListener(this));
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        refreshAlbums();
    }

    @Override
    public void onLoadMore() {
        // Unlike refreshAlbums, this resets neither page nor photos and shows no dialog, so the
        // new thread works from the current state with refreshing false.
        refreshing = false;
        new Thread(loadAlbumsRunnable).start();
    }

    void showError(String msg) {
        ToastUtil.showToast(activity, msg, "error");
    }

    /**
     * The from and to arrays are null, so SimpleAdapter's own binding is unused and getView does
     * all the binding. items is the same list as photos.
     */
    class AlbumAdapter extends SimpleAdapter {

        /**
         * One holder field is reassigned on every getView call, either newly built or taken from
         * the recycled view's tag.
         */
        ViewHolder holder = null;
        LayoutInflater inflater;
        private List items;

        public AlbumAdapter(Context context, List items, int resource) {
            super(context, items, resource, null, null);
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.layout_spacealbum_item, null);
                holder.thumbnail = (ScaleImageView) convertView.findViewById(R.id.thumbnail);
                holder.scoreView = (TextView) convertView.findViewById(R.id.score);
                holder.likeButton = (Button) convertView.findViewById(R.id.like);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // thumb_w and thumb_h must be numeric strings, because Integer.parseInt throws
            // NumberFormatException otherwise.
            holder.thumbnail.setImageWidth(Integer.parseInt((String) ((Map) items.get(position)).get("thumb_w")));
            holder.thumbnail.setImageHeight(Integer.parseInt((String) ((Map) items.get(position)).get("thumb_h")));

            imageLoader.loadImage(((Map) items.get(position)).get("thumb"), holder.thumbnail);

            // The tab is read from the activity on every bind. In tab 1, a score of "85" shows as
            // "回头率85%". Other tabs make the score and like views INVISIBLE, which keeps their
            // space, and clear their text so recycled rows don't keep old values.
            if (tag == 1) {
                holder.scoreView.setVisibility(View.VISIBLE);
                holder.likeButton.setVisibility(View.VISIBLE);
                holder.scoreView.setText("回头率" + (String) ((Map) items.get(position)).get("score") + "%");
                holder.likeButton.setText("变" + (String) ((Map) items.get(position)).get("cnt_like"));
            } else {
                holder.scoreView.setVisibility(View.INVISIBLE);
                holder.likeButton.setVisibility(View.INVISIBLE);
                holder.scoreView.setText("");
                holder.likeButton.setText("");
            }

            return convertView;
        }

        class ViewHolder {
            ScaleImageView thumbnail;
            TextView scoreView;
            Button likeButton;
        }

    }

}
