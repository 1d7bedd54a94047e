// Stand-in for the PLA (PinterestLikeAdapterView) library's adapter view, under the obfuscated name
// the app uses (PLA_AdapterView): here a one-column list on the framework's own ListView, with
// PLA's item-click listener d.c beside the framework's one.
package com.a.a.a.a;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class d extends ListView {

    // PLA's OnItemClickListener: onItemClick(parent, view, position, id).
    public interface c {
        void a(d parent, View view, int position, long id);
    }

    public d(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(final c listener) {
        AdapterView.OnItemClickListener l = listener == null ? null : new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.a(d.this, view, position, id);
            }
        };
        setOnItemClickListener(l);
    }
}
