/*
 * Receives save outcomes and hides the loading view before acting on msg.what. 0 shows an error
 * toast, 1 opens ShareActivity, 2 starts the upload task, and 3 starts the fetch task. Any other
 * value only hides the loading view.
 */
package com.calvovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.calvovo.R;
import com.calvovo.view.ToastUtil;

class ResultHandler extends Handler {
	final DressupActivity activity;
	
	ResultHandler(DressupActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public void handleMessage(Message msg) {
        this.activity.hideLoading();
        switch (msg.what) {
        case 0:
        	ToastUtil.showToast(this.activity.context, "内存不足保存失败，请重试", "error");
            break;
        case 1:
        	// For what 1, obj must be a Bundle holding big, score and scores. editStateJson and
        	// albumFileName are read from the activity, so they must already be set when this
        	// message arrives.
        	Bundle scoreBundle = (Bundle) msg.obj;
            Intent intent = new Intent(this.activity.context, ShareActivity.class);
            intent.putExtra("isSavePreview", true);
            intent.putExtra("item_id", (String) this.activity.itemParams.get("item_id"));
            intent.putExtra("big", scoreBundle.getString("big"));
            intent.putExtra("makeup", this.activity.editStateJson);
            intent.putExtra("file_name", this.activity.albumFileName);
            intent.putExtra("score", scoreBundle.getInt("score") + "");
            intent.putExtra("scores", scoreBundle.getString("scores"));
            this.activity.startActivity(intent);
            this.activity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
            break;
        case 2:
            this.activity.startUploadTask();
            break;
        case 3:
            this.activity.startFetchTask();
            break;
        } 
  }
}
