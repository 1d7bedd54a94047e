/*
 * Shows a sticker thumbnail list with a row of category tabs above it. onCreate wires the
 * XListView to a StickerAdapter that shares the items list, and reloadList then runs
 * StickerListLoader on a background thread. When a message reaches handler, the UI thread stops
 * the pull indicators, dismisses the loading dialog, rebuilds the tabs from categories and redraws
 * the list. Pull-to-refresh and load-more both run the same loader Runnable and differ only in
 * loadMode. Tapping a tab changes category and reloads, and tapping a thumbnail downloads its
 * large image behind a loading dialog.
 */
package com.calvovo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.calvovo.R;
import com.calvovo.util.AppUtil;
import com.calvovo.util.ImageFetcher;
import com.calvovo.util.ImageFetcherResultHandler;
import com.calvovo.util.ImageLoader;
import com.calvovo.view.ToastUtil;
import com.calvovo.view.ScaleImageView;
import com.calvovo.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// 素材贴纸页
@SuppressLint("SimpleDateFormat")
public class StickerActivity extends FragmentActivity  implements XListView.XListViewListener {

    Activity activity;
    Dialog loadingDialog;

    private LinearLayout navBar;
    private Button backButton;

    private ImageFetcher imageLoader;
    RelativeLayout emptyTipView; //无数据提示
    /**
     * Only mode 1 removes pending loader callbacks in the handler.
     */
    int loadMode = 1;  //判断当前加载更多列表还是刷新当前列表(1 刷新  2 加载更多)
    /**
     * Reset to 1 by reloadList; onLoadMore starts the loader without touching it or the collected
     * items.
     */
    int page = 1;      //页数
    int pageSize = 50000;  //每页的数量

    /**
     * Kept between nav bar rebuilds, starting at the first tab; when category is empty or matches
     * no entry, the previous index stays highlighted.
     */
    int selectedIndex = 0;  //选中分类的下标
    /**
     * Filled from the "cat" extra when present; an empty value means no category was chosen, so
     * buildNavBar leaves selectedIndex alone.
     */
    String category = "";
    /**
     * The same list object is handed to StickerAdapter, so whatever is added here shows up once
     * notifyDataSetChanged runs in handler.
     */
    ArrayList items = new ArrayList();
    /**
     * Holds the tab names as Strings; buildNavBar casts each entry and draws one tab per entry.
     */
    ArrayList categories = new ArrayList();  //获得的目录

