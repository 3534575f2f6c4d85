package com.seldelor.smarttransceiversetting.dataoversound;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Listens on the microphone, on a thread of its own, for the tones of DosVoicePlayer. Each 20 ms
 * block is measured (Goertzel) at every symbol and mark frequency; a block names a tone when one
 * frequency holds at least MIN_SHARE of the block's energy and MIN_DOMINANCE times the power of
 * every other one. Two such blocks in a row confirm it. A confirmed tone is reported once, until
 * another tone is confirmed, so a symbol repeated in the text needs a different one between.
 * Symbols count only between a start mark and an end mark. The listener is called on the
 * listening thread.
 */
public class DosVoiceRecognition {
    private static final int BLOCK = DosVoicePlayer.SAMPLE_RATE / 50;
    private static final int CONFIRM_BLOCKS = 2;
    private static final double MIN_SHARE = 0.05;
    private static final double MIN_DOMINANCE = 3.0;
    private static final double MIN_RMS = 10.0;

    public interface Listener {
        void onRecognitionStart();
        void onRecognition(char c);
        void onRecognitionEnd();
    }

    private final String mCodebook;
    private final double[] mCoeffs;
    private Listener mListener;
    private Thread mThread;
    private volatile boolean mRunning;

    public DosVoiceRecognition(String codebook) {
        mCodebook = codebook;
        // The codebook's symbols, then the start mark and the end mark.
        mCoeffs = new double[codebook.length() + 2];
        for (int i = 0; i < mCoeffs.length; i++) {
            int freq = DosVoicePlayer.FREQ_BASE + i * DosVoicePlayer.FREQ_STEP;
            mCoeffs[i] = 2 * Math.cos(2 * Math.PI * freq / DosVoicePlayer.SAMPLE_RATE);
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public synchronized void start() {
        if (mThread != null && mThread.isAlive()) {
            return;
        }
        mRunning = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                listen();
            }
        }, "DosVoiceRecognition");
        mThread.start();
    }

    /** Returns once the listening thread has let go of the microphone. */
    public synchronized void stop() {
        mRunning = false;
        if (mThread != null) {
            try {
                mThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mThread = null;
        }
    }

    private void listen() {
        int bufSize = Math.max(AudioRecord.getMinBufferSize(DosVoicePlayer.SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), BLOCK * 2 * 4);
        // VOICE_RECOGNITION: the source without noise suppression, which can eat steady tones.
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION,
                DosVoicePlayer.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufSize);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            return;
        }
        record.startRecording();
        short[] block = new short[BLOCK];
        int filled = 0;
        int candidate = -1;
        int runLength = 0;
        int confirmed = -1;
        boolean inFrame = false;
        int startMark = mCodebook.length();
        while (mRunning) {
            int n = record.read(block, filled, BLOCK - filled);
            if (n < 0) {
                break;
            }
            filled += n;
            if (filled < BLOCK) {
                continue;
            }
            filled = 0;
            int tone = detect(block);
            if (tone < 0 || tone != candidate) {
                candidate = tone;
                runLength = 0;
            }
            if (tone < 0 || ++runLength != CONFIRM_BLOCKS || tone == confirmed) {
                continue;
            }
            confirmed = tone;
            if (mListener == null) {
                continue;
            }
            if (tone == startMark) {
                inFrame = true;
                mListener.onRecognitionStart();
            } else if (tone == startMark + 1) {
                if (inFrame) {
                    inFrame = false;
                    mListener.onRecognitionEnd();
                }
            } else if (inFrame) {
                mListener.onRecognition(mCodebook.charAt(tone));
            }
        }
        record.stop();
        record.release();
    }

    // Index of the tone that fills the block, or -1 for none.
    private int detect(short[] block) {
        double energy = 0;
        for (short s : block) {
            energy += (double) s * s;
        }
        if (energy < MIN_RMS * MIN_RMS * block.length) {
            return -1;
        }
        int best = -1;
        double bestPower = 0;
        double secondPower = 0;
        for (int i = 0; i < mCoeffs.length; i++) {
            double power = goertzel(block, mCoeffs[i]);
            if (power > bestPower) {
                secondPower = bestPower;
                bestPower = power;
                best = i;
            } else if (power > secondPower) {
                secondPower = power;
            }
        }
        // A clean tone on its bin gives a share of 1.
        double share = 2 * bestPower / (block.length * energy);
        if (share < MIN_SHARE || bestPower < MIN_DOMINANCE * secondPower) {
            return -1;
        }
        return best;
    }

    private static double goertzel(short[] block, double coeff) {
        double s1 = 0;
        double s2 = 0;
        for (short x : block) {
            double s0 = x + coeff * s1 - s2;
            s2 = s1;
            s1 = s0;
        }
        return s1 * s1 + s2 * s2 - coeff * s1 * s2;
    }
}
