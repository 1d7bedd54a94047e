/*
 * Opens RequestPsActivity with faceName as icon_file, adds item_id when itemParams has one, then
 * slides the new page in from the left.
 */
package com.calvovo.activity;

import android.content.Intent;
import android.view.View;

import com.calvovo.R;

class RequestPsClickListener implements View.OnClickListener {
    final DressupActivity activity;

    RequestPsClickListener(DressupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent i = new Intent(this.activity.activity, RequestPsActivity.class);
        if (this.activity.itemParams.containsKey("item_id")) {
            // The value is cast to String, and String.valueOf turns a null value under a present
            // key into the text "null".
            i.putExtra("item_id", new StringBuilder(String.valueOf((String) this.activity.itemParams.get("item_id"))).toString());
        }
        // A null faceName is likewise sent as the text "null" rather than left out.
        i.putExtra("icon_file", new StringBuilder(String.valueOf(this.activity.faceName)).toString());
        this.activity.startActivity(i);
        this.activity.activity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
    }
}
