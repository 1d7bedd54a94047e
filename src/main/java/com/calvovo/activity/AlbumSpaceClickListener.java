/*
 * Opens SpaceActivity for the album's current item, passing its uid and nickname as String extras,
 * then plays the slide-in-from-left page transition.
 */
package com.calvovo.activity;

import android.content.Intent;
import android.view.View;

import com.calvovo.R;

class AlbumSpaceClickListener implements View.OnClickListener {
    final AlbumActivity activity;

    AlbumSpaceClickListener(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent i = new Intent(this.activity.activity, SpaceActivity.class);
        // Both values are cast to String, so currentItem must hold String values under these keys
        // or the cast throws ClassCastException.
        i.putExtra("uid", (String) this.activity.currentItem.get("uid"));
        i.putExtra("nickname", (String) this.activity.currentItem.get("nickname"));
        this.activity.startActivity(i);
        this.activity.activity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
    }
}
