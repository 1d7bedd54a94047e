/*
 * Shows the fragment's topButton while firstVisibleItem is above 4, so from item 5 on, and hides
 * it otherwise. The two-argument callback ignores its input.
 */
package com.calvovo.activity;

import android.view.View;

class HomeScrollListener implements com.a.a.a.a.a.d
{
    final HomeFragment fragment;

    HomeScrollListener( HomeFragment fragment ) {
        this.fragment = fragment;
    }

    @Override
    public void a( com.a.a.a.a.a view, int scrollState ) {

    }

    @Override
    public void a( com.a.a.a.a.a view, int firstVisibleItem, int visibleItemCount, int totalItemCount ) {
        fragment.topButton.setVisibility( firstVisibleItem > 4 ? View.VISIBLE : View.GONE );
    }
}
