/*
 * Click listener holding the HomeFragment it acts on; the clicked view itself is not looked at.
 */
package com.calvovo.activity;

import android.view.View;

class HomeRefreshClickListener implements View.OnClickListener
{
    final HomeFragment fragment;

    HomeRefreshClickListener( HomeFragment fragment ) {
        this.fragment = fragment;
    }
    @Override
    public void onClick( View v ) {
        // Any click reloads the home list through refresh.
        fragment.refresh();
    }
}
