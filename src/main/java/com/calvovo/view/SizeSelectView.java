/*
 * setSelect marks only the child at the index as selected and shows it at full opacity, while the
 * rest are unselected at 0.4 alpha. An index outside the range of children leaves every one of
 * them dimmed.
 */
package com.calvovo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row of size choices (its children); the selected one is shown in full, the others dimmed.
 */
public class SizeSelectView extends LinearLayout {
    public SizeSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelect(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
            getChildAt(i).setAlpha(i == index ? 1f : 0.4f);
        }
    }
}
