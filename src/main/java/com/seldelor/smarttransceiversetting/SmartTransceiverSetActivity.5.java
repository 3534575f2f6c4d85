package com.seldelor.smarttransceiversetting;
import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The settings screen for one connected device. It sends text commands to the device, shows router
 * and Zello Work pages in an embedded WebView, and fills the spinners. Most state is static, so
 * the helpers and callbacks can reach it without an instance.
 */
public class SmartTransceiverSetActivity extends AppCompatActivity {
    /**
     * Index order matters: index 0 is the "Disable" choice, and updateDdnsProviderList builds its
     * entries in this order.
     */
    public static final String[] ddnsProviderName = {"Disable", "NoIp", "DynDns", "ComExe"};
    /**
     * A single shared list that is rebuilt in place by updateDdnsProviderList.
     */
    public static final CopyOnWriteArrayList<StateDdns> listStateDdns = new CopyOnWriteArrayList<>();
    /**
     * A static activity reference used as the context for dialogs, adapters and speech in static
     * helpers and callbacks.
     */
    static Activity SmartTransceiverSetAct;
    public static ListDialog songListDialog;
    public static boolean mMaster = false;
    public static boolean isSmartTransceiverSetActVisible = false;
    public static boolean lastConnectionStatus = false;
    public static boolean isWebViewActive = false;
    public static boolean isAppStarted = false;
    public static ShowMessage showMessage;
    public static MenuItem registerDeviceMenu;
    public static MenuItem unregisterDeviceMenu;
    public static MenuItem sendCmdMenu;
    public static MenuItem exitMenu;
    public static String reqUpdateActionBarTitle = "";
    public static EditText RouterAddrEx;
    public static EditText SsidEx;
    public static EditText SsidPswEx;
    public static LinearLayout Layout_Mode0;
    public static LinearLayout Layout_WebView;
    public static Button AddZelloContactBtn;
    public static TextToSpeak Spk;
    private boolean rptMainEnabled = false;
    private WebView myWebView;

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Runs on every menu opening, so in device mode 1 "!cancelAback" is sent each time the
        // menu is shown.
        if (DeviceData.deviceMode == 1) {
            sendDataToDevice("!cancelAback");
        }
        // Visibility is recomputed on every opening because mMaster and deviceMode can change
        // after onCreateOptionsMenu ran. This uses the same rule as onCreateOptionsMenu: the
        // device menus are hidden only when not master and in mode 0, and Exit is shown in any
        // mode above 0.
        if (!mMaster && DeviceData.deviceMode == 0) {
            registerDeviceMenu.setVisible(false);
            unregisterDeviceMenu.setVisible(false);
            sendCmdMenu.setVisible(false);
        } else {
            registerDeviceMenu.setVisible(true);
            unregisterDeviceMenu.setVisible(true);
            sendCmdMenu.setVisible(true);
        }

