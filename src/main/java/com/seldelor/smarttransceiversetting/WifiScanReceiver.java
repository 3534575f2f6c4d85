package com.seldelor.smarttransceiversetting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by WiFiConnectionManager.startScanWifi for WifiManager.SCAN_RESULTS_AVAILABLE_ACTION;
 * the first broadcast ends the scan with the phone's scan results.
 */
public class WifiScanReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        WiFiConnectionManager.scanWifiDone(context, SmartTransceiverSetActivity.wifiManagerForScan.getScanResults());
    }
}
