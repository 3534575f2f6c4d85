/*
 * Turns the device's Wi-Fi hotspot on or off through WifiManager methods found by reflection, and
 * lists hotspot clients from the kernel ARP table. configApState returns at once if the hotspot is
 * already in the requested state. Otherwise it shows a progress message, turns Wi-Fi off, writes a
 * fixed hidden network name and key into the hotspot configuration, and asks for the new state. It
 * then stores a polling callback in the static waitapstscback and stamps
 * SmartTransceiverSetActivity.apWaitTmout. Other code must call WaitApStsCall repeatedly until the
 * callback sets the field back to null. Results go to the static Interface.wifiapmanagercback.
 */
package com.seldelor.smarttransceiversetting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.concurrent.CopyOnWriteArrayList;

public class WifiApManager {

    //check whether wifi hotspot on or off
    public static boolean isApOn(Context context) {
        WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Any failure, such as the method not being found or the call being refused, is swallowed
        // and reported as off.
        try {
            Method method = wifimanager.getClass().getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(wifimanager);
        }
        catch (Throwable ignored)
        {}
        return false;
    }

    public interface WaitApStsCallback
    {
        public abstract void WaitApStsCall();
    }
    /**
     * Non-null only while a state change is pending; the poller clears it once the state is
     * reached or the wait times out.
     */
    public static WaitApStsCallback waitapstscback;

