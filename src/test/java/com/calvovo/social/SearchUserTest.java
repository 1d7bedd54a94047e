/*
 * Searches users by nickname on SearchUserActivity and opens a found user's space, and holds the
 * list helpers that the chat and follow tests share. Each screen's PullDownListView exposes its
 * inner ListView, whose wrapped adapter holds map rows. loadMores wraps the screen's refresh
 * listener to count page requests, and assertLoadMoreEnds checks that paging has stopped. together
 * runs many server calls at once to build large data sets. Native graphics mode makes decoded
 * avatars report real bitmap sizes.
 */
package com.calvovo.social;

import static com.calvovo.social.SocialApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calvovo.AppTestRunner;
import com.calvovo.R;
import com.calvovo.activity.SearchUserActivity;
import com.calvovo.activity.SpaceActivity;
import com.calvovo.view.PullDownListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** C1: finding another user by nickname, with their avatar, and opening their space. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchUserTest {
    @Before
    public void setUp() {
        initStorage();
    }

    static ListView list(android.app.Activity activity) {
        // listView is the inner list of PullDownListView, the one holding the headers, the footer
        // and the rows.
        return ((PullDownListView) activity.findViewById(R.id.pullDownList)).listView;
    }

    static ListAdapter rows(ListView list) {
        // Unwrapping leaves out header and footer positions, so getCount is the number of data
        // rows only.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    // counts the list's load-more calls, handing each on to the screen
    static AtomicInteger loadMores(Activity screen) {
        // The cast needs the screen itself to be the listener. The replacement listener forwards
        // both calls, so the screen behaves as before and only onLoadMore calls are counted.
        final PullDownListView.PullDownListViewListener to = (PullDownListView.PullDownListViewListener) screen;
        final AtomicInteger n = new AtomicInteger();
        ((PullDownListView) screen.findViewById(R.id.pullDownList)).setRefreshListioner(new PullDownListView.PullDownListViewListener() {
            public void onRefresh() {
                to.onRefresh();
            }

            public void onLoadMore() {
                n.incrementAndGet();
                to.onLoadMore();
            }
        });
        return n;
    }

    // after the last page the list asks for no more: the count stays put over a few seconds
    static void assertLoadMoreEnds(AtomicInteger loadMores) throws Exception {
        // Two windows of about 3 s each, idling in 100 ms steps with 20 ms sleeps. If the count
        // read after the second window differs from the first, the list was still asking for
        // pages.
        int[] counts = new int[2];
        for (int i = 0; i < 2; i++) {
            for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                idle(100);
            }
            counts[i] = loadMores.get();
        }
        assertEquals(counts[0], counts[1]);
    }

    /**
     * Like Runnable, but it gets its index and may throw, so server calls with checked exceptions
     * fit in a lambda.
     */
    interface Step {
        void run(int i) throws Exception;
    }

    // runs step 0 to n - 1 as that many users at once, on 8 threads (a request alone takes ~40 ms)
    static void together(int n, final Step step) throws Exception {
        // Eight threads run the n steps, so 501 registrations proceed eight at a time.
        ExecutorService pool = Executors.newFixedThreadPool(8);
        List<Future<Object>> steps = new ArrayList<Future<Object>>();
        for (int i = 0; i < n; i++) {
            final int k = i;
            steps.add(pool.submit(() -> {
                step.run(k);
                return null;
            }));
        }
        // get() in submit order waits for every step and rethrows the first failure as an
        // ExecutionException, which fails the test.
        for (Future<Object> f : steps) {
            f.get();
        }
        pool.shutdown();
    }

    @Test
    public void findAUserByNicknameAndOpenTheirSpace() throws Exception {
        // The tag keeps this run's nicknames apart from users left by other runs.
        String tag = unique("");
        String uid = register(unique("sa"), "寻找" + tag, "pw", true).getString("uid");
        register(unique("sb"), "搜索者" + tag, "pw");
        final SearchUserActivity search = start(SearchUserActivity.class);
        final ListView list = list(search);
        AtomicInteger loadMores = loadMores(search);
        waitFor(() -> rows(list).getCount() >= 2); // the first load: an empty keyword lists everyone

        type(search, R.id.keyword, "寻找" + tag);
        // Clicking the keyword field shows the search panel.
        click(search, R.id.keyword);
        assertTrue(search.findViewById(R.id.searchSubView).isShown());
        click(search, R.id.searchBtn);
        // The wait also requires a laid-out child so that the row's icon view can be read.
        waitFor(() -> rows(list).getCount() == 1 && list.getChildCount() > list.getHeaderViewsCount());
        assertEquals("寻找" + tag, ((Map<?, ?>) rows(list).getItem(0)).get("nickname"));
        assertLoadMoreEnds(loadMores);
        final ImageView icon = (ImageView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.icon);
        // Waits until the avatar is a decoded bitmap that is 100 pixels wide.
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 100);
        // Item positions include the headers, so the first data row sits at getHeaderViewsCount().
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent space = shadowOf(search).getNextStartedActivity();
        assertEquals(SpaceActivity.class.getName(), space.getComponent().getClassName());
        assertEquals(uid, space.getStringExtra("uid"));
        assertEquals("寻找" + tag, space.getStringExtra("nickname"));

        // A keyword that matches nobody empties the list and shows the none tip.
        type(search, R.id.keyword, "无此人" + tag);
        click(search, R.id.searchBtn);
        waitFor(() -> search.findViewById(R.id.noneTip).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(list).getCount());
    }

    @Test
    public void aSearchMatchingMoreThanFiveHundredUsersListsThemAll() throws Exception {
        final String tag = unique("多");
        // Every nickname is tag plus i, so one search for the tag matches all 501 users.
        together(501, i -> api("register", "user_name", tag + "u" + i, "nickname", tag + i, "password", "pw", "confirm_password", "pw"));
        final SearchUserActivity search = start(SearchUserActivity.class);
        final ListView list = list(search);
        waitFor(() -> rows(list).getCount() >= 2);
        type(search, R.id.keyword, tag);
        click(search, R.id.searchBtn);
        // scrolled to the footer each time, the list loads its next page by itself
        waitFor(() -> {
            list.setSelection(list.getCount() - 1);
            return rows(list).getCount() == 501;
        });
    }
}
