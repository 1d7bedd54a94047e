// Stand-in for the PLA (PinterestLikeAdapterView) library's PLA_AbsListView, under the obfuscated
// name the app uses, with PLA's scroll listener a.d, on the framework's own list.
package com.a.a.a.a;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

public class a extends com.a.a.a.a.d {

    // PLA's OnScrollListener: onScrollStateChanged(view, state) and
    // onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount).
    public interface d {
        void a(a view, int scrollState);

        void a(a view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    public a(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(final d listener) {
        AbsListView.OnScrollListener l = listener == null ? null : new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listener.a(a.this, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                listener.a(a.this, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        };
        setOnScrollListener(l);
    }
}
