/*
 * Singleton that turns microphone loudness into frames for the light. openVoiceDB starts an
 * AudioRecord plus a worker thread that reads a buffer, computes its level and posts the write to
 * the main thread about every 100 ms. closeVoiceDB stops the loop, waits for the thread and then
 * releases the recorder. A non-null audioRecord marks the open state, so a repeated open or close
 * does nothing.
 */
package com.fenvara.colorful.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.fenvara.colorful.application.MyApplication;

/**
 * Records the phone's mic on its own thread and sends each buffer's level in dB to the light.
 */
public class VoiceDBModule {
    private static final int SAMPLE_RATE = 8000;
    private static final long INTERVAL_MS = 100;
    private static VoiceDBModule instance;

    private AudioRecord audioRecord;
    private Thread thread;
    /**
     * volatile so that the worker thread sees the stop flag that closeVoiceDB writes from another
     * thread.
     */
    private volatile boolean isRecording;

    public static synchronized VoiceDBModule getInstance() {
        if (instance == null) {
            instance = new VoiceDBModule();
        }
        return instance;
    }

    public synchronized void openVoiceDB() {
        if (audioRecord != null) {
            return;
        }
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // getMinBufferSize counts bytes but this array holds shorts, so one read can take twice
        // the minimum buffer.
        final short[] buffer = new short[bufferSize];
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        audioRecord = record;
        record.startRecording();
        isRecording = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRecording) {
                    int read = record.read(buffer, 0, buffer.length);
                    // A read of 0 or an error code ends the loop; the recorder stays open until
                    // closeVoiceDB.
                    if (read <= 0) {
                        break;
                    }
                    double sum = 0;
                    for (int i = 0; i < read; i++) {
                        sum += buffer[i] * buffer[i];
                    }
                    // Silence would give log10(0); a mean square below 1 counts as 0 dB.
                    final int level = (int) (10 * Math.log10(Math.max(sum / read, 1)));
                    // The write is posted to the main looper, so the light is always written from
                    // the main thread; level is final so the Runnable can capture it.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MyApplication.getInstance().write(new byte[]{(byte) 0xBC, (byte) 0x11, (byte) 0x01, (byte) level, (byte) 0x55});
                        }
                    });
                    try {
                        Thread.sleep(INTERVAL_MS);
                    } catch (InterruptedException e) {
                        // An interrupt from closeVoiceDB wakes the sleep and ends the loop without
                        // waiting out the 100 ms.
                        break;
                    }
                }
            }
        });
        thread.start();
    }

    public synchronized void closeVoiceDB() {
        if (audioRecord == null) {
            return;
        }
        isRecording = false;
        // interrupt cuts the sleep short, and join waits for the loop to finish, so the recorder
        // is not stopped while read may still be using it.
        thread.interrupt();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.stop();
        audioRecord.release();
        audioRecord = null;
    }
}
