package com.calvovo.albums;

import static com.calvovo.albums.AlbumsApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.calvovo.AppTestRunner;
import com.calvovo.R;
import com.calvovo.activity.DressupActivity;
import com.calvovo.activity.MyRequestPsActivity;
import com.calvovo.activity.RequestPsActivity;
import com.calvovo.model.IconDao;
import com.calvovo.model.StorageSetup;
import com.calvovo.util.BitmapUtil;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class RetouchTest {
    // D8, D9: request a retouch of a look with one's face icon, find it waiting, open it, delete it
    @Test
    public void requestSeeAndDeleteARetouch() throws Exception {
        register();
        IconDao icons = new IconDao();
        assertTrue(icons.openDatabase());
        icons.insertIcon("face1", "我", "{}", "[[40,50],[60,50]]", 100, 100);
        icons.close();
        BitmapUtil.saveBitmap(picture(100, 100, Color.GREEN), StorageSetup.getIconsPath() + "/face1.png");

        Intent intent = new Intent(app(), RequestPsActivity.class).putExtra("item_id", "101").putExtra("icon_file", "face1");
        final RequestPsActivity request = start(RequestPsActivity.class, intent);
        click(request, R.id.requestPsBtn);
        waitFor(() -> request.isFinishing());
        assertEquals("提交成功，请等待修图师处理", toast());

        final MyRequestPsActivity mine = start(MyRequestPsActivity.class, new Intent(app(), MyRequestPsActivity.class));
        waitFor(() -> mine.findViewById(R.id.noneTip).isShown());
        tab(mine, 1);
        waitFor(() -> rows(mine) == 1);
        assertEquals("等待修图师处理", ((TextView) row(mine, 0).findViewById(R.id.remark)).getText().toString());
        tapRow(mine, 0);
        Intent dressup = started(mine, DressupActivity.class);
        assertTrue(((String) ((Map) ((List) dressup.getSerializableExtra("showItem")).get(0)).get("item_id")).startsWith("ps"));

        click(row(mine, 0).findViewById(R.id.delBtn));
        confirm();
        waitFor(() -> "删除成功".equals(toast()) && rows(mine) == 0);
    }
}
