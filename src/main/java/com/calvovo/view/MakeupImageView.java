/*
 * Shows a bitmap stretched with FIT_XY to fill the view exactly, so the layer always takes the
 * size the layout gives it, whatever the bitmap's own aspect ratio.
 */
package com.calvovo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The makeup layer, laid over the face icon at the icon's size.
 */
public class MakeupImageView extends ImageView {
    public MakeupImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
    }

    public void setBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }
}
