/*
 * Calls the fragment's toggleMenu on any click, ignoring the view; PanelCloseClickListener makes
 * the same call, so both act alike.
 */
package com.calvovo.activity;

import android.view.View;

class PanelOpenClickListener implements
        View.OnClickListener {
    final ResourceFragment fragment;

    PanelOpenClickListener(final ResourceFragment resourceFragment) {
        super();
        this.fragment = resourceFragment;
    }

    @Override
    public void onClick(final View view) {
        this.fragment.toggleMenu();
    }
}
