/*
 * Passes a click at a position to HomeFragment.selectIndex, shifted down by two, so position 2
 * selects item 0. Any exception from that call is printed and ignored.
 */
package com.calvovo.activity;

import android.view.View;

class HomeItemClickListener implements com.a.a.a.a.d.c
{
    final HomeFragment fragment;

    HomeItemClickListener( HomeFragment fragment ) {
        this.fragment = fragment;
    }

    @Override
    public void a( com.a.a.a.a.d adapter, View view, int position, long id ) {
        try {
            fragment.selectIndex( position - 2 );
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }
}
