/*
 * Places a ListView under a refresh bar whose layout height is the pull distance.
 * dispatchTouchEvent takes downward drags while the list is at its top and grows the bar by half
 * the finger's travel. On release it starts a refresh if the bar passed its full 50 dp height and
 * otherwise collapses the bar. The listener's callbacks only start the work. The owner must then
 * call onRefreshComplete or onLoadMoreComplete to clear the busy flags; until it does, further
 * pulls and loads are blocked.
 */
package com.calvovo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvovo.R;

/**
 * A list (listView) under a refresh bar: pulled down at its top it refreshes; its footer loads
 * more when tapped, or by itself once scrolled into view when auto load-more is on.
 */
public class PullDownListView extends LinearLayout {

    public interface PullDownListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public ListView listView;
    private PullDownListViewListener listener;
    private final View refreshBar;
    private final TextView refreshHint;
    private final View refreshProgress;
    private final View footerContent;
    private final TextView footerHint;
    private final View footerProgress;
    private final int barHeight;
    private boolean more;
    private boolean autoLoadMore;
    private boolean refreshEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private float lastY;

    public PullDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        refreshBar = inflater.inflate(R.layout.pulldown_refresh_bar, this, false);
        refreshHint = (TextView) refreshBar.findViewById(R.id.ref);
        refreshProgress = refreshBar.findViewById(R.id.refbar);
        // 50 dp in pixels: this is both the open height of the refresh bar and the height a pull
        // must pass to trigger a refresh.
        barHeight = (int) (50 * getResources().getDisplayMetrics().density);
        // The bar starts at height 0, so it stays hidden until a pull or startRefresh gives it
        // height.
        addView(refreshBar, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        listView = new ListView(context) {
            // Also called after each layout, so a footer shown without scrolling loads too.
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                // getCount includes the header and footer rows, so this fires when the footer row
                // is the last visible row. The posted call runs after the current scroll or layout
                // pass, and startLoadMore's loadingMore check drops any repeats while a load is
                // running.
                if (autoLoadMore && getLastVisiblePosition() == getCount() - 1) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            startLoadMore();
                        }
                    });
                }
            }
        };
        // An empty header row: the callers count rows from position 1 (position - 1 = their index).
        listView.addHeaderView(new View(context), null, false);
        // The footer content sits inside a FrameLayout, so hiding the content with GONE collapses
        // it while the footer row itself stays in the list.
        FrameLayout footer = new FrameLayout(context);
        footerContent = inflater.inflate(R.layout.pulldown_foot, footer, false);
        footerHint = (TextView) footerContent.findViewById(R.id.ref);
        footerProgress = footerContent.findViewById(R.id.refbar);
        footer.addView(footerContent);
        footerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        listView.addFooterView(footer, null, false);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The footer starts hidden and stays that way until the caller reports that more items
        // exist.
        setMore(false);
    }

    public void setRefreshListioner(PullDownListViewListener listener) {
        this.listener = listener;
    }

    public void setMore(boolean more) {
        this.more = more;
        footerContent.setVisibility(more ? VISIBLE : GONE);
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    // Refreshes as a pull would; showBar keeps the refresh bar open until onRefreshComplete.
    public void startRefresh(boolean showBar) {
        refreshing = true;
        setBarHeight(showBar ? barHeight : 0);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void onRefreshComplete() {
        refreshing = false;
        setBarHeight(0);
    }

    public void onLoadMoreComplete() {
        loadingMore = false;
        footerProgress.setVisibility(GONE);
        footerHint.setText(R.string.seen_more);
    }

    private void startLoadMore() {
        // A tap or scroll does nothing unless more items exist, no load is already running and a
        // listener is set.
        if (more && !loadingMore && listener != null) {
            loadingMore = true;
            footerProgress.setVisibility(VISIBLE);
            footerHint.setText(R.string.drop_dowm);
            listener.onLoadMore();
        }
    }

    private void setBarHeight(int height) {
        LayoutParams params = (LayoutParams) refreshBar.getLayoutParams();
        params.height = height;
        refreshBar.setLayoutParams(params);
        refreshProgress.setVisibility(refreshing ? VISIBLE : GONE);
        // While refreshing, the hint shows the refreshing text. Otherwise a bar pulled past
        // barHeight, for example 60 dp against 50 dp, shows the release prompt, and a shorter one
        // shows the pull prompt.
        refreshHint.setText(refreshing ? R.string.refreshing
                : height > barHeight ? R.string.release_to_refresh : R.string.pull_to_refresh);
    }

    private boolean atTop() {
        // The list counts as at its top when the empty header row is the first visible row and its
        // top hasn't scrolled above the list's edge; an empty list also counts.
        return listView.getFirstVisiblePosition() == 0
                && (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The height is read before the switch, so both the move and the release cases act on the
        // bar as it stood before this event.
        int height = refreshBar.getLayoutParams().height;
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            float deltaY = ev.getRawY() - lastY;
            lastY = ev.getRawY();
            // Half the finger's travel goes to the bar, so a 40 px drag adds 20 px. Dragging back
            // up shrinks an open bar down to zero, and once it is zero, upward drags pass through
            // to scroll the list. Returning true keeps the list from scrolling as well during the
            // pull.
            if (refreshEnabled && !refreshing && atTop() && (height > 0 || deltaY > 0)) {
                setBarHeight(Math.max(0, (int) (height + deltaY / 2)));
                return true;
            }
            break;
        default:
            // Any action other than down or move ends the pull. A bar beyond barHeight refreshes
            // and is held open; a shorter one snaps shut. The event still goes on to the children
            // below.
            if (!refreshing && height > barHeight) {
                startRefresh(true);
            } else if (!refreshing && height > 0) {
                setBarHeight(0);
            }
            break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
