package com.seldelor.smarttransceiversetting;

import android.widget.Spinner;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Small static helpers shared by the screens.
 */
public class SmartTransceiverUtils {

    /**
     * null when the text is null, empty or cannot be resolved. A host name rather than a literal
     * address makes InetAddress.getByName do a DNS lookup, which blocks the calling thread.
     */
    public static InetAddress toInetAddress(String ip) {
        if (ip == null || ip.isEmpty()) return null;
        try {
            return InetAddress.getByName(ip);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The decimal number in str, or 0 when str is null or not a whole int.
     */
    public static int getInt(String str) {
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * True when getInt would read str as a number rather than fall back to 0.
     */
    public static boolean isNumber(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * This phone's Wi-Fi address, "0.0.0.0" when it has none.
     */
    public static String getLocalIp() {
        return Function.getWifiApIpAddress();
    }

    /**
     * Spinner has no public call that closes its open dropdown, but its onDetachedFromWindow
     * dismisses the popup, so it is called by reflection.
     */
    public static void hideSpinnerDropDown(Spinner spinner) {
        try {
            Method method = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
            method.setAccessible(true);
            method.invoke(spinner);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
