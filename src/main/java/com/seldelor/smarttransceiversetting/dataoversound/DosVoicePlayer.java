package com.seldelor.smarttransceiversetting.dataoversound;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays text as tones: a start mark, one tone per codebook symbol, an end mark. Symbol i of the
 * codebook sounds at FREQ_BASE + i * FREQ_STEP Hz; the start and end marks take the next two
 * frequencies. play() returns at once; the tones, and the listener's calls, run on a thread of
 * their own.
 */
public class DosVoicePlayer {
    static final int SAMPLE_RATE = 44100;
    // Multiples of 50 Hz, so every tone fills whole cycles of the receiver's 20 ms block.
    static final int FREQ_BASE = 1200;
    static final int FREQ_STEP = 150;
    static final int TONE_MSEC = 100;
    static final int MARK_MSEC = 200;
    private static final int RAMP_SAMPLES = SAMPLE_RATE * 2 / 1000;
    private static final double AMPLITUDE = 0.7 * Short.MAX_VALUE;

    public interface Listener {
        void onPlayStart();
        void onPlayEnd();
    }

    private final String mCodebook;
    private Listener mListener;
    private final Object mPlayLock = new Object();

    public DosVoicePlayer(String codebook) {
        mCodebook = codebook;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Plays text once, or with loop again and again with intervalMsec of quiet between, each
     * time between onPlayStart and onPlayEnd. Characters outside the codebook are skipped. Two
     * plays never overlap: a later call waits for the earlier one to finish.
     */
    public void play(final String text, final boolean loop, final int intervalMsec) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] pcm = toPcm(text);
                synchronized (mPlayLock) {
                    do {
                        if (mListener != null) {
                            mListener.onPlayStart();
                        }
                        write(pcm);
                        if (mListener != null) {
                            mListener.onPlayEnd();
                        }
                        if (loop) {
                            try {
                                Thread.sleep(intervalMsec);
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                    } while (loop);
                }
            }
        }, "DosVoicePlayer").start();
    }

    private byte[] toPcm(String text) {
        int symbols = mCodebook.length();
        int toneLen = SAMPLE_RATE * TONE_MSEC / 1000;
        int markLen = SAMPLE_RATE * MARK_MSEC / 1000;
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (mCodebook.indexOf(text.charAt(i)) >= 0) {
                count++;
            }
        }
        byte[] pcm = new byte[(2 * markLen + count * toneLen) * 2];
        int pos = addTone(pcm, 0, symbols, markLen);
        for (int i = 0; i < text.length(); i++) {
            int index = mCodebook.indexOf(text.charAt(i));
            if (index >= 0) {
                pos = addTone(pcm, pos, index, toneLen);
            }
        }
        addTone(pcm, pos, symbols + 1, markLen);
        return pcm;
    }

    // Writes one tone as 16-bit little-endian PCM with short fades (no clicks), returns the end.
    private static int addTone(byte[] pcm, int pos, int index, int len) {
        double w = 2 * Math.PI * (FREQ_BASE + index * FREQ_STEP) / SAMPLE_RATE;
        for (int n = 0; n < len; n++) {
            double gain = Math.min(1.0, Math.min(n, len - 1 - n) / (double) RAMP_SAMPLES);
            short s = (short) Math.round(AMPLITUDE * gain * Math.sin(w * n));
            pcm[pos++] = (byte) s;
            pcm[pos++] = (byte) (s >> 8);
        }
        return pos;
    }

    private static void write(byte[] pcm) {
        int bufSize = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 10 * 2);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize,
                AudioTrack.MODE_STREAM);
        track.play();
        track.write(pcm, 0, pcm.length);
        // A buffer of silence after the tones: once it is queued, the end mark has left the buffer.
        track.write(new byte[bufSize], 0, bufSize);
        track.stop();
        track.release();
    }
}
