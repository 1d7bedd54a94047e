/*
 * Puts a loaded image into whichever ImageView in the list is still tagged with its path. The
 * image is scaled to 300 pixels wide with the height kept in proportion, so 600x400 becomes
 * 300x200. If no view holds the tag or the bitmap is null, the image is dropped.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.calvovo.util.ImageLoader;

class HomeImageCallback implements ImageLoader.ImageCallback
{
    final HomeFragment.HomeAdapter owner;

    HomeImageCallback( HomeFragment.HomeAdapter owner ) {
        this.owner = owner;
    }

    @Override
    public void onImageLoaded( Bitmap bitmap, String path ) {
        ImageView img = (ImageView)owner.fragment.listView.findViewWithTag( path );
        if( img != null && bitmap != null ) {
            Bitmap resizedBitmap = Bitmap.createScaledBitmap( bitmap, 300, bitmap.getHeight() * 300 / bitmap.getWidth(), true );
            img.setImageBitmap( resizedBitmap );
        }
    }
}
