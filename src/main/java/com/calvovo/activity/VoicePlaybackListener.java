/*
 * Completion callback that ChatAdapter attaches to its shared MediaPlayer after each voice clip
 * starts.
 */
package com.calvovo.activity;

import android.media.MediaPlayer;

/**
 * 聊天声音播放监听
 *
 */
class VoicePlaybackListener implements MediaPlayer.OnCompletionListener
{

    final ChatAdapter adapter;

    VoicePlaybackListener(ChatAdapter chatadapter)
    {
        super();
        adapter = chatadapter;
    }

    public void onCompletion(MediaPlayer mediaplayer)
    {
        // 播放完成时无动作
    }

}
