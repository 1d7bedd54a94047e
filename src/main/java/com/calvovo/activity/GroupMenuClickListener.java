/*
 * Click listener for one group entry in ResourceFragment's menu. It makes that group current,
 * shows its name on the menu button, toggles the menu and then fetches categories for it.
 */
package com.calvovo.activity;

import android.view.View;

class GroupMenuClickListener implements
        View.OnClickListener {

    final ResourceFragment fragment;
    private final String category;

    GroupMenuClickListener(final ResourceFragment resourceFragment,
                           final String category2) {
        super();
        this.fragment = resourceFragment;
        this.category = category2;
    }

    @Override
    public void onClick(final View view) {
        // The group is stored before fetchCategories because ResourceCatThread sends
        // currentGroupName as cat.
        this.fragment.currentGroupName = this.category;
        this.fragment.menuButton.setText(this.fragment.currentGroupName);
        this.fragment.toggleMenu();
        this.fragment.fetchCategories();
    }
}
