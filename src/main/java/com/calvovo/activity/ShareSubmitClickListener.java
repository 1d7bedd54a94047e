/*
 * On a tap, checks the local album database for whether fileName is already public, showing an
 * already-submitted toast if so and calling submitPublish otherwise.
 */
package com.calvovo.activity;

import android.view.View;

import com.calvovo.model.AlbumDao;
import com.calvovo.view.ToastUtil;

class ShareSubmitClickListener implements View.OnClickListener {
    final ShareActivity activity;

    ShareSubmitClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        boolean isPublic = false;
        AlbumDao albumDao = new AlbumDao();

        // If the database fails to open, isPublic stays false and publishing goes ahead.
        if (albumDao.openDatabase()) {
            isPublic = albumDao.isPublicAlbum(activity.fileName);
            albumDao.close();
        }

        if (isPublic) {
            ToastUtil.showToast(activity.activity, "已提交过了", "error");
        }
        else {
            activity.submitPublish();
        }
    }
}