    //toggle wifi hotspot on or off
    public static boolean configApState(Activity activ, ProgressDialog prgdlg, final boolean sts, Interface.WifiApManagerCallback callbk)
    {
        // Stored in a shared static field, so a new call replaces the callback of any change still
        // pending.
        Interface.wifiapmanagercback = callbk;
        final ShowMessage showmsg = new ShowMessage(activ, R.style.Theme_AppCompat_DayNight_Dialog);
        final Context context = activ.getApplicationContext();
        WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (sts){
            if (isApOn(context)){
                if (Interface.wifiapmanagercback!=null) Interface.wifiapmanagercback.WifiApManagerCall(true);
                return true;
            }else{
                showmsg.showProgress("Please wait...\nis configuring HotSpot as main router...", true);
                //turn wifi off as session hotspot open
                if (wifimanager != null) {
                    wifimanager.setWifiEnabled(false);
                }
            }
        }else{
            if (!isApOn(context)) {
                if (Interface.wifiapmanagercback!=null) Interface.wifiapmanagercback.WifiApManagerCall(true);
                return true;
            }else{
                showmsg.showProgress("Please wait...\nis turning off the HotSpot...", true);
            }
        }
        // A null WifiManager also reaches this point; the getClass call below then throws, and the
        // catch turns that into a false result.
        WifiConfiguration wificonf = new WifiConfiguration();

        try {
            Method getconfmethod = wifimanager.getClass().getMethod("getWifiApConfiguration");

            wificonf = (WifiConfiguration) getconfmethod.invoke(wifimanager);

            //config SSID device
            wificonf.SSID = "SMC-ROUTER";
            wificonf.preSharedKey = "12345678";
            //show or hide SSID on android list
            wificonf.hiddenSSID = true;

            //turn hotspot on/off as session; Wi-Fi stays off, as switched off above for the hotspot
            wifimanager.setWifiEnabled(false);
            Method setconfmethod = wifimanager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            // sts is passed straight through, so the same call serves both switching on and
            // switching off.
            setconfmethod.invoke(wifimanager, wificonf, sts);

            // if successful
            final Method isWifiApEnabledmethod = wifimanager.getClass().getMethod("isWifiApEnabled");
            // Start of the 30000 ms wait checked in the poller. For example, stamped at time t and
            // polled at t+31000, the timeout branch fires whatever the hotspot state.
            SmartTransceiverSetActivity.apWaitTmout = System.currentTimeMillis();
            waitapstscback = new WaitApStsCallback() {
                @Override
                public void WaitApStsCall() {
                    try {
                        // Each poll that matches none of the three conditions does nothing, so the
                        // callback stays set for the next poll.
                        if ((sts && (boolean) isWifiApEnabledmethod.invoke(wifimanager)) ||
                                (!sts && !(boolean) isWifiApEnabledmethod.invoke(wifimanager)) ||
                                SmartTransceiverSetActivity.apWaitTmout + 30000 < System.currentTimeMillis()) {
                            waitapstscback = null;
                            showmsg.showProgress("", false);
                            // Only the switch-on path re-checks the result. On the switch-off path
                            // a timeout still reports true even if the hotspot is still on.
                            if (sts) {
                                if (isApOn(context)) {
                                    if (Interface.wifiapmanagercback != null)
                                        Interface.wifiapmanagercback.WifiApManagerCall(true);
                                } else {
                                    ConfirmDialog.ConfirmDialog(SmartTransceiverSetActivity.SmartTransceiverSetAct, "Configure hotspot failed!,please set hotspot manualy and use this SSID:\nSSID \"SMC-ROUTER\" & Password \"12345678\"", "", "", 0, "", 0, "", "", "Close",
                                            new ConfirmDialog.Interface.ConfirmDialogCallback() {
                                                @Override
                                                public void ConfirmDialogCall(int result) {
                                                    // Only a dialog result of 2 reports true; any other
                                                    // result reports nothing.
                                                    if (result == 2) {
                                                        if (Interface.wifiapmanagercback != null)
                                                            Interface.wifiapmanagercback.WifiApManagerCall(true);
                                                    }
                                                }
                                            });
                                }
                            } else {
                                if (Interface.wifiapmanagercback != null)
                                    Interface.wifiapmanagercback.WifiApManagerCall(true);
                            }
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            };


            // true here means polling has started, not that the hotspot has changed; the real
            // outcome comes through the callback.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            showmsg.showProgress("", false);
        }
        if (Interface.wifiapmanagercback!=null) Interface.wifiapmanagercback.WifiApManagerCall(false);
        return false;
    }

    public static void getClientList(boolean onlyReachables, int reachableTimeout, Interface.WifiApClientListCallback callbk) {
        // Loosens StrictMode on the calling thread so the blocking reachability checks below are
        // not rejected when run on the UI thread.
        StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(threadPolicy);

        CopyOnWriteArrayList<ClientScanResult> clientlist = new CopyOnWriteArrayList<>();

        String lineip = "";
        BufferedReader br = null;
        try {
            clientlist = new CopyOnWriteArrayList<ClientScanResult>();
            br = new BufferedReader(new FileReader("/proc/net/arp"));
            try {
                while ((lineip = br.readLine()) != null) {
                    String[] splitip = lineip.split(" +");
                    if (splitip != null && splitip.length >= 4) {
                        String macip = splitip[3];
                        // Skips the header line and any row whose fourth field is not a
                        // colon-separated hardware address.
                        if (macip.matches("..:..:..:..:..:..")) {
                            // Blocks for up to reachableTimeout ms per entry, so five entries at
                            // 1000 ms can take up to five seconds.
                            boolean isReachable = InetAddress.getByName(splitip[0]).isReachable(reachableTimeout);
                            if (!onlyReachables) {
                                clientlist.add(new ClientScanResult(splitip[0], splitip[3], splitip[5], isReachable));
                            } else {
                                if (isReachable) clientlist.add(new ClientScanResult(splitip[0], splitip[3], splitip[5], isReachable));
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // An exception here ends the scan early but keeps the entries already added.
                Log.d("TEST", "Exception e");
            } finally {
                try {
                    // br is non-null here because the reader opened before this inner try was
                    // entered.
                    br.close();
                } catch (IOException ex) {
                    Log.d("TEST", "IOException e");
                }
            }
        } catch (Exception e) {
            // reader could not be opened; report what was collected so far
            Log.d("TEST", "Exception e");
        }
        // The callback runs even after a failure, possibly with an empty list.
        if (callbk != null) callbk.WifiApClientListCall(clientlist);
    }
}
