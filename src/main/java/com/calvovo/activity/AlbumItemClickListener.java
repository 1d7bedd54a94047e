package com.calvovo.activity;

import android.view.View;

class AlbumItemClickListener implements com.a.a.a.a.d.c {
    final MyAlbumActivity activity;

    AlbumItemClickListener(MyAlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(com.a.a.a.a.d parent, View view, int position, long id) {
        // Anything openItem throws is printed and swallowed, so a bad tap never propagates out of
        // the list callback.
        try {
            // the list has a header row, so positions are shifted by one
            this.activity.openItem(position - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
