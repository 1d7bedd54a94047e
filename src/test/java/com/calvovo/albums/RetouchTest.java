/*
 * Follows one retouch request across two users who take turns on one phone's preferences. The
 * owner opens the first look of topic 1 in dress-up and submits a request, then finds it waiting
 * on the second tab of the request list, where tapping it yields the intent that opens it. A
 * second, red face is put into the icon store, a second user answers that intent with a makeup,
 * and the owner's login is written back. The owner then opens the answer in the retouch viewer,
 * checks the face colour, and deletes the request.
 */
package com.calvovo.albums;

import static com.calvovo.albums.AlbumsApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvovo.AppTestRunner;
import com.calvovo.R;
import com.calvovo.activity.DressupActivity;
import com.calvovo.activity.MyRequestPsActivity;
import com.calvovo.activity.RequestPsActivity;
import com.calvovo.activity.SpecialActivity;
import com.calvovo.activity.ViewPsActivity;
import com.calvovo.model.IconDao;
import com.calvovo.model.StorageSetup;
import com.calvovo.util.AppUtil;
import com.calvovo.util.BitmapUtil;
import com.calvovo.view.PullDownListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class RetouchTest {
    // D8, D9, E3: a retouch requested from the dress-up screen with one's face icon waits; another user, whose
    // newest icon is another face, answers it with makeup on the request's face, which the owner sees; then deleted
    @Test
    public void requestAnswerSeeAndDeleteARetouch() throws Exception {
        register();
        // Kept so the owner's login can be written back after the second register() call below.
        String owner = AppUtil.getPreference(app(), "uid"), key = AppUtil.getPreference(app(), "account_key");
        final SpecialActivity special = start(SpecialActivity.class, new Intent(app(), SpecialActivity.class).putExtra("special_id", "1"));
        final ListView looks = ((PullDownListView) special.findViewById(R.id.pullDownList)).listView;
        // SpecialTest.count leaves out header and footer rows; topic 1 must show three looks.
        waitFor(() -> SpecialTest.count(looks) == 3);
        // The first data row sits right after the headers, so its position is the header count:
        // with one pull header it is position 1.
        looks.performItemClick(looks.getAdapter().getView(looks.getHeaderViewsCount(), null, looks), looks.getHeaderViewsCount(), 0);
        final DressupActivity look = start(DressupActivity.class, started(special, DressupActivity.class));
        waitFor(() -> look.findViewById(R.id.requestPsBtn).isShown());
        click(look, R.id.requestPsBtn);
        final RequestPsActivity request = start(RequestPsActivity.class, started(look, RequestPsActivity.class));
        click(request, R.id.requestPsBtn);
        // The request screen closes itself once the submission is answered, which is what the wait
        // detects.
        waitFor(() -> request.isFinishing());
        assertEquals("提交成功，请等待修图师处理", toast());

        final MyRequestPsActivity mine = start(MyRequestPsActivity.class, new Intent(app(), MyRequestPsActivity.class));
        // The first tab stays empty, so the request is looked for on tab 1 only.
        waitFor(() -> mine.findViewById(R.id.noneTip).isShown());
        tab(mine, 1);
        waitFor(() -> rows(mine) == 1);
        assertEquals("等待修图师处理", ((TextView) row(mine, 0).findViewById(R.id.remark)).getText().toString());
        tapRow(mine, 0);
        // The intent is kept, not started now; the second user starts it later so the answer is
        // tied to this same request.
        Intent answer = started(mine, DressupActivity.class);

        // another user, on a phone whose newest icon is a red face, answers it as 我的修图 opens it, with a look
        Bitmap red = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // The red face is saved under the name face2 and added to the icon database with the face
        // points copied from the first stored icon, so it is a usable face that differs only in
        // colour.
        BitmapUtil.saveBitmap(red, StorageSetup.getIconsPath() + "/face2.png");
        IconDao icons = new IconDao();
        // The assertion stops the test if the icon database cannot be opened, before any query
        // runs on it.
        assertTrue(icons.openDatabase());
        icons.insertIcon("face2", "他", "{}", (String) ((Map) icons.queryIcons().get(0)).get("face_points"), 160, 160);
        icons.close();
        register();
        final DressupActivity d = start(DressupActivity.class, answer);
        // Ready means the save button shows and the loading image is gone.
        waitFor(() -> d.findViewById(R.id.saveBtn).isShown() && !d.findViewById(R.id.loadImageView).isShown());
        // Opened from a request, the screen must not offer a new request.
        assertFalse(d.findViewById(R.id.requestPsBtn).isShown());
        final LinearLayout makeups = (LinearLayout) d.findViewById(R.id.makeupListView);
        click(d, R.id.makeupBtn);
        // Four makeup entries are expected once the list fills; the second is applied.
        waitFor(() -> makeups.getChildCount() == 4);
        click(makeups.getChildAt(1));
        waitFor(() -> d.findViewById(R.id.makeupImageView).isShown() && !d.findViewById(R.id.loadImageView).isShown());
        click(d, R.id.saveBtn);
        // Submission is asynchronous, so the toast is polled rather than read once.
        waitFor(() -> "提交成功".equals(toast()));

        // the owner sees the answer
        AppUtil.putPreference(app(), "uid", owner);
        AppUtil.putPreference(app(), "account_key", key);
        final MyRequestPsActivity done = start(MyRequestPsActivity.class, new Intent(app(), MyRequestPsActivity.class));
        waitFor(() -> rows(done) == 1);
        tapRow(done, 0);
        final ViewPsActivity viewer = start(ViewPsActivity.class, started(done, ViewPsActivity.class));
        waitFor(() -> ViewerTest.image(viewer).getDrawable() != null);
        Bitmap result = ((BitmapDrawable) ViewerTest.image(viewer).getDrawable()).getBitmap();
        // the request's skin-toned face (the built-in icon) below the eyes, not the answering phone's red one
        int face = result.getPixel(result.getWidth() / 2, result.getHeight() * 260 / 640);
        // The hex colour is the failure message; the bounds accept a light skin tone and reject
        // pure red, whose green and blue are 0.
        assertTrue(Integer.toHexString(face), Color.red(face) > 200 && Color.green(face) > 150 && Color.blue(face) > 120);

        click(row(done, 0).findViewById(R.id.delBtn));
        confirm();
        // Both the toast and the empty list are awaited together, since the reply and the list
        // reload arrive separately.
        waitFor(() -> "删除成功".equals(toast()) && rows(done) == 0);
    }
}
