/*
 * Image loader callback for HomeFragment's list adapter. It puts a loaded avatar, scaled and
 * masked with AppUtil.applyIconMask, on the list row tagged with the avatar's path.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.calvovo.util.AppUtil;
import com.calvovo.util.ImageLoader;

class HomeAvatarCallback implements ImageLoader.ImageCallback
{
    final HomeFragment.HomeAdapter owner;

    HomeAvatarCallback( HomeFragment.HomeAdapter owner ) {
        this.owner = owner;
    }

    @Override
    public void onImageLoaded( Bitmap bitmap, String path ) {
        // The view is found by its path tag; if no view carries that tag now, the image is
        // dropped.
        ImageView img = (ImageView)owner.fragment.listView.findViewWithTag( path );
        if( img != null && bitmap != null ) {
            // 加蒙板
            Bitmap resizedBitmap = Bitmap.createScaledBitmap( bitmap, 100, bitmap.getHeight() * 100 / bitmap.getWidth(), true );
            img.setImageBitmap( AppUtil.applyIconMask( owner.fragment.activity, resizedBitmap ) );
        }
    }
}