        if (DeviceData.deviceMode > 0) {
            exitMenu.setVisible(true);
        } else {
            exitMenu.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // These static references are what onMenuOpened toggles, so it needs this method to have
        // run first.
        registerDeviceMenu = menu.findItem(R.id.registerDeviceMenu);
        unregisterDeviceMenu = menu.findItem(R.id.unregisterDeviceMenu);
        sendCmdMenu = menu.findItem(R.id.sendCmdMenu);
        exitMenu = menu.findItem(R.id.exitMenu);

        if (!mMaster && DeviceData.deviceMode == 0) {
            registerDeviceMenu.setVisible(false);
            unregisterDeviceMenu.setVisible(false);
            sendCmdMenu.setVisible(false);
        } else {
            registerDeviceMenu.setVisible(true);
            unregisterDeviceMenu.setVisible(true);
            sendCmdMenu.setVisible(true);
        }

        if (DeviceData.deviceMode > 0) {
            exitMenu.setVisible(true);
        } else {
            exitMenu.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Button value 2 in the dialog callbacks is the positive (confirm) button.
        switch (item.getItemId()) {
            case R.id.aboutMenu:
                About.dispAbout(SmartTransceiverSetAct);
                return true;
            case R.id.aboutDeviceMenu:
                sendDataToDevice("?reqAbout");
                return true;
            case R.id.settingZelloWorkMenu:
                if (DeviceData.zelloWorkNetwork != null && !DeviceData.zelloWorkNetwork.isEmpty()) {
                    showWebView("http://" + DeviceData.zelloWorkNetwork.replace("http://", ""));
                } else {
                    showMessage.ShowMsg(true, "Zello Work network is empty!", 5000, false);
                }
                return true;
            case R.id.registerDeviceMenu:
                ConfirmDialog.ConfirmDialog(
                        SmartTransceiverSetAct,
                        "Are you sure to register this device?",
                        "Password",
                        "",
                        4,
                        "DEVICE_PASSWORD",
                        2,
                        "Cancel",
                        "",
                        "Register",
                        new ConfirmDialog.Interface.ConfirmDialogCallback() {
                            @Override
                            public void ConfirmDialogCall(int mButtonPressed) {
                                if (mButtonPressed == 2) {

                                    sendDataToDevice("!regDev");
                                }
                            }
                        }
                );
                return true;
            case R.id.unregisterDeviceMenu:
                ConfirmDialog.ConfirmDialog(
                        SmartTransceiverSetAct,
                        "Are you sure to unregister this device?",
                        "Password",
                        "",
                        4,
                        "DEVICE_PASSWORD",
                        2,
                        "Cancel",
                        "",
                        "unRegister",
                        new ConfirmDialog.Interface.ConfirmDialogCallback() {
                            public void ConfirmDialogCall(int mButtonPressed) {
                                if (mButtonPressed == 2) {

                                    sendDataToDevice("!unregDev");
                                }
                            }
                        }
                );
                return true;
            case R.id.sendCmdMenu:
                ConfirmDialog.ConfirmDialog(
                        SmartTransceiverSetAct,
                        "Type Command...",
                        "Command",
                        "",
                        3,
                        "",
                        0,
                        "Cancel",
                        "",
                        "Send",
                        new ConfirmDialog.Interface.ConfirmDialogCallback() {
                            public void ConfirmDialogCall(int mButtonPressed) {
                                if (mButtonPressed == 2) {
                                    // The typed text is sent to the device unchanged as a raw
                                    // command.
                                    sendDataToDevice(ConfirmDialog.getTextInput1());
                                }
                            }
                        }
                );
                return true;
            case R.id.installUpdateMenu:
                ConfirmDialog.ConfirmDialog(
                        SmartTransceiverSetAct,
                        "Please insert Apk on USB.\nare you ready?",
                        "",
                        "",
                        0,
                        "",
                        0,
                        "Cancel",
                        "",
                        "Update",
                        new ConfirmDialog.Interface.ConfirmDialogCallback() {
                            public void ConfirmDialogCall(int mButtonPressed) {
                                if (mButtonPressed == 2) {
                                    sendDataToDevice("!installUpd");
                                }
                            }
                        }
                );
                return true;
            case R.id.checkSystemUpdateMenu:
                sendDataToDevice("!chkUpd");
                return true;
            case R.id.installFromInetMenu:
                ConfirmDialog.ConfirmDialog(
                        SmartTransceiverSetAct,
                        "Update system from server?",
                        "",
                        "",
                        0,
                        "",
                        0,
                        "Cancel",
                        "",
                        "Update",
                        new ConfirmDialog.Interface.ConfirmDialogCallback() {
                            public void ConfirmDialogCall(int mButtonPressed) {
                                if (mButtonPressed == 2) {
                                    sendDataToDevice("!inetInstall");
                                }
                            }
                        }
                );
                return true;
            case R.id.installZelloWorkMenu:
                ConfirmDialog.ConfirmDialog(
                        SmartTransceiverSetAct,
                        "Please insert Zello Work Apk on USB.\nare you ready?",
                        "",
                        "",
                        0,
                        "",
                        0,
                        "Cancel",
                        "",
                        "Install",
                        new ConfirmDialog.Interface.ConfirmDialogCallback() {
                            public void ConfirmDialogCall(int mButtonPressed) {
                                if (mButtonPressed == 2) {
                                    sendDataToDevice("!installZw");
                                }
                            }
                        }
                );
                return true;
            case R.id.registerZelloWorkMenu:
                showWebView("http://zellowork.com");
                return true;
            case R.id.restartMenu:
                ConfirmDialog.ConfirmDialog(
                        SmartTransceiverSetAct,
                        "Restart device?",
                        "",
                        "",
                        0,
                        "",
                        0,
                        "Cancel",
                        "",
                        "Yes",
                        new ConfirmDialog.Interface.ConfirmDialogCallback() {
                            public void ConfirmDialogCall(int mButtonPressed) {
                                if (mButtonPressed == 2) {
                                    sendDataToDevice("!restart");
                                    // After a restart request, the local RX/TX state is reset to 0
                                    // and a status redraw is flagged.
                                    DeviceData.RxTxStatus = 0;
                                    DeviceData.userRxTxStatus = 0;
                                    DeviceData.reqUpdateRxTxSts = true;
                                }
                            }
                        }
                );
                return true;
            case R.id.shutdownMenu:
                ConfirmDialog.ConfirmDialog(
                        SmartTransceiverSetAct,
                        "Shutdown device?",
                        "",
                        "",
                        0,
                        "",
                        0,
                        "Cancel",
                        "",
                        "Yes",
                        new ConfirmDialog.Interface.ConfirmDialogCallback() {
                            public void ConfirmDialogCall(int mButtonPressed) {
                                if (mButtonPressed == 2) {
                                    sendDataToDevice("!shutdown");
                                    // The local RX/TX state is reset the same way as after a
                                    // restart.
                                    DeviceData.RxTxStatus = 0;
                                    DeviceData.userRxTxStatus = 0;
                                    DeviceData.reqUpdateRxTxSts = true;
                                }
                            }
                        }
                );
                return true;
            case R.id.exitMenu:
                // The exit command carries the current mode, for example "!exit=2" in mode 2.
                sendDataToDevice("!exit=" + String.valueOf(DeviceData.deviceMode));
                return true;
            case R.id.settingRouterMenu:
                String msg = "Fill in this router address!";
                if (!RouterAddrEx.getText().toString().isEmpty()) {
                    msg = "This Router address correct?";
                }
                // The dialog input is seeded with the current router address before the dialog
                // opens, so the user can confirm or edit it.
                ConfirmDialog.putTextInput1(RouterAddrEx.getText().toString());
                ConfirmDialog.ConfirmDialog(
                        SmartTransceiverSetAct,
                        msg,
                        "Router address",
                        "",
                        6,
                        "",
                        0,
                        "",
                        "",
                        "Ok",
                        new ConfirmDialog.Interface.ConfirmDialogCallback() {
                            public void ConfirmDialogCall(int mButtonPressed) {
                                if (mButtonPressed == 2) {
                                    if (!ConfirmDialog.getTextInput1().isEmpty()) {
                                        showWebView("http://" + ConfirmDialog.getTextInput1().replace("http://", ""));
                                    } else {
                                        showMessage.ShowMsg(true, "Router Address is empty!", 5000, false);
                                    }
                                }
                            }
                        }
                );
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Order matters here. The layouts are swapped back first, then the page is blanked and paused.
     * pauseTimers pauses timers for every WebView in the process, and showWebView undoes that with
     * resumeTimers.
     */
    public void closeWebView() {
        Layout_WebView.setVisibility(View.GONE);
        Layout_Mode0.setVisibility(View.VISIBLE);
        myWebView.clearHistory();
        myWebView.clearCache(true);
        myWebView.loadUrl("about:blank");
        myWebView.onPause();
        myWebView.removeAllViews();
        myWebView.destroyDrawingCache();
        myWebView.pauseTimers();
        // The field is dropped here; showWebView looks the view up again on the next open.
        myWebView = null;
        // Clearing the flag lets showWebView open a page again and lets Back leave the activity.
        isWebViewActive = false;
    }

    public void showWebView(String url) {
        // While a page is open, further requests are ignored; the first URL stays until
        // closeWebView.
        if (isWebViewActive) return;
        myWebView = (WebView) findViewById(R.id.webview);

        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.loadUrl(url);

        // With a WebViewClient set, link clicks load inside this view instead of being handed to
        // an external browser.
        myWebView.setWebViewClient(new WebViewClient());
        myWebView.canGoBackOrForward(5);
        Layout_Mode0.setVisibility(View.GONE);
        Layout_WebView.setVisibility(View.VISIBLE);

        // This reverses the process-wide pauseTimers from closeWebView; without it, scripts on the
        // new page would stay paused.
        myWebView.resumeTimers();
        myWebView.buildDrawingCache(true);
        myWebView.onResume();
        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                callback.invoke(origin, true, false);
            }
        });
        isWebViewActive = true;
    }

