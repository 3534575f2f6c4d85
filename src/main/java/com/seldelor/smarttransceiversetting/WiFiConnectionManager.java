package com.seldelor.smarttransceiversetting;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Switches on, scans and joins the phone's Wi-Fi (SmartTransceiverSetActivity.wifiManager), and
 * lists scanned networks for the SSID field of the screen shown. Each screen makes its own
 * instance, so whatever is pending lives in static state instead: the callbacks in Interface's
 * slots, the scan and the waits in SmartTransceiverSetActivity's Wi-Fi fields. Call from the main
 * thread; the waits poll on its Looper.
 */
public class WiFiConnectionManager {
    // How often a pending wait looks at the Wi-Fi state, in milliseconds.
    private static final int waitWifiPollDly = 500;

    private Activity activity;
    private EditText ssidEx;
    private EditText ssidPswEx;

    public WiFiConnectionManager(Activity activity, EditText ssidEx, EditText ssidPswEx) {
        setActivity(activity, ssidEx, ssidPswEx);
    }

    /**
     * Points the network dialog and its pick at the screen now shown.
     */
    public void setActivity(Activity activity, EditText ssidEx, EditText ssidPswEx) {
        this.activity = activity;
        this.ssidEx = ssidEx;
        this.ssidPswEx = ssidPswEx;
    }

    public boolean isWifiEnabled() {
        return SmartTransceiverSetActivity.wifiManager.isWifiEnabled();
    }

