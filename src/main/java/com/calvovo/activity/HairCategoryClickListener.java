/*
 * Click listener for one category tab in HairStyleActivity. It records the tab position, takes
 * that category's name from categories, rebuilds the nav bar and reloads.
 */
package com.calvovo.activity;

import android.view.View;

class HairCategoryClickListener implements View.OnClickListener
{
    final HairStyleActivity activity;
    private final int position;

    HairCategoryClickListener( HairStyleActivity activity, int position ) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick( View v ) {
        activity.selectedTab = position;
        // position must be a valid index into categories, or get throws.
        activity.categoryName = activity.categories.get( position ).get( "name" );
        activity.buildNavBar();
        activity.reload();
    }
}
