/*
 * Lets the parent measure the view first, then replaces only the height so the view keeps the
 * picture's proportions at whatever width it was given. Until both image dimensions are set above
 * zero, the normal measured size is kept. Each setter requests a new layout so the change takes
 * effect on the next measure.
 */
package com.calvovo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

// An image view as wide as its cell and as high as the picture's ratio (image width and height)
// makes it.
public class ScaleImageView extends ImageView {
    private int imageWidth;
    private int imageHeight;

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setImageWidth(int width) {
        imageWidth = width;
        requestLayout();
    }

    public void setImageHeight(int height) {
        imageHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (imageWidth > 0 && imageHeight > 0) {
            int width = getMeasuredWidth();
            // Integer arithmetic rounds down: a width of 720 with a 600 by 400 picture gives 720 *
            // 400 / 600 = 480.
            setMeasuredDimension(width, width * imageHeight / imageWidth);
        }
    }
}