    /**
     * @noinspection SameParameterValue
     */
    public static void setItemOnSpinner(Spinner spinner, String[] mItemsOnSpinner, int position, Boolean clickable, String bkColor) {
        // A selection the user already made (above 0) overrides the position argument, so
        // redrawing a spinner keeps its choice. Selection 0 is never carried over, so the passed
        // position applies then.
        if (spinner != null && spinner.getCount() > 0 && spinner.getSelectedItemPosition() > 0) {
            position = spinner.getSelectedItemPosition();
        }
        // A null item array becomes a single "empty" entry so the adapter always has something to
        // show.
        if (mItemsOnSpinner == null) mItemsOnSpinner = new String[]{"empty"};

        ArrayAdapter<String> dataAdapter;
        // bkColor must not be null: a switch on a null String throws NullPointerException. Any
        // value other than "blue" or "green" uses the light grey layout.
        switch (bkColor) {
            case "blue":
                dataAdapter = new ArrayAdapter<>(SmartTransceiverSetAct, R.layout.spinner_item_blue, mItemsOnSpinner);
                break;
            case "green":
                dataAdapter = new ArrayAdapter<>(SmartTransceiverSetAct, R.layout.spinner_item_green, mItemsOnSpinner);
                break;
            default:
                dataAdapter = new ArrayAdapter<>(SmartTransceiverSetAct, R.layout.spinner_item_lightgrey, mItemsOnSpinner);
                break;
        }

        if (clickable) spinner.setEnabled(true);
        else spinner.setEnabled(false);

        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        if (spinner != null && spinner.getCount() > 0) {
            // Out-of-range positions are ignored and the adapter's default selection stays. For
            // example, position 5 with 3 items leaves the selection unchanged.
            if (spinner.getCount() > position) spinner.setSelection(position);
        }
    }