    XListView listView = null;
    StickerAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);
        activity = this;

        Intent intent = getIntent();
        if(intent.hasExtra("cat"))//传入的分类
        {
            category = intent.getStringExtra("cat");//从一个Intent中获取字符串数据
        }

        backButton = (Button)findViewById(R.id.backBtn);
        navBar = (LinearLayout)findViewById(R.id.catNavbar);
        emptyTipView = (RelativeLayout)findViewById(R.id.noneTip);
        listView = (XListView)findViewById(R.id.list);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);// 设置ListView的刷新监听器
        listView.setRefreshTime(AppUtil.getRefreshTime("sticker_last_update"));//设置刷新时间
        adapter = new StickerAdapter(this,items,R.layout.layout_thumb_item);
        listView.setAdapter(adapter);
        //图片加载器
        imageLoader = new ImageFetcher(this, AppUtil.getScreenWidth(activity)/2);
        imageLoader.setLoadingImage(R.drawable.ic_empty_picture);

        bindListeners();
        reloadList();
    }

    // 绑定按钮事件
    private void bindListeners() {
        //返回按钮监听
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();//关闭当前Activity
            }
        });

        //ListView列表选中Item监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,int pos, long arg3) {
                // The list has a header row at position 0, so tapping the first thumbnail reports
                // 1 and loads the entry at items index 0.
                loadBigImage(pos - 1);//点击后加载大图，-1是因为列表头
            }
        });
    }

    //关闭当前Activity
    final void closePage() {
        finish();
        // Called after finish so the slide-right pair replaces the default closing transition.
        overridePendingTransition(R.anim.page_move_in_right, R.anim.page_move_out_right);
    }

    //点击后退键退出当前Activity
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() ==
                KeyEvent.ACTION_DOWN)
        {
            closePage();
        }
        // Returns false for every key, so this method never marks a key as handled; back only
        // triggers closePage on its down action.
        return false;
    }

    // 获取显示的图片列表
    final void reloadList() {
        // A new dialog is shown on every reload; only the most recent one is kept in loadingDialog
        // for handler to dismiss.
        loadingDialog = ToastUtil.showLoadingDialog(activity, "");
        // Items are cleared only when a network is available; offline, this method leaves the
        // current list in place for the loader run.
        if (AppUtil.isNetworkAvailable(activity)) {
            items.clear();
        }
        page = 1;
        // Each call starts a new thread running the same shared loader instance.
        new Thread(loader).start();
    }

    //获取页面数据
    Runnable loader = new StickerListLoader(this);

    // 填充NavBar
    @SuppressLint("InflateParams")
    protected void buildNavBar() {
        // Old tabs are removed first because this runs after every load and after each tab tap.
        navBar.removeAllViews();//移出所有视图

        //查找当前分类的下标
        if (!category.equals("")) {
            for (int i = 0; i < categories.size(); i++) {
                if (((String) categories.get(i)).equals(category)) {
                    this.selectedIndex = i;
                }
            }
        }

        LayoutInflater mInflater = getLayoutInflater();
        for (int i = 0; i < categories.size(); i++) {
            View navBarItem = mInflater.inflate(R.layout.layout_navbar_item,null);
            Button button = (Button)navBarItem.findViewById(R.id.name);
            button.setText((String)categories.get(i));  //得到目录
            button.setPadding(0, 0, 0, 0);
            // Tabs share the screen width equally: 1080 pixels over 4 categories gives 270 each;
            // with no categories the loop body never runs, so no division takes place.
            button.setWidth(AppUtil.getScreenWidth(activity) / categories.size()); //按屏幕宽度平分

            //选中的分类
            if (this.selectedIndex == i) {
                button.setBackgroundResource(R.drawable.topnav_selected);
            } else {
                button.setBackgroundResource(R.drawable.topnav_notselected);
            }
            // Copied into a final local so each click listener remembers its own tab.
            final int tabIndex = i;
            //点击时触发
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = tabIndex;
                    category = (String)categories.get(tabIndex);
                    // The bar is rebuilt right away so the highlight moves before the reload
                    // finishes.
                    buildNavBar();
                    reloadList();
                }
            });
            navBar.addView(navBarItem);
        }
    }

    //贴纸缩略图列表的适配器
    class StickerAdapter extends SimpleAdapter {
        /**
         * Refers to the holder of the row bound most recently; it is reassigned on every getView
         * call and carries nothing between rows.
         */
        StickerThumbHolder holder = null;
        LayoutInflater inflater;
        /**
         * The activity's items list, kept so getView can read the raw maps directly.
         */
        private List items;

        public StickerAdapter(Context context, List items, int resource) {
            // getView is overridden, so SimpleAdapter's own from/to binding is never used; it
            // still supplies the count and items from the list.
            super(context, items, resource, null, null);
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row is inflated only when the list offers no old one;
            // otherwise its holder is fetched from the tag.
            if (convertView == null) {
                holder = new StickerThumbHolder();
                convertView = inflater.inflate(R.layout.layout_thumb_item,null);
                holder.thumbnail = (ScaleImageView)convertView.findViewById(R.id.thumbnail);
                convertView.setTag(holder);
            } else {
                holder = (StickerThumbHolder)convertView.getTag();
            }

            //设置图片大小
            holder.thumbnail.setImageWidth(Integer.parseInt((String) ((Map) (items.get(position))).get("thumb_w")));
            // Both thumb_w and thumb_h are stored as strings and must parse as integers, or
            // Integer.parseInt throws while the row is drawn.
            holder.thumbnail.setImageHeight(Integer.parseInt((String) ((Map) (items.get(position))).get("thumb_h")));
            // The thumbnail URL under "thumb" goes to the activity's shared imageLoader, which was
            // built with half the screen width.
            imageLoader.loadImage(((Map) (items.get(position))).get("thumb"), holder.thumbnail);//加载缩略图
            return convertView;
        }

        class StickerThumbHolder {
            ScaleImageView thumbnail;
        }
    }

    //刷新监听
    @Override
    public void onRefresh() {
        // Pull-to-refresh takes the same path as the initial load, so page goes back to 1 and
        // items are cleared when online.
        loadMode = 1; //刷新当前列表
        reloadList();
    }

    //加载监听
    @Override
    public void onLoadMore() {
        // Unlike reloadList, this neither resets page nor clears items, so the existing thumbnails
        // stay in the list.
        loadMode = 2; //加载更多列表
        loadingDialog = ToastUtil.showLoadingDialog(activity, "");
        new Thread(loader).start();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {    //数据加载完成后更新界面
        @Override
        public void handleMessage(Message msg){
            //关闭刷新和加载的控件
            listView.stopRefresh();
            listView.stopLoadMore();
            if(loadMode == 1) {
                handler.removeCallbacks(loader);//取消刷新
            }
            if (loadingDialog != null) {//关闭Loading框
                loadingDialog.dismiss();
            }
            // Tabs are rebuilt after every load, refresh or load-more alike, from the current
            // categories.
            buildNavBar();  //显示分类的目录
            listView.setRefreshTime(AppUtil.getRefreshTime("sticker_last_update"));
            adapter.notifyDataSetChanged(); //刷新列表
            // The empty tip is toggled after the adapter update, so it reflects the list size at
            // this moment.
            if (items.size() == 0) {
                emptyTipView.setVisibility(View.VISIBLE);
            } else {
                emptyTipView.setVisibility(View.GONE);
            }
        }

    };

    //加载大图
    private void loadBigImage(int position) {
        loadingDialog = ToastUtil.showLoadingDialog(activity, "");
        // Each item map must hold a "big" URL; position arrives with the header row already
        // subtracted.
        String remoteUrl = (String)((Map)items.get(position)).get("big");
        ImageLoader fetcher = new ImageLoader();
        fetcher.loadImage(activity, remoteUrl, null, new ImageFetcherResultHandler() {
            @Override
            protected void onException(boolean success) {
                // Either outcome closes the dialog that loadBigImage opened.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            protected void onImageFetchComplete(Bitmap image, String request, boolean isFromCache) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

        });
    }

}
