/*
 * Click handler for the navigation of SpecialActivity. A tap writes this listener's index into the
 * shared navIndex field and reloads the items.
 */
package com.calvovo.activity;

import android.view.View;

/**
 * One instance per navigation entry, each holding its own index.
 */
class SpecialTabClickListener implements View.OnClickListener {

    final SpecialActivity activity;
    private final int index;

    SpecialTabClickListener(SpecialActivity activity, int i) {
        this.activity = activity;
        // The index is fixed at construction. Tapping the entry that is already selected still
        // refreshes.
        this.index = i;
    }

    @Override
    public void onClick(View v) {
        // navIndex must be updated before refreshItems so the refresh uses the selected entry.
        this.activity.navIndex = this.index;
        this.activity.refreshItems();
    }
}
