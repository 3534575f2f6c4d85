/*
 * Wraps the Android TextToSpeech engine so callers can speak text and get a callback as each
 * utterance finishes. The constructor starts the engine. onInit waits the configured delay before
 * marking it ready and notifying the ready callback. Speak records the current music volume, may
 * stop current speech, and queues the text under a fixed utterance id; onUtteranceCompleted
 * restores that volume and runs the oldest stored finish callback. A separate pending list of
 * SpeakData is fed to Speak one entry per updateSpeak call. TestSpeak plays a sample at a chosen
 * volume.
 */
package com.seldelor.smarttransceiversetting;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps TextToSpeech so that each Speak call that is spoken adds one finish callback to a
 * first-in-first-out list. Each Speak utterance's completion removes the head of that list, so
 * callbacks are matched to utterances by position.
 */
public class TextToSpeak implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {
    private TextToSpeech spk;
    /**
     * Set only by the delayed runnable in onInit and cleared by shutdown; while false, Speak,
     * TestSpeak and updateSpeak speak nothing.
     */
    private boolean ttsReady = false;
    private Activity activity;
    /**
     * Milliseconds between a successful onInit and ttsReady becoming true; for example 500 makes
     * the engine usable half a second after init.
     */
    private int delay = 0;
    private Interface.VoiceReadyCallback VoiceReadyCback;
    private List<Interface.SpeakCallback> FinishCback;
    private AudioManager audioManager;
    /**
     * Music-stream volume read at the start of the latest Speak or TestSpeak and written back on
     * every utterance completion, so a later call overwrites what an earlier one saved.
     */
    private int voiceSaveVol = 0;
    // The utterance id of every Speak call; onUtteranceCompleted gives a callback only to it.
    private static final String SPEAK_UTTERANCE_ID = "finished!";

    /**
     * One entry of the pending list: the text, the flag passed on as Speak's queu argument, and
     * the finish callback.
     */
    class SpeakData{
        private String msg;
        private boolean queu;
        private Interface.SpeakCallback cback;

        SpeakData(String txt, boolean qq, Interface.SpeakCallback cb){
            msg = txt;
            queu = qq;
            cback = cb;
        }

        public String getMsg() {
            return msg;
        }
        public boolean getQueu() {
            return queu;
        }
        public Interface.SpeakCallback getCallBack() {
            return cback;
        }
    }

    private List<SpeakData> speakQue = new CopyOnWriteArrayList<>();

    TextToSpeak(Activity activ, int dly, Interface.VoiceReadyCallback voicests){
        // When null is passed, no ready callback is stored; setReadyListener can supply one later.
        if (voicests != null) VoiceReadyCback = voicests;
        FinishCback = new CopyOnWriteArrayList<>();
        activity = activ;
        audioManager = (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        delay = dly;
        // Engine creation is asynchronous; onInit on this object reports the result later.
        spk = new TextToSpeech(activity, this);
    }

    public void setReadyListener(Interface.VoiceReadyCallback voicests){
        VoiceReadyCback = voicests;
        // A listener set after the engine is ready is called at once with SUCCESS, so it is not
        // left waiting for an onInit that has already passed.
        if(ttsReady) {
            if (voicests != null) voicests.VoiceReadyCall(TextToSpeech.SUCCESS);
        }
    }

    public void Speak(final String message, boolean queu, Interface.SpeakCallback finishcallback) {
        voiceSaveVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The callback is added only when the text is spoken, even when it is null. Completions
        // consume this list strictly in order.
        if (FinishCback != null && ttsReady) FinishCback.add(finishcallback);
        HashMap<String, String> map = new HashMap<String, String>();
        // queu only decides whether current speech is cut off; the new text itself always goes in
        // with QUEUE_ADD.
        if (spk.isSpeaking()) {
            if(!queu) {
                spk.stop();
            }
        }
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, SPEAK_UTTERANCE_ID);
        if(ttsReady) {
            spk.speak(message, TextToSpeech.QUEUE_ADD, map);
        }
        Log.d("TEST", "Speak --> started!");
    }

    /**
     * Sets the music stream to vol before speaking, and the completion handler puts the saved
     * volume back. It uses a different utterance id, so it never consumes a Speak callback.
     */
    public void TestSpeak(final int vol) {
        voiceSaveVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol,0);
        HashMap<String, String> map = new HashMap<String, String>();
        if (spk.isSpeaking()) {
            spk.stop();
        }
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "Test Speak finished!");
        if(ttsReady) {
            spk.speak("Ini adalah contoh suara level " + vol, TextToSpeech.QUEUE_ADD, map);
        }
        Log.d("TEST", "Speak --> Test Speak started!");
    }

    public void stop(){
        if (spk!=null) spk.stop();
    }

    public void clearCallBackList(){
        if (FinishCback != null) FinishCback.clear();
    }

    public void shutdown(){
        // Clearing both lists first keeps stale callbacks from matching utterances spoken after a
        // later restart.
        clearSpeakList();
        clearCallBackList();
        if (spk!=null) {
            spk.stop();
            spk.shutdown();
        }
        ttsReady = false;
    }

    public boolean isSpeaking() {
        return spk == null ? false : spk.isSpeaking();
    }

    @Override
    public void onInit(final int status) {
        // The completion listener is registered even when init failed; in that case ttsReady stays
        // false.
        spk.setOnUtteranceCompletedListener(this);
        if (status != TextToSpeech.ERROR) {
            spk.setLanguage(Locale.ROOT);
            // The no-argument Handler is bound to the looper of the thread running onInit, so the
            // runnable runs there after delay milliseconds.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ttsReady = true;
                    if (VoiceReadyCback != null) {
                        VoiceReadyCback.VoiceReadyCall(status);
                    }
                }
            }, delay);
        }
    }

    @Override
    public void onUtteranceCompleted(String uttId) {
        Log.d("TEST", "Speak --> " + uttId);
        // Runs for every utterance, including the test sample.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, voiceSaveVol,0);
        // The test utterance has no callback, so only Speak's utterances take one.
        if (FinishCback!=null && SPEAK_UTTERANCE_ID.equals(uttId)){
            if (!FinishCback.isEmpty()){
                if (FinishCback.get(0)!=null){
                    FinishCback.get(0).SpeakCall(uttId);
                }
                // The head is removed even when its callback is null, so a null entry still uses
                // up one completion.
                FinishCback.remove(0);
            }
        }
    }

    public void addSpeakList(String msg, boolean qu, Interface.SpeakCallback cback){
        SpeakData speakdata = new SpeakData(msg, qu, cback);
        speakQue.add(speakdata);
    }

    public void clearSpeakList(){
        if (speakQue != null){
            speakQue.clear();
        }else{
            speakQue = new CopyOnWriteArrayList<>();
        }
    }

    public int getSpeakListCount(){
        return speakQue.size();
    }

    /**
     * Sends at most one pending entry per call and removes it only after Speak returns; when not
     * ready, entries wait for a later call.
     */
    public void updateSpeak(){

        if(ttsReady) {
            if (!speakQue.isEmpty()) {
                Speak(speakQue.get(0).getMsg(), speakQue.get(0).getQueu(), speakQue.get(0).getCallBack());
                speakQue.remove(0);
            }
        }
    }
}
