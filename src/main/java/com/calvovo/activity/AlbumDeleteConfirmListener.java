/*
 * Confirm button of the album delete dialog: it closes the dialog, then asks the album activity,
 * reached through the adapter's delete listener, to delete the item.
 */
package com.calvovo.activity;

import android.content.DialogInterface;

class AlbumDeleteConfirmListener implements DialogInterface.OnClickListener {
    final MyAlbumActivity.AlbumAdapter.DeleteClickListener owner;

    AlbumDeleteConfirmListener(MyAlbumActivity.AlbumAdapter.DeleteClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.owner.albumAdapter.albumActivity.deleteItem();
    }
}
