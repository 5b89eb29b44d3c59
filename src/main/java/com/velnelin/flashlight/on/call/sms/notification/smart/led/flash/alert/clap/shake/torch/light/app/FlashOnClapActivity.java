package com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;

import app.talbevio.IdRes;
import app.talbevio.LayoutRes;

/**
 * Flash on clap: while this screen is shown, the microphone is read on a background thread, and a
 * clap (a sample louder than CLAP_AMPLITUDE) switches the torch on, the next clap off. Leaving the
 * screen stops listening and turns the torch off.
 */
public class FlashOnClapActivity extends TorchScreenActivity {
    // Peak amplitude of a clap, out of 32767; peaks within 500 ms of a clap are the same clap.
    static final int CLAP_AMPLITUDE = 20000;
    static final long CLAP_GAP_MS = 500;
    private static final int SAMPLE_RATE = 44100;
    private long lastClapMs = -CLAP_GAP_MS;
    private AudioRecord audioRecord;
    private Thread listenThread;
    private volatile boolean listening;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTorchScreen(LayoutRes.flashOnClapActivity, IdRes.clapStatusText);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        audioRecord.startRecording();
        listening = true;
        short[] buffer = new short[bufferSize / 2];
        listenThread = new Thread(() -> listen(buffer));
        listenThread.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        listening = false;
        if (listenThread != null) {
            try {
                listenThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            listenThread = null;
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
        setTorch(false);
    }

    private void listen(short[] buffer) {
        while (listening) {
            int read = audioRecord.read(buffer, 0, buffer.length);
            int peak = 0;
            for (int i = 0; i < read; i++) {
                peak = Math.max(peak, Math.abs(buffer[i]));
            }
            if (peak > CLAP_AMPLITUDE) {
                runOnUiThread(this::onClap);
            }
        }
    }

    private void onClap() {
        long now = SystemClock.elapsedRealtime();
        if (listening && now - lastClapMs > CLAP_GAP_MS) {
            lastClapMs = now;
            setTorch(!torchOn);
        }
    }
}
