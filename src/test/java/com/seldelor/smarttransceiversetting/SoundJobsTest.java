/*
 * Robolectric tests of the search screen's data-over-sound exchange. setUp installs a listener
 * that appends every AudioTrack write to played. waitForPlayed turns those bytes into PCM once
 * they stop growing, and feedMicrophone replays PCM through ShadowAudioRecord, so either a
 * DosVoiceRecognition or the screen's own listening decodes it. One test decodes what the send
 * button plays; the others build a device's answer with DosVoicePlayer and check deviceList after
 * the screen hears it. played is shared by the audio callback and the test thread, so each access
 * to it is synchronized on it.
 */
package com.seldelor.smarttransceiversetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.seldelor.smarttransceiversetting.dataoversound.DosVoicePlayer;
import com.seldelor.smarttransceiversetting.dataoversound.DosVoiceRecognition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Data over sound from the search screen, the tones captured from AudioTrack. */
@RunWith(RobolectricTestRunner.class)
public class SoundJobsTest {
    /**
     * The same alphabet goes to both DosVoicePlayer and DosVoiceRecognition; if they differed, the
     * decoded symbols would not match the ones that were sent.
     */
    private static final String CODEBOOK = "0123456789abcdefx";

    /**
     * Holds each PCM16 byte written to any AudioTrack since the last reset, in write order; it is
     * locked on itself because the listener runs on the audio thread.
     */
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    private ActivityController<DeviceSearchActivity> search;

