/*
 * setItems rebuilds the page views and the dot row together from the same rows, so page i and dot
 * i always match, then installs a fresh adapter over the page list. The page-change listener
 * repaints the dots whenever a page is selected, whether by a swipe or by the timer. start and
 * stop control a runnable that posts itself again; start first removes any pending copy, so
 * calling it twice still leaves only one timer.
 */
package com.calvovo.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calvovo.R;
import com.calvovo.util.ImageFetcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// Banners turning every 4 s, with a dot per banner; a banner row shows the picture at "img".
public class SlideShowView extends FrameLayout {
    private static final long INTERVAL = 4000;
    private final ViewPager viewPager;
    private final LinearLayout dotLayout;
    private final ImageFetcher imageFetcher;
    private final List<View> pages = new ArrayList<View>();
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (pages.size() > 1) {
                // Advances one page and wraps from the last page back to the first: with 3 pages,
                // item 2 goes to (2 + 1) % 3 = 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pages.size());
            }
            // With one page or none, the runnable only reschedules itself, so the timer keeps
            // running until stop is called.
            postDelayed(this, INTERVAL);
        }
    };

    public SlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_slideshow, this);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
        imageFetcher = new ImageFetcher(context, getResources().getDisplayMetrics().widthPixels);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < dotLayout.getChildCount(); i++) {
                    ((ImageView) dotLayout.getChildAt(i)).setImageResource(i == position ? R.drawable.dot_focus : R.drawable.dot_blur);
                }
            }
        });
    }

    public void setItems(ArrayList items) {
        pages.clear();
        dotLayout.removeAllViews();
        for (Object item : items) {
            // Every item must be a Map, or the cast throws ClassCastException. row.get("img") is
            // passed to the fetcher as it is.
            Map row = (Map) item;
            ImageView page = new ImageView(getContext());
            page.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageFetcher.loadImage(row.get("img"), page);
            pages.add(page);
            ImageView dot = new ImageView(getContext());
            dot.setPadding(4, 0, 4, 0);
            // The first dot is drawn focused to match page 0, which is the page a new adapter
            // shows first.
            dot.setImageResource(pages.size() == 1 ? R.drawable.dot_focus : R.drawable.dot_blur);
            dotLayout.addView(dot);
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page view is its own key, so the pager matches pages by identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page view is created once in setItems and reused here. The pager adds it
                // when needed and destroyItem detaches it.
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void start() {
        removeCallbacks(turn);
        postDelayed(turn, INTERVAL);
    }

    public void stop() {
        removeCallbacks(turn);
    }
}
