/*
 * Walks the resource tab, index 1 of MainActivity, with the server's catalogue. A category of the
 * first group must list what resource_list returns for it, record itself in the rescat preference,
 * and let an item start DressupActivity with that item in its showItem extra. Going back to the
 * categories must put the recent block first. The drop menu's second group must list its own
 * categories, and a recent entry used under the first group must then list under the second.
 * position finds rows by their menu text, since the recent block shifts the order.
 */
package com.calvovo.main;

import static com.calvovo.main.MainApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calvovo.AppTestRunner;
import com.calvovo.R;
import com.calvovo.activity.DressupActivity;
import com.calvovo.activity.MainActivity;
import com.calvovo.util.AppUtil;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

/** A3: resource categories by group, a category's list, the recent block, an item into dress-up. */
@RunWith(AppTestRunner.class)
public class ResourceTest {
    @Test
    public void categoryListsItsResourcesAndAnItemOpensDressup() throws Exception {
        MainActivity main = openMain();
        final View res = tab(main, 1);
        final ListView cats = (ListView) res.findViewById(R.id.catListView);
        // The categories load from the server, so the test waits for rows before reading the group
        // name on the menu button.
        waitFor(() -> rows(cats) > 0);
        assertEquals("选女神", ((Button) res.findViewById(R.id.menuBtn)).getText().toString());
        int row = position(cats, "古风");
        // The row is found by its text, not at a fixed index, since the recent block can move it.
        cats.performItemClick(cats.getChildAt(row), row, 0);
        final ListView list = (ListView) res.findViewById(R.id.list);
        waitFor(() -> rows(list) > 0);
        assertEquals("选女神-古风", ((TextView) res.findViewById(R.id.titleTv)).getText().toString());
        // The list must hold exactly as many rows as the server returns for page 1 of the
        // group-qualified category.
        assertEquals(api("resource_list", "uid", "", "page", "1", "cat", "选女神-古风").getJSONArray("data").length(), rows(list));
        // rescat keeps recently used category names wrapped in commas, here only the one just
        // picked.
        assertEquals(",古风,", AppUtil.getPreference(app(), "rescat"));
        assertEquals(View.GONE, cats.getVisibility());

        // Row 1 is the item whose first showItem entry must carry item_id 104.
        list.performItemClick(list.getChildAt(1), 1, 0);
        // The start happens asynchronously, so the test polls the application's start queue until
        // something is there.
        waitFor(() -> org.robolectric.Shadows.shadowOf(app()).peekNextStartedActivity() != null);
        Intent dressup = nextStarted();
        assertEquals(DressupActivity.class.getName(), dressup.getComponent().getClassName());
        assertEquals("104", ((Map<?, ?>) ((List<?>) dressup.getSerializableExtra("showItem")).get(0)).get("item_id"));

        // back to the categories: the recent block leads; the drop menu's other group lists its own
        assertTrue(res.findViewById(R.id.filterBtn).performClick());
        waitFor(() -> cats.getVisibility() == View.VISIBLE && rows(cats) > 0 && position(cats, "最近使用") == 0);
        assertTrue(res.findViewById(R.id.menuBtn).performClick());
        ViewGroup menu = (ViewGroup) ((ViewGroup) res.findViewById(R.id.menuList)).getChildAt(0);
        // The menu offers two groups, and the second is picked through its inner btn view.
        assertEquals(2, menu.getChildCount());
        assertTrue(menu.getChildAt(1).findViewById(R.id.btn).performClick());
        waitFor(() -> position(cats, "婚纱") >= 0);
        row = position(cats, "婚纱");
        cats.performItemClick(cats.getChildAt(row), row, 0);
        waitFor(() -> rows(list) > 0);
        assertEquals("选造型-婚纱", ((TextView) res.findViewById(R.id.titleTv)).getText().toString());
        // The second group's 婚纱 category has one item on the server.
        assertEquals(1, rows(list));

        // back to the categories (the button reloads the list it leaves; its answer comes first),
        // the recent block's 古风, of the other group, lists its own items
        assertTrue(res.findViewById(R.id.filterBtn).performClick());
        waitFor(() -> rows(list) == 1);
        // The title 选造型-古风 shows that the recent entry is qualified with the group now chosen, not
        // the one it was used under, giving that group's two rows.
        row = position(cats, "古风");
        cats.performItemClick(cats.getChildAt(row), row, 0);
        waitFor(() -> rows(list) > 0);
        assertEquals("选造型-古风", ((TextView) res.findViewById(R.id.titleTv)).getText().toString());
        assertEquals(2, rows(list));
    }

    // the list position of the category row titled text, or -1
    static int position(ListView cats, String text) {
        // Reads the adapter, not the child views, so rows scrolled out of sight are found too;
        // each item is a map whose menu key holds the row's text.
        for (int i = 0; i < cats.getAdapter().getCount(); i++) {
            if (text.equals(((Map<?, ?>) cats.getAdapter().getItem(i)).get("menu"))) {
                return i;
            }
        }
        return -1;
    }
}