    @Before
    public void setUp() {
        ShadowAudioTrack.addAudioDataListener((track, bytes, format) -> {
            synchronized (played) {
                played.write(bytes, 0, bytes.length);
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so its permission checks pass during setup.
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        search = Robolectric.buildActivity(DeviceSearchActivity.class).setup();
        // publicMsg is static and outlives a test, so it is cleared here for hearAnswer's check on
        // it.
        DosManager.publicMsg = "";
    }

    @After
    public void tearDown() {
        // dosManager is static and outlives the activity, so its listening is stopped explicitly
        // before the microphone source is cleared.
        SmartTransceiverSetActivity.dosManager.stopReceive();
        ShadowAudioRecord.clearSource();
        search.pause().stop().destroy();
    }

    @Test
    public void sendButtonPlaysWifiAsTones() throws Exception {
        DeviceSearchActivity.SsidEx.setText("Home");
        DeviceSearchActivity.SsidPswEx.setText("pw1");
        DeviceSearchActivity.sendWiFi.performClick();
        short[] pcm = waitForPlayed();
        // Stops the screen's own listening, so that only the recognizer below reads the
        // microphone.
        SmartTransceiverSetActivity.dosManager.stopReceive();

        StringBuilder heard = new StringBuilder();
        CountDownLatch end = new CountDownLatch(1);
        DosVoiceRecognition recognition = new DosVoiceRecognition(CODEBOOK);
        recognition.setListener(new DosVoiceRecognition.Listener() {
            public void onRecognitionStart() { }
            public void onRecognition(char c) { heard.append(c); }
            public void onRecognitionEnd() { end.countDown(); }
        });
        // The source is set before start, so the first read already returns tones; without pacing,
        // reads return as fast as the recognizer polls.
        feedMicrophone(pcm, false);
        recognition.start();
        assertTrue(end.await(10, TimeUnit.SECONDS));
        recognition.stop();
        // The expected symbols are the payload framed by strToHexStrParLen and then converted by
        // dosPrcDataToSend, which is the same path the send button takes.
        assertEquals(DosManager.dosPrcDataToSend(DosManager.strToHexStrParLen("1|Home:pw1")), heard.toString());
    }

    @Test
    public void soundAnswerAddsDevice() throws Exception {
        hearAnswer(DosManager.strToHexStrParLen("%7!3=Gate:127.0.0.1:45555:Lan:pw1"));
        assertEquals(1, DeviceSearchActivity.deviceList.size());
        assertEquals("Gate", DeviceSearchActivity.deviceList.get(0).getDeviceName());
        assertEquals("127.0.0.1", DeviceSearchActivity.deviceList.get(0).getDeviceIp());
        assertEquals("Lan", DeviceSearchActivity.wifiConManager.getWifiConnectionSsid());
    }

    @Test
    public void damagedSoundAnswerIsRejected() throws Exception {
        String frame = DosManager.strToHexStrParLen("%7!3=Gate:127.0.0.1:45555:Lan:pw1");
        // Swaps the first hex character ('0' becomes '1', anything else becomes '0'), which
        // damages the frame while keeping its length.
        hearAnswer((frame.charAt(0) == '0' ? "1" : "0") + frame.substring(1));
        assertTrue(DeviceSearchActivity.deviceList.isEmpty());

        // An answer with no symbols after a good one is not taken for the good one again.
        hearAnswer(frame);
        assertEquals(1, DeviceSearchActivity.deviceList.size());
        DeviceSearchActivity.clearDeviceList();
        // An empty frame still yields symbols; hearAnswer checks that publicMsg equals them, and
        // no device may be added from them.
        hearAnswer("");
        assertTrue(DeviceSearchActivity.deviceList.isEmpty());
    }

    /**
     * Taps "sendDoSreq", then lets the microphone hear a device's answer, paced like sound. The
     * screen's looper runs only once the answer has been heard to its end, as on a busy phone.
     */
    private void hearAnswer(String frame) throws Exception {
        // An earlier listening ends first, so that the answer is heard from its start.
        SmartTransceiverSetActivity.dosManager.stopReceive();
        // Cleared so that waitForPlayed returns only the answer that this device plays.
        synchronized (played) {
            played.reset();
        }
        String symbols = DosManager.dosPrcDataToSend(frame);
        DosVoicePlayer device = new DosVoicePlayer(CODEBOOK);
        device.play(symbols, false, 0);
        short[] answer = waitForPlayed();
        synchronized (played) {
            // Cleared again, so tones the screen plays next start in an empty buffer.
            played.reset();
        }
        AtomicInteger quietReads = feedMicrophone(answer, true);
        DeviceSearchActivity.navigation.setSelectedItemId(R.id.navigation_sendDoSreq);
        // The deadline is the answer's length in whole seconds at 44100 samples per second plus 10
        // s; for example, 88200 samples gives 12 s.
        long until = System.nanoTime() + TimeUnit.SECONDS.toNanos(answer.length / 44100 + 10);
        // Five reads that found the source used up show that the whole answer has been consumed.
        while (System.nanoTime() < until && quietReads.get() < 5) {
            Thread.sleep(5);
        }
        assertTrue(quietReads.get() >= 5);
        // Advances the main looper by 2 s of virtual time, so the results the listening posted get
        // handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(symbols, DosManager.publicMsg);
        Thread.sleep(300);
        // The real sleep and the second idle let later posts, such as adding the device, land
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The PCM16 that AudioTrack was given, once it has stopped growing. */
    private short[] waitForPlayed() throws InterruptedException {
        int last = -1;
        // Polls every 100 ms, 100 times at most (10 s). It stops once the size is nonzero and
        // unchanged since the previous poll; if nothing ever plays, it returns an empty array
        // after the last poll.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            synchronized (played) {
                if (played.size() > 0 && played.size() == last) {
                    break;
                }
                last = played.size();
            }
        }
        byte[] bytes;
        synchronized (played) {
            bytes = played.toByteArray();
        }
        short[] pcm = new short[bytes.length / 2];
        for (int i = 0; i < pcm.length; i++) {
            // Little-endian: the low byte is masked, and the high byte keeps its sign. For
            // example, 0x34, 0x12 gives 0x1234.
            pcm[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
        }
        return pcm;
    }

    /**
     * The microphone hears pcm from its next read on, at a tenth of its level, then quiet. Counts
     * the reads made after all of pcm was read.
     */
    private AtomicInteger feedMicrophone(short[] pcm, boolean paced) {
        // A one-element array, so the callback can advance the read position.
        int[] pos = {0};
        AtomicInteger quietReads = new AtomicInteger();
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Counted before filling, so a read counts as quiet only when pcm was already used
                // up when it began.
                if (pos[0] == pcm.length) {
                    quietReads.incrementAndGet();
                }
                if (paced) {
                    try {
                        // Paces reads at real time: 4410 samples sleep 100 ms.
                        Thread.sleep(size * 1000L / 44100);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                // Zeroed first, so the part of a read after the end of pcm is silence.
                Arrays.fill(data, offset, offset + size, (short) 0);
                for (int i = 0; i < size && pos[0] < pcm.length; i++) {
                    data[offset + i] = (short) (pcm[pos[0]++] / 10);
                }
                // Always reports a full read, even after pcm runs out.
                return size;
            }
        });
        return quietReads;
    }
}
