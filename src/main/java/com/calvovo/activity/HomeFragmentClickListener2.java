package com.calvovo.activity;

import android.view.View;

class HomeFragmentClickListener2 implements View.OnClickListener
{
    final HomeFragment fragment;

    HomeFragmentClickListener2( HomeFragment fragment ) {
        this.fragment = fragment;
    }
    @Override
    public void onClick( View v ) {
        // Any click reloads the home list through refresh.
        fragment.refresh();
    }
}
