/*
 * Reads the recorder's amplitude and passes it to the volume icon. It then reposts volumeUpdater
 * on delayHandler after 300 ms, so polling repeats while that callback stays queued.
 */
package com.calvovo.activity;

/**
 * 输入音量更新Runnable
 *
 */
class ChatAmplitudeRunnable implements Runnable
{

    final ChatActivity activity;

    ChatAmplitudeRunnable(ChatActivity chatactivity)
    {
        super();
        activity = chatactivity;
    }

    public void run()
    {
        double d = activity.voiceRecorder.getAmplitude();
        activity.updateVolumeIcon(d);
        activity.delayHandler.postDelayed(activity.volumeUpdater, 300L);
    }

}
