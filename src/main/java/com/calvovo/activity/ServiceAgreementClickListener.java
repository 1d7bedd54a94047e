/*
 * Opens PageActivity with a fixed title and the service_intro API URL as extras, and slides the
 * new page in from the left.
 */
package com.calvovo.activity;

import android.content.Intent;
import android.view.View;

import com.calvovo.R;
import com.calvovo.util.AppUtil;

class ServiceAgreementClickListener implements View.OnClickListener
{
    final LoginActivity activity;

    ServiceAgreementClickListener( LoginActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void onClick( View v ) {
        Intent intent = new Intent( activity.activity, PageActivity.class );
        intent.putExtra( "title", "服务协议" );
        intent.putExtra( "url", AppUtil.buildApiUrl( activity.activity, "service_intro" ) );
        activity.startActivity( intent );
        // The transition is set right after startActivity so that it applies to this page change.
        activity.overridePendingTransition( R.anim.page_move_in_left, R.anim.page_move_out_left );
    }
}
