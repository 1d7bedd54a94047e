/*
 * Calls reloadResources on click, the same first step as FilterResetClickListener but without its
 * visibility changes.
 */
package com.calvovo.activity;

import android.view.View;

class ResourceRetryListener implements
        View.OnClickListener {
    final ResourceFragment fragment;

    ResourceRetryListener(final ResourceFragment resourceFragment) {
        super();
        this.fragment = resourceFragment;
    }

    @Override
    public void onClick(final View view) {
        this.fragment.reloadResources();
    }
}
