/*
 * The header row holds a container whose layout height is the pull distance. onTouchEvent grows it
 * while the list is at its first row, then on release either starts a refresh with the header held
 * at its 60 dp height or collapses it. An upward drag while the last row is visible builds up
 * footerPull, and a release past that same 60 dp starts a load, as does a tap on the footer.
 * refreshing and loadingMore stay set until the owner calls stopRefresh and stopLoadMore. Every
 * event is then passed to the superclass, so normal scrolling continues.
 */
package com.calvovo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvovo.R;

/**
 * A list that refreshes when pulled down past its header and loads more when its footer is
 * tapped or pulled up. The header is row 0, so the first item is at position 1 (one more per
 * addHeader).
 */
public class XListView extends com.a.a.a.a.a {

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Finger travel is divided by this rate, so a 90 px drag moves the header 50 px.
     */
    private static final float PULL_RATE = 1.8f;

    private XListViewListener listener;
    private final LinearLayout headerContainer;
    private final ImageView headerArrow;
    private final View headerProgress;
    private final TextView headerHint;
    private final TextView headerTime;
    private final View footerContent;
    private final View footerProgress;
    private final TextView footerHint;
    private final int headerHeight;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * -1 means no drag is in progress, so a move without a preceding down counts as zero travel
     * instead of a jump from a stale position.
     */
    private float lastY = -1;
    private float footerPull;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        headerContainer = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
        headerArrow = (ImageView) headerContainer.findViewById(R.id.xlistview_header_arrow);
        headerProgress = headerContainer.findViewById(R.id.xlistview_header_progressbar);
        headerHint = (TextView) headerContainer.findViewById(R.id.xlistview_header_hint_textview);
        headerTime = (TextView) headerContainer.findViewById(R.id.xlistview_header_time);
        // 60 dp in pixels: this is the header's open height while refreshing and also the pull
        // needed to trigger a refresh or a footer load.
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        // The container's height is the visible part of the header; the outer layout wraps it.
        LinearLayout header = new LinearLayout(context);
        header.addView(headerContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);

        View footer = inflater.inflate(R.layout.xlistview_footer, null);
        footerContent = footer.findViewById(R.id.xlistview_footer_content);
        footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
        footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
        footerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
        // The footer stays hidden and pull loading stays off until the owner enables them.
        setPullLoadEnable(false);
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        setFooterVisibility(enable ? VISIBLE : GONE);
    }

    public void setFooterVisibility(int visibility) {
        footerContent.setVisibility(visibility);
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    public void addHeader(View view) {
        addHeaderView(view);
    }

    public void stopRefresh() {
        // The guard means a stop without a matching refresh leaves the header alone, including one
        // the user is pulling at that moment.
        if (refreshing) {
            refreshing = false;
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            footerProgress.setVisibility(INVISIBLE);
            footerHint.setVisibility(VISIBLE);
            footerHint.setText(R.string.xlistview_footer_hint_normal);
        }
    }

    private int getHeaderHeight() {
        return headerContainer.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
        params.height = height;
        headerContainer.setLayoutParams(params);
        headerArrow.setVisibility(refreshing ? INVISIBLE : VISIBLE);
        headerProgress.setVisibility(refreshing ? VISIBLE : INVISIBLE);
        // The arrow flips to 180 degrees once the pull passes the header height, and at the same
        // point the hint switches to its ready text.
        headerArrow.setRotation(height > headerHeight ? 180 : 0);
        headerHint.setText(refreshing ? R.string.xlistview_header_hint_loading
                : height > headerHeight ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
    }

    private void startLoadMore() {
        // A load starts only when pull loading is on, the footer is visible, no load is already
        // running and a listener is set; stopLoadMore makes the next load possible.
        if (pullLoadEnable && footerContent.getVisibility() == VISIBLE && !loadingMore && listener != null) {
            loadingMore = true;
            footerProgress.setVisibility(VISIBLE);
            footerHint.setVisibility(INVISIBLE);
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = ev.getRawY();
            footerPull = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            float deltaY = lastY == -1 ? 0 : ev.getRawY() - lastY;
            lastY = ev.getRawY();
            // Position 0 is the header row. setSelection(0) keeps the list pinned to its top while
            // the header grows, so the extra height shows as a pull rather than as a scroll.
            if (!refreshing && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
                setHeaderHeight(Math.max(0, (int) (getHeaderHeight() + deltaY / PULL_RATE)));
                setSelection(0);
            } else if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0 && !loadingMore) {
                // Upward moves have a negative delta, so footerPull grows: with PULL_RATE 1.8, a
                // 216 px upward drag adds 120 px, which is past 60 dp (90 px) on a density 1.5
                // screen.
                footerPull -= deltaY / PULL_RATE;
                footerHint.setText(footerPull > headerHeight ? R.string.xlistview_footer_hint_ready
                        : R.string.xlistview_footer_hint_normal);
            }
            break;
        default:
            lastY = -1;
            // A release past the full header height with a listener set starts a refresh. A
            // shorter pull, or one with no listener, collapses the header.
            if (!refreshing && getHeaderHeight() > headerHeight && listener != null) {
                refreshing = true;
                setHeaderHeight(headerHeight);
                listener.onRefresh();
            } else if (!refreshing) {
                setHeaderHeight(0);
            }
            if (footerPull > headerHeight) {
                startLoadMore();
            }
            // Clears the ready hint that a footer pull may have left, unless a load is now running
            // and showing its own state.
            if (!loadingMore) {
                footerHint.setText(R.string.xlistview_footer_hint_normal);
            }
            footerPull = 0;
            break;
        }
        return super.onTouchEvent(ev);
    }
}
