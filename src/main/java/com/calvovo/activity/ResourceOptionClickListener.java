/*
 * Calls the fragment's refreshAndHideTop on any click; the clicked view is not used, so any view
 * can share this listener.
 */
package com.calvovo.activity;

import android.view.View;

class ResourceOptionClickListener implements
        View.OnClickListener {
    final ResourceFragment fragment;

    ResourceOptionClickListener(final ResourceFragment resourceFragment) {
        super();
        this.fragment = resourceFragment;
    }

    @Override
    public void onClick(final View view) {
        this.fragment.refreshAndHideTop();
    }
}
