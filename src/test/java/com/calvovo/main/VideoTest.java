/*
 * Exercises PlayVideoActivity against the server's video endpoint. For a known id, the activity
 * must load the thumbnail and show its play button. Play must then start an ACTION_VIEW intent of
 * type video/mp4 whose URL the server answers with status 200. For an unknown id, the loading
 * dialog must close, a request-error toast must show and the play button must stay hidden.
 */
package com.calvovo.main;

import static com.calvovo.main.MainApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.calvovo.AppTestRunner;
import com.calvovo.R;
import com.calvovo.activity.PlayVideoActivity;
import com.calvovo.util.AppUtil;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A13: the video page asks its URL for the video and its thumb, and plays it in a player. */
@RunWith(AppTestRunner.class)
public class VideoTest {
    @Test
    public void theThumbShowsAndPlayHandsTheVideoToAPlayer() throws Exception {
        // The id query selects the video; the server has one for id 1.
        String url = AppUtil.buildApiUrl(app(), "video") + "&id=1";
        final PlayVideoActivity video = Robolectric.buildActivity(PlayVideoActivity.class,
                new Intent(app(), PlayVideoActivity.class).putExtra("title", "教程").putExtra("url", url)).setup().get();
        final View play = video.findViewById(R.id.play);
        // The play button shows only once the reply and thumbnail have arrived, so its visibility
        // marks loading as done.
        waitFor(() -> play.getVisibility() == View.VISIBLE);
        Bitmap thumb = ((BitmapDrawable) ((ImageView) video.findViewById(R.id.thumb)).getDrawable()).getBitmap();
        // Reading a pixel proves the drawable holds the server's picture and not an empty bitmap.
        assertEquals(0xff6189d8, thumb.getPixel(0, 0)); // the server's placeholder picture
        assertTrue(play.performClick());
        Intent player = nextStarted();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("video/mp4", player.getType());
        // The URL handed to the player is opened to prove the server serves it.
        assertEquals(200, ((HttpURLConnection) new URL(player.getDataString()).openConnection()).getResponseCode());
    }

    // a video the server does not have: no v_url in the reply, the loading dialog closes with an error
    @Test
    public void anUnknownVideoClosesTheLoadingWithAnError() throws Exception {
        String url = AppUtil.buildApiUrl(app(), "video") + "&id=999";
        final PlayVideoActivity video = Robolectric.buildActivity(PlayVideoActivity.class,
                new Intent(app(), PlayVideoActivity.class).putExtra("url", url)).setup().get();
        // The latest dialog is the loading one, and its closing marks the failed reply as handled.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(video.getString(R.string.request_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, video.findViewById(R.id.play).getVisibility());
    }
}
