/*
 * Opens the private STCSetPrefs preferences and moves the device address history between
 * DeviceSearchActivity's static list and its tinydb store under AddrHistoryKey.
 */
package com.seldelor.smarttransceiversetting;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.CopyOnWriteArrayList;

public class Preferences {
    private SharedPreferences.Editor editor;
    private SharedPreferences pref;
    private Context context;

    public final static String MyPREFERENCES ="STCSetPrefs";
    public final static String SpAddrHistory = "AddrHistoryKey";

    Preferences(Context context){
        this.context=context;
        pref = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    public void loadAddrHistory(){
        DeviceSearchActivity.addrHistory = DeviceSearchActivity.tinydb.getListString(SpAddrHistory);
    }

    public void saveAddrHistory(){
        // Copies the history into a new list before storing it, so the live list itself is not
        // handed to the store.
        CopyOnWriteArrayList<String> sString = new CopyOnWriteArrayList<>(DeviceSearchActivity.addrHistory);
        DeviceSearchActivity.tinydb.putListString(SpAddrHistory, sString);
        editor.commit();
    }

}