    /**
     * Replaces the shared DeviceData.myAdapter, then enables the Zello contact button once a list
     * is in place.
     */
    private static void setSpinnerData(CopyOnWriteArrayList<StateVO> myItemList, Spinner spinner, int position, boolean multipleChoice, MyAdapter.Interface.MyAdapterCheckedCallback myCheckedCback) {
        DeviceData.myAdapter = new MyAdapter(
                SmartTransceiverSetAct,
                0,
                myItemList,
                spinner,
                multipleChoice,
                myCheckedCback
        );

        spinner.setAdapter(DeviceData.myAdapter);
        if (myItemList.size() > 0) {
            if (myItemList.size() > position) spinner.setSelection(position);
        }
        if (AddZelloContactBtn != null) AddZelloContactBtn.setEnabled(true);
    }

    /**
     * Rebuilds the shared DDNS provider list, then sets the status on the selected entry before
     * building the adapter. position must be 0..3 (one per ddnsProviderName entry); anything else
     * makes get() throw IndexOutOfBoundsException.
     */
    private static void setDdnsSpinnerData(Spinner spinner, int position, int statusIndex) {
        CopyOnWriteArrayList<StateDdns> myItemList;
        myItemList = updateDdnsProviderList();
        myItemList.get(position).setStatus(statusIndex);

        DeviceData.myAdapterDdns = new MyAdapterDdns(
                SmartTransceiverSetAct,
                0,
                myItemList,
                spinner
        );

        spinner.setAdapter(DeviceData.myAdapterDdns);
        if (myItemList.size() > 0) {
            if (myItemList.size() > position) spinner.setSelection(position);
        }
    }