    /**
     * Switches Wi-Fi on or off, then calls back once it is in that state or timeOut ms have passed,
     * whichever comes first (isWifiEnabled tells which). A second call before that replaces the
     * callback.
     */
    public void wifiEnabled(final boolean enable, final int timeOut, Interface.WaitWifiEnabledCallback waitWifiEnabledCback) {
        Interface.waitwifienabledcback = waitWifiEnabledCback;
        SmartTransceiverSetActivity.wifiManager.setWifiEnabled(enable);
        SmartTransceiverSetActivity.wifiWaitTmout = System.currentTimeMillis();
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SmartTransceiverSetActivity.wifiManager.isWifiEnabled() == enable
                        || System.currentTimeMillis() > SmartTransceiverSetActivity.wifiWaitTmout + timeOut) {
                    // Cleared first so that the callback runs only once.
                    Interface.WaitWifiEnabledCallback cback = Interface.waitwifienabledcback;
                    Interface.waitwifienabledcback = null;
                    if (cback != null) cback.WaitWifiEnabledCall();
                } else {
                    handler.postDelayed(this, waitWifiPollDly);
                }
            }
        }, waitWifiPollDly);
    }

    /**
     * Scans with the phone's Wi-Fi and hands the networks found to the callback, or null when the
     * scan cannot start or no result comes within ScanWifiTmOut_def. A call while a scan runs only
     * replaces the callback that scan reports to.
     */
    public void startScanWifi(Activity scanActivity, Interface.ScanWifiCallback scanWifiCback) {
        Interface.scanwificback = scanWifiCback;
        if (SmartTransceiverSetActivity.WfiScanStart) return;

        final Context context = scanActivity.getApplicationContext();
        SmartTransceiverSetActivity.wifiManagerForScan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        SmartTransceiverSetActivity.receiverWifi = new WifiScanReceiver();
        context.registerReceiver(SmartTransceiverSetActivity.receiverWifi, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        SmartTransceiverSetActivity.WfiScanStart = true;

        SmartTransceiverSetActivity.runnableScanWifiTm = new Runnable() {
            @Override
            public void run() {
                scanWifiDone(context, null);
            }
        };
        SmartTransceiverSetActivity.handlerScanWifiTm.postDelayed(SmartTransceiverSetActivity.runnableScanWifiTm, SmartTransceiverSetActivity.ScanWifiTmOut_def);

        if (!SmartTransceiverSetActivity.wifiManagerForScan.startScan()) {
            scanWifiDone(context, null);
        }
    }

    /**
     * Ends the running scan, once, for WifiScanReceiver or the timeout: stops the timeout, drops
     * the receiver and reports scanResults (null: failed) to Interface.scanwificback.
     */
    static void scanWifiDone(Context context, List<ScanResult> scanResults) {
        if (!SmartTransceiverSetActivity.WfiScanStart) return;
        SmartTransceiverSetActivity.WfiScanStart = false;
        SmartTransceiverSetActivity.handlerScanWifiTm.removeCallbacks(SmartTransceiverSetActivity.runnableScanWifiTm);
        context.getApplicationContext().unregisterReceiver(SmartTransceiverSetActivity.receiverWifi);
        SmartTransceiverSetActivity.receiverWifi = null;
        Interface.ScanWifiCallback scanWifiCback = Interface.scanwificback;
        if (scanWifiCback != null) scanWifiCback.ScanWifiCall(scanResults);
    }

    /**
     * Lists the networks by name (each once, hidden ones left out). The pick goes into the SSID
     * field and the password field takes the focus.
     */
    public void ScanWifiDialog(List<ScanResult> scanResults) {
        List<String> ssidList = new CopyOnWriteArrayList<>();
        for (ScanResult scanResult : scanResults) {
            if (!TextUtils.isEmpty(scanResult.SSID) && !ssidList.contains(scanResult.SSID)) {
                ssidList.add(scanResult.SSID);
            }
        }
        ListDialog wifiListDialog = new ListDialog(activity);
        wifiListDialog.ListDialog("LIST OF AVAILABLE WIFI", ssidList, -1, new Interface.ListDialogCallback() {
            @Override
            public void ListDialogCall(String ssid, int pos) {
                ssidEx.setText(ssid);
                ssidPswEx.requestFocus();
            }
        });
    }

    /**
     * The SSID the phone is on, without the quotes WifiInfo puts around it; WifiInfo's
     * "<unknown ssid>" when it is on none.
     */
    public String getWifiConnectionSsid() {
        SmartTransceiverSetActivity.wifiInfo = SmartTransceiverSetActivity.wifiManager.getConnectionInfo();
        String ssid = SmartTransceiverSetActivity.wifiInfo.getSSID();
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * Adds the network (WPA with a password, open with an empty one) and asks the phone to join it,
     * leaving the others. The callback, when given, gets ssid and status 1 when the request went
     * through (with waitConnected: once the phone reports that SSID), or 0 when it was refused
     * (with waitConnected: or the phone is not on it within wifiWaitTmout_def).
     * newWifiConnection is true while that wait runs; a second call replaces it.
     */
    public void ConnectWifi(final String ssid, String password, boolean waitConnected, final Interface.ConnectWifiCallback connectWifiCback) {
        WifiManager wifiManager = SmartTransceiverSetActivity.wifiManager;
        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.SSID = "\"" + ssid + "\"";
        if (password.isEmpty()) {
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            wifiConfig.preSharedKey = "\"" + password + "\"";
        }
        int netId = wifiManager.addNetwork(wifiConfig);
        boolean requested = netId != -1 && wifiManager.enableNetwork(netId, true) && wifiManager.reconnect();

        if (!requested || !waitConnected) {
            if (connectWifiCback != null) connectWifiCback.ConnectWifiCall(requested ? 1 : 0, ssid);
            return;
        }

        SmartTransceiverSetActivity.newWifiConnection = true;
        SmartTransceiverSetActivity.wifiWaitTmout = System.currentTimeMillis();
        Interface.waitwifistscback = new Interface.WaitWifiStsCallback() {
            @Override
            public void WaitWifiStsCall() {
                boolean connected = ssid.equals(getWifiConnectionSsid());
                if (connected || System.currentTimeMillis() > SmartTransceiverSetActivity.wifiWaitTmout + SmartTransceiverSetActivity.wifiWaitTmout_def) {
                    // Cleared first so that the callback runs only once.
                    Interface.waitwifistscback = null;
                    SmartTransceiverSetActivity.newWifiConnection = false;
                    if (connectWifiCback != null) connectWifiCback.ConnectWifiCall(connected ? 1 : 0, ssid);
                }
            }
        };
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Interface.WaitWifiStsCallback waitWifiStsCback = Interface.waitwifistscback;
                if (waitWifiStsCback != null) {
                    waitWifiStsCback.WaitWifiStsCall();
                    handler.postDelayed(this, waitWifiPollDly);
                }
            }
        }, waitWifiPollDly);
    }
}
