/*
 * Forwards a list item click to AlbumActivity, which opens the dressup view for the clicked entry.
 */
package com.calvovo.activity;

import android.view.View;

class AlbumItemListener implements com.a.a.a.a.d.c {
    final AlbumActivity activity;

    AlbumItemListener(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(com.a.a.a.a.d adapter, View view, int position, long id) {
        try {
            // Shifts the position by two, so position 2 opens index 0. Any exception from
            // openDressupAt is printed and the click is dropped.
            activity.openDressupAt(position - 2);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
