/*
 * Opens the report form for this space in PageActivity once the profile has loaded; before that,
 * only an error toast appears.
 */
package com.calvovo.activity;

import android.content.Intent;
import android.view.View;

import com.calvovo.R;
import com.calvovo.util.AppUtil;
import com.calvovo.view.ToastUtil;

class SpaceReportClickListener implements View.OnClickListener {

	final SpaceActivity activity;
	
	SpaceReportClickListener(final SpaceActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		if (!activity.infoLoaded) {
			ToastUtil.showToast(activity.activity, "数据未加载完成", "error");
        } else {
	    	Intent intent = new Intent(activity.activity, PageActivity.class);
			intent.putExtra("title", "举报");
			// The extra parameters are joined with "&", extending the query string that
			// buildApiUrl returns. They carry the reporter's stored uid and the space owner as
			// outer_id.
			intent.putExtra("url", AppUtil.buildApiUrl(activity.activity, "feedback") + "&job=report_space&uid=" + AppUtil.getPreference(activity.activity, "uid") + "&outer_id=" + activity.uid);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
        }
	}

}
