/*
 * Loads the "big" image of the photo at currentIndex in the activity's photo list.
 */
package com.calvovo.activity;

import java.util.Map;

class ViewPsLoadRunnable implements Runnable {

    final ViewPsActivity activity;

    ViewPsLoadRunnable(ViewPsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The entry at currentIndex must be a Map, and a missing "big" key passes null to
        // loadPhoto.
        activity.loadPhoto((String) ((Map) activity.photos.get(activity.currentIndex)).get("big"));
    }
}
