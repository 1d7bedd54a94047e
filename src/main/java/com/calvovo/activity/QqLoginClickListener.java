/*
 * Login screen click handler that passes 13 to selectSnsPlatform; the settings screen's bind
 * handler passes the same code to bindSnsPlatform.
 */
package com.calvovo.activity;

import android.view.View;

/**
 * Click handler that always passes the same platform code.
 */
class QqLoginClickListener implements View.OnClickListener
{
    final LoginActivity activity;

    QqLoginClickListener( LoginActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void onClick( View v ) {
        activity.selectSnsPlatform( 13 );
    }
}
