/*
 * Resets the resource view on click: it reloads resources, shows the category list, hides the
 * filter button, and shows either the menu button or the group name as the title.
 */
package com.calvovo.activity;

import android.view.View;

class FilterResetClickListener implements
        View.OnClickListener {

    final ResourceFragment fragment;

    FilterResetClickListener(final ResourceFragment resourceFragment) {
        super();
        this.fragment = resourceFragment;
    }

    @Override
    public void onClick(final View view) {
        this.fragment.reloadResources();
        this.fragment.categoryListView.setVisibility(View.VISIBLE);
        this.fragment.filterButton.setVisibility(View.GONE);
        // In CategoryHandler, menuTitles is assigned only from a cat array of two or more entries.
        if (this.fragment.menuTitles != null && this.fragment.menuTitles.length() > 0) {
            this.fragment.menuButton.setVisibility(View.VISIBLE);
            this.fragment.titleTextView.setVisibility(View.GONE);
        } else {
            this.fragment.titleTextView.setText(this.fragment.currentGroupName);
        }
    }
}