    /**
     * Clears and refills the shared static listStateDdns in place and returns that same instance,
     * so every holder of the list sees the rebuilt entries. Entry 0 ("Disable") gets false as its
     * last flag; every provider after it gets true. All statuses start at 0.
     */
    public static CopyOnWriteArrayList<StateDdns> updateDdnsProviderList() {
        listStateDdns.clear();
        for (int i = 0; i < ddnsProviderName.length; i++) {
            if (i == 0) {
                listStateDdns.add(new StateDdns(ddnsProviderName[i], 0, false));
            } else {
                listStateDdns.add(new StateDdns(ddnsProviderName[i], 0, true));
            }
        }
        return listStateDdns;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open web page first and leaves the activity only when none is shown.
        if (isWebViewActive) {
            closeWebView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only one of the two activities is flagged visible at a time.
        isSmartTransceiverSetActVisible = true;
        DeviceSearchActivity.isDeviceSearchActVisible = false;

        // The Wi-Fi manager is rebound to this activity's SSID and password fields on every
        // resume.
        DeviceSearchActivity.wifiConManager.setActivity(SmartTransceiverSetAct, SsidEx, SsidPswEx);

        // Nothing is reconnected on the first resume; this runs only once isAppStarted is true.
        if (isAppStarted) {
            // If the transport object is gone it is created first, and the same reconnect steps
            // run from its init callback. That path also requests "?reqClientIdData", while the
            // branch for an existing transport requests only "?reqcfg".
            if (DeviceSearchActivity.tcpUdpClientServer == null) {
                TcpUdpRegListener.initTcpUdp(new TcpUdpClientServer.Interface.TcpUdpInitCallback() {
                    @Override
                    public void TcpUdpInitCall() {
                        if (!DeviceSearchActivity.tcpUdpClientServer.isClientConnected()) {
                            reqUpdateActionBarTitle = "Reconnecting...";
                            Log.d("TEST", "[onResume]Reconnecting...");
                            DeviceSearchActivity.tcpUdpClientServer.reconnect(10000, new TcpUdpClientServer.Interface.TcpUdpReconnectCallback() {
                                @Override
                                public void TcpUdpReconnectCall(boolean connStatus) {
                                    // Keep-alive is restored whether or not the reconnect
                                    // succeeded; onPause sets it to 0.
                                    DeviceSearchActivity.tcpUdpClientServer.setClientKeepAliveTCP(10000);
                                    lastConnectionStatus = connStatus;
                                    // The title goes back to the device name after any reconnect
                                    // attempt. Config is requested only when connected.
                                    reqUpdateActionBarTitle = DeviceData.deviceName;
                                    if (connStatus) {
                                        sendDataToDevice("?reqcfg");
                                        sendDataToDevice("?reqClientIdData");
                                    }
                                }
                            });
                        } else {
                            sendDataToDevice("?reqcfg");
                            sendDataToDevice("?reqClientIdData");
                        }

                        // The speech engine is recreated here because onPause shuts it down and
                        // sets it to null.
                        if (Spk == null) Spk = new TextToSpeak(SmartTransceiverSetAct, 2000, null);

                        startMainMon();

                        // If the song list dialog was open while paused, its contents are
                        // reloaded.
                        if (songListDialog.isListDialogShown()) {
                            getSongListData(new Interface.GetSongListCallback() {
                                @Override
                                public void GetSongListCall(List<String> listAllSong) {
                                    // The callback clears its own registration so it fires once
                                    // per request.
                                    Interface.getSongListCback = null;
                                    SettingData.listAllSong = listAllSong;
                                    if (SettingData.listAllSong != null && !SettingData.listAllSong.isEmpty()) {
                                        // -1 marks that no song is playing or paused.
                                        int playingNumber = -1;
                                        if (DeviceData.mpPlay || DeviceData.mpPause) {
                                            playingNumber = SettingData.currentSongPos;
                                        }
                                        songListDialog.updateListDialog(playingNumber, (DeviceData.mpPlay || DeviceData.mpPause));
                                    }
                                }
                            });

                        }
                    }
                });
            } else {
                if (!DeviceSearchActivity.tcpUdpClientServer.isClientConnected()) {
                    reqUpdateActionBarTitle = "Reconnecting...";
                    Log.d("TEST", "[onResume]Reconnecting...");
                    DeviceSearchActivity.tcpUdpClientServer.reconnect(10000, new TcpUdpClientServer.Interface.TcpUdpReconnectCallback() {
                        @Override
                        public void TcpUdpReconnectCall(boolean connStatus) {
                            DeviceSearchActivity.tcpUdpClientServer.setClientKeepAliveTCP(10000);
                            lastConnectionStatus = connStatus;
                            reqUpdateActionBarTitle = DeviceData.deviceName;
                            if (connStatus) {
                                sendDataToDevice("?reqcfg");
                            }
                        }
                    });
                } else {
                    sendDataToDevice("?reqcfg");
                }

                if (Spk == null) Spk = new TextToSpeak(SmartTransceiverSetAct, 2000, null);

                startMainMon();

                if (songListDialog.isListDialogShown()) {
                    getSongListData(new Interface.GetSongListCallback() {
                        @Override
                        public void GetSongListCall(List<String> listAllSong) {
                            Interface.getSongListCback = null;
                            SettingData.listAllSong = listAllSong;
                            if (SettingData.listAllSong != null && !SettingData.listAllSong.isEmpty()) {
                                int playingNumber = -1;
                                if (DeviceData.mpPlay || DeviceData.mpPause) {
                                    playingNumber = SettingData.currentSongPos;
                                }
                                songListDialog.updateListDialog(playingNumber, (DeviceData.mpPlay || DeviceData.mpPause));
                            }
                        }
                    });

                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isSmartTransceiverSetActVisible = false;
        // Keep-alive is turned off before disconnecting; onResume sets it back to 10000 after
        // reconnecting.
        DeviceSearchActivity.tcpUdpClientServer.setClientKeepAliveTCP(0);
        DeviceSearchActivity.tcpUdpClientServer.clientDisconnect();
        Log.d("TEST", "DEVICE POS: " + DeviceSearchActivity.getDevicePosById(DeviceData.deviceId));
        DeviceSearchActivity.deviceList.get(0).putSetting(DeviceData.getSetting());
        stopMainMon();
        if (Spk != null) {
            // The speech engine is released on every pause; onResume creates a new one.
            Spk.shutdown();
            Spk = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isSmartTransceiverSetActVisible = false;
        DeviceSearchActivity.deviceList.get(DeviceSearchActivity.devPos).putSetting(DeviceData.getSetting());
        stopMainMon();
        if (Spk != null) {
            Spk.shutdown();
            Spk = null;
        }
        // Clearing the flag makes the next onResume skip the reconnect block until the flag is set
        // again.
        isAppStarted = false;
    }

    public void stopMainMon() {
        // Clearing this flag is the whole stop action apart from the log line.
        rptMainEnabled = false;
        Log.d("TEST","Main Timer Stop!");
    }

}
