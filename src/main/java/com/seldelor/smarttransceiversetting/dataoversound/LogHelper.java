package com.seldelor.smarttransceiversetting.dataoversound;

import android.util.Log;

/**
 * Debug logging for the data-over-sound modem.
 */
public class LogHelper {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
