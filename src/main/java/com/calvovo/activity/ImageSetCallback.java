/*
 * Shows a loaded album bitmap in both the preview and cover views of the holder's activity.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;

import com.calvovo.util.ImageLoader;

class ImageSetCallback implements ImageLoader.ImageCallback
{
    final AlbumDetailHandler holder;

    ImageSetCallback(AlbumDetailHandler holder)
    {
        this.holder = holder;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String imageUrl)
    {
        // A null bitmap changes nothing, so imageLoaded keeps its previous value.
        if (bitmap != null)
        {
            holder.activity.imageLoaded = true;
            holder.activity.previewImageView.setImageBitmap(bitmap);

            holder.activity.coverImageView.setImageBitmap(bitmap);
        }
    }
}
