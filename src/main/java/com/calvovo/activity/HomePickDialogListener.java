/*
 * On click, builds a list dialog over the fragment's activity with three choices at indexes 0 to
 * 2, the last being the localized cancel label. The selected index goes to a HomePickItemListener
 * built from this listener.
 */
package com.calvovo.activity;

import android.app.AlertDialog;
import android.view.View;

import com.calvovo.R;

class HomePickDialogListener implements View.OnClickListener
{
    final HomeFragment fragment;

    HomePickDialogListener( HomeFragment fragment ) {
        this.fragment = fragment;
    }

    @Override
    public void onClick( View v ) {
        final CharSequence[] items = {
                "拍照", "从图库选取", fragment.getString( R.string.cancel ).toString()
        };
        AlertDialog pickDialog = new AlertDialog.Builder( fragment.activity )
        .setItems( items, new HomePickItemListener( this ) )
        .create();
        pickDialog.setTitle( "请选择需合成的素材" );
        pickDialog.show();
    }
}
