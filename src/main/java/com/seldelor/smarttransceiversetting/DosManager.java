/*
 * Sends and receives short text over sound. Outgoing text is framed with a checksum byte and a
 * length byte, hex-encoded and passed to the voice player. Recognized symbols are collected on a
 * handler and decoded back into text for the registered callback. The recognizer and player report
 * through the listener methods here, and playing pauses recognition until the play ends.
 * Per-symbol results go through the handler's queue, and in complete-message mode the final decode
 * is posted behind them. Callback, mode and decoded results are static fields, so all instances
 * share them.
 */
package com.seldelor.smarttransceiversetting;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;

import com.seldelor.smarttransceiversetting.dataoversound.DosVoicePlayer;
import com.seldelor.smarttransceiversetting.dataoversound.DosVoiceRecognition;
import com.seldelor.smarttransceiversetting.dataoversound.LogHelper;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class DosManager implements DosVoiceRecognition.Listener, DosVoicePlayer.Listener{
    private static final int MSG_SET_RECG_TEXT = 0x01;
    private static final int MSG_RECG_START = 0x02;
    private static final int MSG_RECG_END = 0x03;
    /**
     * Sixteen lowercase hex digits plus the separator x, given to both player and recognizer;
     * lowercase matters because Hex.encodeHex emits lowercase digits.
     */
    private static final String CODEBOOK = "0123456789abcdefx";
    private static final String DEV_CONTROL_CHR = "x";
    private static final String TAG = "DosManager";
    private DosVoicePlayer mDosVoicePlayer = new DosVoicePlayer(CODEBOOK);
    private DosVoiceRecognition mRecognition;
    private Handler mHanlder;
    private static Interface.DosDataRecvCallback msgListenerCback;
    /**
     * When true the message is decoded once, at recognition end; when false it is decoded again
     * after every received symbol.
     */
    private static boolean onlyCompleteMsg = true;
    /**
     * Raw symbols of the current session, separators included; it is reset to empty at each
     * recognition start.
     */
    public static String publicMsg = "";
    public static boolean resultMsgInProccess = false;
    public static String validMsg = "";
    public static boolean isValidMsgReady = false;
    private static final int MAX_NUMBER = 17;
    private static boolean isRecognitionPrcStarted;
    public static final int PERMISSIONS_REQUEST_CODE_RECORD_AUDIO = 1002;
    /**
     * The handler is created without a Looper argument, so it binds to the calling thread's
     * Looper; construct this on a thread that has one, such as the main thread.
     */
    DosManager(Activity activity, EditText ssidEdit, EditText pswEdit){

        mDosVoicePlayer.setListener(this);
        mRecognition = new DosVoiceRecognition(CODEBOOK);
        mRecognition.setListener(this);
        mHanlder = new RegHandler(ssidEdit, pswEdit);


    }

    public void startSend(String msg, boolean msgLoop, int intervalMsec){

        // Example: "3" is framed as "330133" and then separated into "3x3013x3" before it is
        // played.
        mDosVoicePlayer.play(DosManager.dosPrcDataToSend(strToHexStrParLen(msg)), msgLoop, intervalMsec);
        Log.d("TEST", "Send Dos msg --> " + msg);
    }

    public void startReceive(){
        mRecognition.start();
        Log.d("TEST", "DOS Start!");
    }

    public void stopReceive(){
        mRecognition.stop();
        Log.d("TEST", "DOS Stop!");
    }

    public void setMsgListener(boolean onlycompletemsg, Interface.DosDataRecvCallback listenerCback){
        onlyCompleteMsg = onlycompletemsg;
        msgListenerCback = listenerCback;
    }
    @Override
    public void onRecognitionStart() {
        mHanlder.sendEmptyMessage(MSG_RECG_START);
        isRecognitionPrcStarted = true;
    }

    @Override
    public void onRecognition(char c) {
        // The char travels as arg1 and is cast back in the handler, so symbols are appended in the
        // order they arrive.
        Message msg = mHanlder.obtainMessage(MSG_SET_RECG_TEXT, (int)c, 0);
        mHanlder.sendMessage(msg);

    }

    @Override
    public void onRecognitionEnd() {
        mHanlder.sendEmptyMessage(MSG_RECG_END);
        isRecognitionPrcStarted = false;

        // In partial mode the handler already decoded per symbol, so nothing more is done here.
        // The whole message is decoded on the handler thread, after the symbols queued before the
        // end have joined publicMsg.
        if (DosManager.onlyCompleteMsg) mHanlder.post(new Runnable() {
            @Override
            public void run() {
                validMsg = strHexToStrParLen(DosManager.dosPrcDataToRecv(DosManager.publicMsg));
                if (!validMsg.equals("")){
                    isValidMsgReady=true;
                }else{
                    isValidMsgReady=false;
                }
                if (msgListenerCback != null){
                    // The callback receives the raw symbols with separators removed, the decoded
                    // text or an empty string, and whether decoding succeeded.
                    msgListenerCback.DosDataRecvCall(DosManager.dosPrcDataToRecv(DosManager.publicMsg), validMsg, isValidMsgReady);
                }
            }
        });
    }

    @Override
    public void onPlayStart() {
        // Recognition is stopped while the player emits and restarted in onPlayEnd, so no symbols
        // are collected during playback.
        stopReceive();
        LogHelper.d(TAG, "start play");
    }

    @Override
    public void onPlayEnd() {
        startReceive();
        LogHelper.d(TAG, "stop play");
    }

    // Layout: 1 byte checksum + 1 byte length + payload, all hex-encoded
    public static String strToHexStrParLen(String s){

        // Null or empty input yields an empty string with no header.
        if (s == null || s.equals("")){
            return "";
        }

        // The length is the char count cast to a byte, so it wraps past 127 and modulo 256; the
        // receiver casts its count the same way before comparing.
        byte byteLength = (byte)s.length();
        // The checksum is the byte sum of the default-charset bytes; for "AB", 0x41 + 0x42 gives
        // 0x83, so the result is "83024142".
        byte sum = addByteArray(s.getBytes());
        String sumHex = new String(Hex.encodeHex(new byte[]{sum}));
        String lengthHex = new String(Hex.encodeHex(new byte[] {byteLength}));
        char[] out = Hex.encodeHex(s.getBytes());
        return sumHex + lengthHex + new String(out);
    }

    public static byte addByteArray(byte[] b) {
        // Summing into a byte wraps on overflow, so the result is the sum modulo 256 as a signed
        // byte.
        byte result = 0;
        for (int plus = 0; plus < b.length; plus++) {
            result += b[plus];
        }
        return result;
    }

    public static String strHexToStrParLen(String hexStr){
        String str = "";
        // Strings under five characters hold at most the four-digit header, so they are rejected
        // with an empty result.
        if (hexStr == null || hexStr.equals("") || hexStr.length() < 5){
            return "";
        }
        try {
            String header = hexStr.substring(0,4);
            String data = hexStr.substring(4,hexStr.length());

            // Decoding throws DecoderException on an odd digit count or a non-hex character, for
            // example a partial message in per-symbol mode; it is caught and the method returns
            // empty.
            byte[] hex = Hex.decodeHex(header.toCharArray());
            byte[]hexData = Hex.decodeHex(data.toCharArray());

            byte sum = addByteArray(hexData);
            // hex[0] is the checksum byte and hex[1] the length.
            byte checksum = hex[0];
            String strData = new String(hexData, "UTF-8");

            byte dataLength2 = (byte)strData.length();
            // The text is returned only when both the byte sum and the char count match the
            // header; otherwise str stays empty.
            if ( (sum == checksum) && (dataLength2 == hex[1]) ) {
                str = new String(hexData, "UTF-8");
            }
        } catch (DecoderException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return str;

    }


    // Separates repeated characters with the control character so each symbol is distinct
    public static String dosPrcDataToSend(String s){
        String ret = s;
        // The loop bound is read again on each pass because every insert makes the string longer.
        for(int i = 0; i < ret.length() - 1; i++){
            if (ret.charAt(i) == ret.charAt(i + 1)){
                ret = insertAt(ret, i+1, DEV_CONTROL_CHR);
                // Stepping past the inserted x makes the next pass compare the repeated char with
                // its successor; "330133" becomes "3x30133" and then "3x3013x3".
                i++;
                continue;
            }
        }

        return ret;
    }

    public static String dosPrcDataToRecv(String s){
        String ret = s;
        // Removes every x, which undoes dosPrcDataToSend; the framed payload holds only lowercase
        // hex digits, so no real data is lost.
        ret = ret.replace(DEV_CONTROL_CHR, "");
        return ret;
    }

    public static String insertAt(String origin, int position, String insert) {
        StringBuilder sb = new StringBuilder(origin);
        sb.insert(position, insert);
        return sb.toString();
    }

    /**
     * Runs on the Looper of the thread that built DosManager, so the buffer and the static results
     * change there in message order.
     */
    private static class RegHandler extends Handler {
        private EditText mRecognisedEditTextSsid;
        private EditText mRecognisedEditTextSsidPsw;
        /**
         * Accumulates the symbols of one session; it is cleared by MSG_RECG_START.
         */
        private StringBuilder mTextBuilder = new StringBuilder();

        public RegHandler(EditText ssidEdit, EditText pswEdit){
            mRecognisedEditTextSsid = ssidEdit;
            mRecognisedEditTextSsidPsw = pswEdit;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SET_RECG_TEXT:
                    final char c = (char)msg.arg1;
                    mTextBuilder.append(c);
                    publicMsg = mTextBuilder.toString();


                    if (!onlyCompleteMsg){
                        // Until enough symbols have arrived for the checksum and length to match,
                        // this yields empty and the callback reports false.
                        validMsg = strHexToStrParLen(dosPrcDataToRecv(mTextBuilder.toString()));
                        if (!validMsg.equals("")){
                            isValidMsgReady=true;
                        }else{
                            isValidMsgReady=false;
                        }
                        if (msgListenerCback != null){
                            msgListenerCback.DosDataRecvCall(dosPrcDataToRecv(mTextBuilder.toString()), validMsg, isValidMsgReady);
                        }
                    }
                    break;
                case MSG_RECG_START:
                    // Each recognition session starts with an empty buffer and message.
                    mTextBuilder.delete(0, mTextBuilder.length());
                    publicMsg = "";
                    break;
                case MSG_RECG_END:
                    LogHelper.d(TAG, "recognition end");
                    break;
            }
            super.handleMessage(msg);
        }
    }

}
