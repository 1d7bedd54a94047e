/*
 * Turns the JSON reply of an album detail request into screen state on the album activity. A null
 * message means the request failed and shows the request_error toast. Otherwise status, message
 * and data are parsed and a non-empty message is shown. On a status ending in "ok", the resource
 * map, score, poster details and images are filled in. fromMyAlbum decides which layout appears,
 * and the big image is loaded only when the current item has no file_id.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.calvovo.R;
import com.calvovo.util.ImageLoader;
import com.calvovo.view.ToastUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class AlbumDetailHandler extends Handler {
    final AlbumActivity activity;

    AlbumDetailHandler(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        if(message.obj == null) {
            ToastUtil.showToast(this.activity.activity, this.activity.getString(R.string.request_error), "error");
        } else {
            try {
                // status, message and data are all read before any toast, so a reply lacking one
                // of them only logs the JSONException and shows nothing.
                JSONObject json = new JSONObject((String)message.obj);
                String status = json.getString("status");
                String text = json.getString("message");
                JSONObject data = json.getJSONObject("data");
                if(!text.equals("")) {
                    ToastUtil.showToast(this.activity.activity, text, "success");
                }

                if(status.endsWith("ok")) {
                    // A reply without "resource" leaves the use button hidden; the later views and
                    // images are still set.
                    JSONObject resource = json.optJSONObject("resource");
                    Iterator keys;
                    if(resource != null) {
                        this.activity.dressupItem = new HashMap();

                        String key;
                        // The update clause runs after each pass of the body, storing every
                        // resource key with its string value in a fresh dressupItem map, so
                        // entries from an earlier reply are dropped.
                        for(keys = resource.keys(); keys.hasNext(); this.activity.dressupItem.put(key, resource.getString(key))) {
                            key = (String)keys.next();
                        }

                        this.activity.useButton.setVisibility(View.VISIBLE);
                    }

                    ImageLoader imageLoader = new ImageLoader();
                    if(this.activity.fromMyAlbum) {
                        this.activity.shareInfoLayout.setVisibility(View.VISIBLE);
                        // From the user's own album the score comes from currentItem, not from the
                        // reply; a score of "87" is shown as "87%".
                        this.activity.scoreView.setText((new StringBuilder(String.valueOf((String)this.activity.currentItem.get("score")))).append("%").toString());
                    } else {
                        this.activity.userInfoLayout.setVisibility(View.VISIBLE);
                        this.activity.scoreView.setText((new StringBuilder(String.valueOf((String)data.get("score")))).append("%").toString());
                        this.activity.likeButton.setText("变" + (String)data.get("cnt_like"));
                        this.activity.nicknameView.setText((String)data.get("nickname"));
                        this.activity.rankLabelView.setText((String)data.get("user_rank"));
                        imageLoader.loadImage(this.activity.activity, (String)data.get("icon"), "", new AlbumPosterAvatarCallback(this));
                    }

                    if(!this.activity.currentItem.containsKey("file_id")) {
                        imageLoader.loadImage(this.activity.activity, (String)data.get("big"), "", new ImageSetCallback(this));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
