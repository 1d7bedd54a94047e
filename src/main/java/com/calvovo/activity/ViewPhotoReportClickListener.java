/*
 * Opens PageActivity with a report title and a feedback URL for the current photo when clicked,
 * then slides the new page in from the side.
 */
package com.calvovo.activity;

import android.content.Intent;
import android.view.View;

import com.calvovo.R;
import com.calvovo.util.AppUtil;

class ViewPhotoReportClickListener implements View.OnClickListener {

    final ViewPhotoActivity activity;

    ViewPhotoReportClickListener(ViewPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        Intent intent = new Intent(this.activity.activity, PageActivity.class);
        intent.putExtra("title", "举报");
        // The URL is the feedback API address with job, the stored uid preference and the photo id
        // appended as "&"-joined query parameters.
        intent.putExtra("url", new StringBuilder(String.valueOf(AppUtil.buildApiUrl(this.activity.activity, "feedback"))).append("&job=report_photo&uid=").append(AppUtil.getPreference(this.activity.activity, "uid")).append("&outer_id=").append(this.activity.photoId).toString());
        this.activity.startActivity(intent);
        // Called right after startActivity so the slide animation applies to this page change.
        this.activity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
    }
}
