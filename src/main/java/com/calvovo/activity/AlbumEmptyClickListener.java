/*
 * Holds an AlbumActivity reference and answers clicks on its view with no action.
 */
package com.calvovo.activity;

import android.view.View;

class AlbumEmptyClickListener implements View.OnClickListener {

    final AlbumActivity activity;

    AlbumEmptyClickListener(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {}
}
