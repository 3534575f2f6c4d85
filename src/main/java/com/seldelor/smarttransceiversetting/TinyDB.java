package com.seldelor.smarttransceiversetting;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps lists of strings in the app's preference file (Preferences.MyPREFERENCES), each list as
 * one string joined with a separator. putListString applies the change in memory at once; the
 * commit in Preferences.saveAddrHistory, made on the same file, writes it to disk.
 */
public class TinyDB {
    // Three rarely typed characters, unlikely to occur in an address.
    private static final String LIST_SEPARATOR = "\u201A\u2017\u201A";

    private SharedPreferences preferences;

    public TinyDB(Context context) {
        preferences = context.getSharedPreferences(Preferences.MyPREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * A new list the caller may change; empty when nothing was saved under key.
     */
    public List<String> getListString(String key) {
        return new CopyOnWriteArrayList<>(Arrays.asList(TextUtils.split(preferences.getString(key, ""), LIST_SEPARATOR)));
    }

    public void putListString(String key, List<String> stringList) {
        preferences.edit().putString(key, TextUtils.join(LIST_SEPARATOR, stringList)).apply();
    }
}
