package com.calvovo.activity;

import android.view.View;

/**
 * Click handler that always passes the same platform code.
 */
class LoginClickListener2 implements View.OnClickListener
{
    final LoginActivity activity;

    LoginClickListener2( LoginActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void onClick( View v ) {
        activity.selectSnsPlatform( 13 );
    }
}
