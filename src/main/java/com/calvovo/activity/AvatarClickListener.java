/*
 * Opens the profile screen of the user whose avatar was tapped in a chat row. A peer message uses
 * the uid from the message, and an own message uses the uid stored in preferences. The nickname
 * always comes from the message.
 */
package com.calvovo.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calvovo.R;
import com.calvovo.util.AppUtil;

/**
 * 点击头像事件监听器
 *
 */
class AvatarClickListener implements View.OnClickListener
{

    final ChatAdapter adapter;
    /**
     * Same value as the message's isLeft, which the adapter passes in: true for a peer row.
     */
    private final boolean fromPeer;
    private final ChatMessage message;

    AvatarClickListener(ChatAdapter chatadapter, boolean flag, ChatMessage clientmessage)
    {
        super();
        adapter = chatadapter;
        fromPeer = flag;
        message = clientmessage;
    }

    public void onClick(View v)
    {
        Intent intent = new Intent(adapter.context, SpaceActivity.class);
        String uid;
        if (fromPeer)
        {
            uid = message.getUid();
        }
        else
        {
            uid = AppUtil.getPreference(adapter.context, "uid");
        }
        intent.putExtra("uid", uid);
        intent.putExtra("nickname", message.getNickname());
        adapter.context.startActivity(intent);
        ((Activity)adapter.context).overridePendingTransition(R.anim.page_move_in_left, R.anim.page_move_out_left);
    }

}
