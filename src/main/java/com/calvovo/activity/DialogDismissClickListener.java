/*
 * Dialog button listener that only closes the dialog and leaves the album untouched, unlike
 * AlbumDeleteConfirmListener, which also deletes.
 */
package com.calvovo.activity;

import android.content.DialogInterface;

class DialogDismissClickListener implements DialogInterface.OnClickListener {
    final MyAlbumActivity.AlbumAdapter.DeleteClickListener helper;

    DialogDismissClickListener(MyAlbumActivity.AlbumAdapter.DeleteClickListener helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
