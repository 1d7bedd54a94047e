/*
 * Handles a tap on the chat button for an album item. Chatting with oneself is refused, and a
 * logged-out user is sent to the login screen. Otherwise the chat screen opens for the item's
 * owner.
 */
package com.calvovo.activity;

import android.content.Intent;
import android.view.View;

import com.calvovo.R;
import com.calvovo.util.AppUtil;
import com.calvovo.view.ToastUtil;

/**
 * 跳转到私聊页面的点击事件监听器
 *
 */
class AlbumChatClickListener implements View.OnClickListener
{

    /**
     * Album screen that owns this listener. Its activity field serves as the Context, and
     * currentItem supplies the uid, nickname and icon of the shown item.
     */
    final AlbumActivity activity;

    AlbumChatClickListener(AlbumActivity albumactivity)
    {
        super();
        activity = albumactivity;
    }

    public void onClick(View v)
    {
        // The own-uid check runs before the login check. So when the stored uid matches the item's
        // uid, the self-chat toast wins even for a logged-out user.
        if (AppUtil.getPreference(activity.activity, "uid").equals(activity.currentItem.get("uid")))
        {
            ToastUtil.showToast(activity.activity, "不能和自己私聊", "error");
        }
        else if (!AppUtil.getPreference(activity.activity, "logined").equals("YES"))
        {
            ToastUtil.showToast(activity.activity, "请先登录", "error");
            Intent intent = new Intent(activity.activity, LoginActivity.class);
            activity.startActivityForResult(intent, 0);
            activity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
        }
        else
        {
        	Intent intent = new Intent(activity.activity, ChatActivity.class);
            // Each extra is cast to String, so currentItem must hold strings under uid, nickname
            // and icon, or a ClassCastException is thrown.
            intent.putExtra("uid", (String)activity.currentItem.get("uid"));
            intent.putExtra("nickname", (String)activity.currentItem.get("nickname"));
            intent.putExtra("icon", (String)activity.currentItem.get("icon"));
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
        }
    }
}
