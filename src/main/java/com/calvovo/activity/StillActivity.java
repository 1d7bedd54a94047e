/*
 * Lists movie stills with album and title text under each thumbnail. loadData runs StillListLoader
 * on a background thread when a network is available, or shows an error toast otherwise. The
 * UI-side handler then stops the refresh and load-more indicators, dismisses the loading dialog
 * and redraws the StillAdapter, which reads the same items list. isRefresh tells handler whether
 * the run came from a refresh. Tapping a still opens SearchResourceActivity with that item's
 * keyword, category name and package id.
 */
package com.calvovo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calvovo.R;
import com.calvovo.util.AppUtil;
import com.calvovo.util.ImageFetcher;
import com.calvovo.util.ImageLoader;
import com.calvovo.view.ToastUtil;
import com.calvovo.view.ScaleImageView;
import com.calvovo.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//剧照列表页面
public class StillActivity extends Activity implements XListView.XListViewListener {

    Activity activity;
    Dialog loadingDialog;

    private Button backButton;

    private ImageFetcher imageLoader;

    /**
     * true for the first load and pull-to-refresh, false for load-more.
     */
    boolean isRefresh = false;

    int page = 1;
    int pageSize = 50000;
    /**
     * Set by openDetail to the tapped item index before that item's map fields are read.
     */
    private int selectedIndex;

    XListView listView = null;
    StillAdapter adapter;
    /**
     * Shared by reference with StillAdapter; each entry is a map whose String values fill a row
     * and the search intent.
     */
    ArrayList items = new ArrayList();

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        setContentView(R.layout.activity_still);

        backButton = (Button)findViewById(R.id.backBtn);
        listView = (XListView)findViewById(R.id.list);
        // Pull-up loading is enabled here, though loadData hides the footer on every first load or
        // refresh.
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        adapter = new StillAdapter(this,items,R.layout.layout_still_item);
        listView.setAdapter(adapter);
        imageLoader = new ImageFetcher(activity, AppUtil.getScreenWidth(activity)/ 2);
        imageLoader.setLoadingImage(R.drawable.ic_empty_picture);

        bindListeners();
        loadData();
    }

    //监听事件
    private void bindListeners() {
        //返回按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,int pos, long arg3) {
                // Position 0 belongs to the list header, so the first still becomes index 0 after
                // subtracting one.
                openDetail(pos - 1);//-1表示点击的照片下标
            }
        });
    }

    //关闭该页面
    final void closePage() {
        finish();
        overridePendingTransition(R.anim.page_move_in_right, R.anim.page_move_out_right);
    }
    //按返回键关闭该页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() ==
                KeyEvent.ACTION_DOWN)
        {
            closePage();
        }
        return false;
    }

    //加载数据
    private void loadData() {
        listView.setFooterVisibility(View.GONE);  //不显示页脚
        page = 1;   //设置为第一页
        // Set before the network check, so it stays true even when no load is started offline.
        isRefresh = true;
        // Only the online branch opens a dialog; the offline branch dismisses any earlier dialog
        // still referenced and shows request_error instead.
        if (AppUtil.isNetworkAvailable(activity)) {
            loadingDialog = ToastUtil.showLoadingDialog(activity, getString(R.string.requesting).toString());
            new Thread(loader).start(); //加载数据
        } else {
            if(loadingDialog != null){ //关闭Loading框
                loadingDialog.dismiss();
            }
            showError(getString(R.string.request_error)); //提示请求失败
        }
    }

    /**
     * A single StillListLoader instance, given this activity, is run by every load and load-more
     * thread.
     */
    Runnable loader = new StillListLoader(this);

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg){
            listView.stopRefresh();
            listView.stopLoadMore();
            // Only runs that began as a first load or refresh remove pending callbacks of loader
            // from handler.
            if(isRefresh) {
                handler.removeCallbacks(loader);
            }
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // The refresh time shown by the list is read back under the "still_last_update" key
            // after each load.
            listView.setRefreshTime(AppUtil.getRefreshTime("still_last_update"));
            adapter.notifyDataSetChanged();
        }

    };

    //剧照列表的适配器
    class StillAdapter extends SimpleAdapter {
        ImageLoader fetcher = new ImageLoader();
        StillItemHolder holder = null;
        LayoutInflater inflater;
        private List items;

        public StillAdapter(Context context, List items, int resource) {
            // getView is overridden, so SimpleAdapter's from/to binding stays unused; only its
            // count and item lookup come from the list.
            super(context, items, resource, null, null);
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row and holder are built only when no old row is offered;
            // otherwise the holder comes from the tag.
            if (convertView == null) {
                holder = new StillItemHolder();
                convertView = inflater.inflate(R.layout.layout_still_item,null);
                holder.thumbnail = (ScaleImageView)convertView.findViewById(R.id.thumbnail);
                holder.albumText = (TextView)convertView.findViewById(R.id.album);
                holder.titleText = (TextView)convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (StillItemHolder)convertView.getTag();
            }
            // Both album and title are read from the item map as Strings.
            holder.albumText.setText((String)((Map)(items.get(position))).get("album"));
            holder.titleText.setText((String)((Map)(items.get(position))).get("title"));
            // thumb_w and thumb_h must be integer strings, or Integer.parseInt throws while the
            // row is drawn.
            holder.thumbnail.setImageWidth(Integer.parseInt((String) ((Map) (items.get(position))).get("thumb_w")));
            holder.thumbnail.setImageHeight(Integer.parseInt((String) ((Map) (items.get(position))).get("thumb_h")));
            // Thumbnails go through the activity's imageLoader.
            imageLoader.loadImage(((Map)(items.get(position))).get("thumb"),holder.thumbnail);
            return convertView;
        }

        class StillItemHolder {
            TextView albumText;
            TextView titleText;
            ScaleImageView thumbnail;
        }
    }

    //打开素材搜索页面
    @SuppressWarnings("unchecked")
    private void openDetail(int pos) { //打开 SearchResourceActivity
        this.selectedIndex = pos;
        //跟踪事件
        if (((Map)items.get(selectedIndex)).containsKey("track_event") && !((String)((Map)items.get(selectedIndex)).get("track_event")).equals("")) {
            AppUtil.trackEvent(this.activity, "still", "list", ""+((String)((Map)items.get(selectedIndex)).get("track_event")), ""+((String)((Map)items.get(selectedIndex)).get("album_id")));
        }

        Intent intent = new Intent(activity, SearchResourceActivity.class);
        // The extras keyword, catname and packageId copy the item's keyword, cat_name and
        // package_id; fromTag is fixed to still.
        intent.putExtra("keyword", (String) ((Map) items.get(selectedIndex)).get("keyword"));// 关键词
        intent.putExtra("catname", (String) ((Map) items.get(selectedIndex)).get("cat_name"));// 分类名
        intent.putExtra("packageId", (String) ((Map) items.get(selectedIndex)).get("package_id"));// 素材包id
        intent.putExtra("fromTag", "still");
        startActivity(intent);
        // The slide-left pair is the reverse of the slide-right pair used by closePage.
        this.activity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
    }

    //刷新监听
    @Override
    public void onRefresh() {
        // Refresh reuses loadData, so page returns to 1 and isRefresh becomes true.
        loadData();
    }

    //加载监听
    @Override
    public void onLoadMore() {
        // Load-more skips the network check and the loading dialog, and leaves page unchanged.
        isRefresh = false;
        new Thread(loader).start();
    }

    //错误提示
    private void showError(String message) {
        // Errors are shown through ToastUtil with the "error" type string.
        ToastUtil.showToast(activity, message, "error");
    }
}
