/*
 * Opens topic 1 with a title, waits for its three looks, checks the title bar, switches to the
 * second tab, which holds two looks, and clicks the second of them, expecting a dress-up start
 * whose first showItem entry has item id 108. count() is also used by RetouchTest.
 */
package com.calvovo.albums;

import static com.calvovo.albums.AlbumsApp.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calvovo.AppTestRunner;
import com.calvovo.R;
import com.calvovo.activity.DressupActivity;
import com.calvovo.activity.SpecialActivity;
import com.calvovo.view.PullDownListView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class SpecialTest {
    // D7: a topic page lists its looks by tab; a look opens in the dress-up screen
    @Test
    public void topicPageListsItsLooksByTab() throws Exception {
        Intent intent = new Intent(app(), SpecialActivity.class).putExtra("special_id", "1").putExtra("title", "夏日女神季");
        final SpecialActivity special = start(SpecialActivity.class, intent);
        final ListView list = ((PullDownListView) special.findViewById(R.id.pullDownList)).listView;
        waitFor(() -> count(list) == 3);
        assertEquals("夏日女神季", ((TextView) special.findViewById(R.id.titleTv)).getText().toString());
        tab(special, 1);
        assertEquals(2, count(list));
        // Headers come first in the adapter, so the second look on the tab is at header count + 1:
        // with one header, position 2.
        int position = list.getHeaderViewsCount() + 1;
        // The row view is built from the adapter rather than taken from the list's children.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent dressup = shadowOf(special).getNextStartedActivity();
        assertEquals(DressupActivity.class.getName(), dressup.getComponent().getClassName());
        assertEquals("108", ((Map) ((List) dressup.getSerializableExtra("showItem")).get(0)).get("item_id"));
    }

    /**
     * Adapter count minus header and footer rows: three looks with one pull header and one footer
     * give 5 − 1 − 1 = 3. There is no null-adapter check, so call it only once the adapter is set.
     */
    static int count(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
