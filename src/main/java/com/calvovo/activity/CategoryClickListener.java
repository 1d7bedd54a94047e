package com.calvovo.activity;

import android.view.View;

class CategoryClickListener implements View.OnClickListener
{
    final HairStyleActivity activity;
    private final int position;

    CategoryClickListener( HairStyleActivity activity, int position ) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick( View v ) {
        activity.selectedTab = position;
        activity.emptyText = activity.categories.get( position ).get( "name" );
        activity.buildNavBar();
        activity.reload();
    }
}
