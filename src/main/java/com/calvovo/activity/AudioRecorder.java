/*
 * Records microphone audio as AMR-NB in a 3GP file on external storage, one recording at a time,
 * and reports a scaled peak level while it runs. All three methods work through the single
 * recorder field, which is null whenever nothing is recording, so stopRecording and getAmplitude
 * do nothing until startRecording succeeds.
 */
package com.calvovo.activity;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.IOException;

/**
 * 录音控制类
 */

public class AudioRecorder {

    private MediaRecorder recorder = null;
    private double amplitude = 0;

    /**
     * 开始录制
     */
    public void startRecording(String name) {
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            return;
        }

        // A second start while recording is ignored, so the running file is not replaced.
        if (recorder != null) {
            return;
        }

        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(Environment.getExternalStorageDirectory() + "/" + name);

        try {
            recorder.prepare();
            recorder.start();
            amplitude = 0;
        }catch(RuntimeException | IOException e){
            System.out.print(e.getMessage());
            // Releasing and clearing the recorder on failure lets a later startRecording try
            // again.
            recorder.release();
            recorder = null;
        }
    }

    /**
     * 停止录制
     */
    public void stopRecording() {
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
    }

    /**
     * 获取录制时的音量
     */
    public double getAmplitude() {
        // MediaRecorder.getMaxAmplitude gives the peak since the previous call, so a reading of
        // 5400 returns 2.0; with no recorder the result is 0.
        return (recorder != null) ? (recorder.getMaxAmplitude() / 2700.0) : 0;
    }
}
