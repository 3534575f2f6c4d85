/*
 * Groups the app's callback interfaces with a few public static slots where listeners are kept for
 * later use. The slots start null, so code reading them must check before calling. Each slot holds
 * one listener, and assigning a new one replaces the old.
 */
package com.seldelor.smarttransceiversetting;

import android.net.wifi.ScanResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Interface {
    public static ScanWifiCallback scanwificback = null;
    public static WaitWifiStsCallback waitwifistscback= null;
    public static WaitWifiEnabledCallback waitwifienabledcback= null;
    public static WifiApManagerCallback wifiapmanagercback= null;
    public static ScanDeviceWifiCallback scanDeviceWifiCallback= null;
    public static GetSongListCallback getSongListCback= null;
    public static GetDdnsLogCallback getDdnsLogCback= null;
    public interface SpeakCallback {
        public void SpeakCall(String st);
    }
    public interface KeyBoardListener {
        public void KeyBoardListenerCall(boolean isShown);
    }
    public interface ScanWifiCallback {
        public void ScanWifiCall(List<ScanResult> svr);
    }
    public interface SearchWifiCallback {
        public void SearchWifiCall(ScanResult svr);
    }
    public interface ConnectWifiCallback {
        public void ConnectWifiCall(int status, String info);
    }
    public interface UpdateBcrConfigCallback {
        public void UpdateBcrConfigCall(boolean status);
    }
    public interface GetPrnWifiScanListCallback {
        public void GetPrnWifiScanListCall(boolean status);
    }
    public interface GetBcrWifiScanListCallback {
        public void GetBcrWifiScanListCall(boolean status);
    }
    public interface ScanDeviceWifiCallback {
        public void ScanDeviceWifiCall(List<ScanResult> svr);
    }
    public interface ListDialogCallback {
        public void ListDialogCall(String st, int pos);
    }
    /**
     * DosManager calls this with the received symbols stripped of separators, the decoded text or
     * an empty string, and true only when that text is non-empty.
     */
    public interface DosDataRecvCallback {
        public void DosDataRecvCall(String rawMsg,  String validMsg, boolean status);
    }
    public interface WaitWifiStsCallback {
        public void WaitWifiStsCall();
    }
    public interface WaitWifiEnabledCallback {
        public void WaitWifiEnabledCall();
    }
    public interface WifiApManagerCallback{
        public void WifiApManagerCall(boolean status);
    }
    public interface WifiApClientListCallback{
        /**
         * The client list arrives as a CopyOnWriteArrayList, so it can be iterated while other
         * threads change it without a ConcurrentModificationException.
         */
        public void WifiApClientListCall(CopyOnWriteArrayList<ClientScanResult> clientScanList);
    }
    public interface VoiceReadyCallback {
        public void VoiceReadyCall(int status);
    }
    public interface GetSongListCallback{
        public void GetSongListCall(List<String> songLists);
    }
    public interface GetDdnsLogCallback{
        public void GetDdnsLogCall(List<String> ddnsLogs);
    }

}
