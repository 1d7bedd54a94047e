package com.calvovo.activity;

import android.view.View;

class ResourceItemClickListener implements com.a.a.a.a.d.c {
    final ResourceFragment fragment;

    ResourceItemClickListener(final ResourceFragment resourceFragment) {
        super();
        this.fragment = resourceFragment;
    }

    @Override
    public void a(final com.a.a.a.a.d parent, final View view, final int position, final long id) {
        try {
            // Positions are shifted down by one: position 3 selects index 2, and position 0
            // gives -1. Any exception is printed and ignored.
            this.fragment.selectIndex(position - 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
