/*
 * Calls the fragment's toggleMenu on any click, ignoring the clicked view; PanelOpenClickListener
 * makes the same call.
 */
package com.calvovo.activity;

import android.view.View;

class PanelCloseClickListener implements
        View.OnClickListener {
    final ResourceFragment fragment;

    PanelCloseClickListener(final ResourceFragment resourceFragment) {
        super();
        this.fragment = resourceFragment;
    }

    @Override
    public void onClick(final View view) {
        this.fragment.toggleMenu();
    }
}
