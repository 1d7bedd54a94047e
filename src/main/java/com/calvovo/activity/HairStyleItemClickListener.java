/*
 * Passes a click at a position to showBigImage on the HairStyleActivity, shifted down by one, so
 * position 1 opens index 0. Any exception from that call is printed and dropped.
 */
package com.calvovo.activity;

import android.view.View;

class HairStyleItemClickListener implements com.a.a.a.a.d.c
{
    final HairStyleActivity activity;

    HairStyleItemClickListener( HairStyleActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void a( com.a.a.a.a.d adapter, View view, int position, long id ) {
        try {
            activity.showBigImage( position - 1 );
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }
}
