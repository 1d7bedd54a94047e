/*
 * Click handler for one category tab at a fixed position. Position 1 needs a login and, without
 * one, shows an error toast and opens login. Otherwise the tab's id string, such as "3", becomes
 * category 3, and the nav is rebuilt and the list reloaded.
 */
package com.calvovo.activity;

import android.view.View;

import com.calvovo.view.ToastUtil;

import java.util.Map;

class AlbumSelectClickListener implements View.OnClickListener {
    final MyAlbumActivity activity;
    private final int position;

    AlbumSelectClickListener(MyAlbumActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if(this.position == 1 && !this.activity.logined) {
            ToastUtil.showToast(this.activity.activity, "请先登录", "error");
            this.activity.openLogin();
        } else {
            this.activity.category = Integer.parseInt((String)((Map)this.activity.categories.get(this.position)).get("id"));
            this.activity.buildCategoryNav();
            this.activity.reload();
        }

    }
}
