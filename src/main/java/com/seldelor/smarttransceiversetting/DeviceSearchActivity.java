/*
 * Android screen that finds transceiver devices on the network, lets the user pick one, test a TCP
 * port and connect, and then opens SmartTransceiverSetActivity for the connected device. Network
 * and sound callbacks do not update views directly; they set static request fields such as
 * reqUpdateDevList, reqSetTestBackgroud, reqStartDiscovery, reqUpdAddrHistory and
 * soundCommandData. A runnable that reposts itself every 100 ms (startSearchMon) reads those
 * fields and changes the UI. Startup runs in a fixed order: onCreate waits for the TcpUdp init
 * callback, initApp attaches listeners and asks for RECORD_AUDIO and then ACCESS_COARSE_LOCATION,
 * and startApp starts the loop and the first discovery. Sound-channel messages go through
 * dosManager, and a background task compares the installed version with one read from the store
 * page.
 */
package com.seldelor.smarttransceiversetting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Toast;

import com.seldelor.smarttransceiversetting.Network.HardwareAddress;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Most state lives in static fields, so it is shared with the listeners, callbacks and static
 * helpers here without needing an instance. Those fields keep their values when the activity is
 * recreated; onCreate clears deviceList, but other flags such as devPos, isDeviceAddrEdit and
 * isAppStarted keep whatever they last held.
 */
public class DeviceSearchActivity extends AppCompatActivity
{

    private Context DeviceSearchCtx;
    /**
     * Set in onCreate. It is the activity passed to dialogs and to keyboard.hide when code runs
     * inside anonymous callbacks and static methods.
     */
    private static Activity DeviceSearchAct;

    private String currentVersion;
    /**
     * Used as the target of the update notification posted by GetVersionCode.onPostExecute.
     */
    public static final String mPlayStoreStc = "market://details?id=com.seldelor.smarttransceiversetting";
    /**
     * Replaced and executed once in each onCreate, so every new instance of the activity runs its
     * own version check.
     */
    private static GetVersionCode mGetVersion = null;

    /**
     * Connect timeout in milliseconds, used by both gotoSettings and startTestPort.
     * keepAliveTCP_def is applied only after a settings connection succeeds; test connections use
     * a keep-alive of 0.
     */
    public static final int connectionTimeOut_def = 10000;
    public static final int connectionUpdRptDly_def = 10000;
    public static final int keepAliveTCP_def = 10000;

    /**
     * handlerRptSearch runs runnableRptSearch, which is built in startSearchMon. searchRptEnabled
     * decides whether the runnable posts itself again, and whether startDiscovery does anything at
     * all.
     */
    private Handler handlerRptSearch= new Handler();
    private Runnable runnableRptSearch;
    private boolean searchRptEnabled = false;

    public static BottomNavigationView navigation;

    public static TinyDB tinydb;
    public static WiFiConnectionManager wifiConManager;

    private static TextToSpeak Spk;
    public static NotificationManager nManager;

    public static TcpUdpClientServer tcpUdpClientServer;

    public static MyTextView DeviceIdTv;
    public static MyTextView DeviceNameTv;
    public static MyTextView DeviceCountTv;
    public static MyTextView DeviceAddrTv;
    public static AutoCompleteTextView DeviceAddrAtv;
    public static EditText SsidEx;
    public static EditText SsidPswEx;
    public static Button scanWiFi;
    public static Button sendWiFi;
    public static MyTextView TestBtn;

    public static SeekBar DosVolSb;

    /**
     * Devices found so far. devPos indexes into this list, and gotoSettings and the name dialog
     * swap the chosen entry to index 0. Loops here use for-each iteration, which on a
     * CopyOnWriteArrayList walks a snapshot, while dialogs and callbacks reach entries by index.
     */
    public static CopyOnWriteArrayList<SettingData> deviceList = new CopyOnWriteArrayList<SettingData>(){};
    /**
     * Addresses entered before, newest first because new entries go in at index 0. The list is
     * loaded and saved through preferences and feeds the dropdown of DeviceAddrAtv.
     */
    public static List<String> addrHistory = new CopyOnWriteArrayList<>();

    public static MyKeyBoard keyboard;

    public static HardwareAddress hardwareAddress;

    public static long repeateGapDly = System.currentTimeMillis();
    public static int repeateGapDly_def = 2000;
    public static String lastMsg = "";

    public static Handler testHandler;
    public static Runnable testRunnable;
    /**
     * Request for the loop to redraw the selected device. It stays true while connectingProccess
     * holds, so the redraw runs after the connection attempt finishes.
     */
    public static boolean reqUpdateDevList = false;

    public static ListDialog deviceListDialog;
    /**
     * Index of the selected entry in deviceList. It is reset to 0 whenever the list is cleared,
     * and moveDevPosToZeroPos returns 0 after a swap.
     */
    public static int devPos = 0;

    public static boolean isDeviceSearchActVisible = false;
    public static int dosListenerAutoOff_def = 30000;
    /**
     * Time in milliseconds when listening started after a "2|" request; 0 means the timer is off.
     * The loop stops receiving once the current time exceeds this value plus
     * dosListenerAutoOff_def. For example, if listening starts at time T, receiving stops on the
     * first tick after T + 30000.
     */
    public static long dosListenerAutoOff = 0;

    public static String deviceNameTmp = null;
    public static boolean reqRestoreDevName = false;

    /**
     * Drawable id the loop applies to TestBtn on its next tick while no connection is in progress.
     * -1 means nothing is pending, and the loop only acts on values above 0.
     */
    public static int reqSetTestBackgroud = -1;

    /**
     * A long press on the dashboard item starts a longer discovery: 5 repeats of 3000 ms instead
     * of the 2 used by a short tap. It also sets bottomNavLongClick, so the next selection of that
     * item skips its own discovery once and then clears the flag.
     */
    private View.OnLongClickListener mOnNavigationRefreshLongClickListener = new View.OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View v)
        {
            if(!tcpUdpClientServer.isDiscoveryStart())
            {
                isDeviceAddrEdit = false;
                DeviceIdTv.setText("");
                DeviceNameTv.setText("");
                DeviceCountTv.setText("0");
                // With timeOut 3000 and 5 repeats, the countdown is (3000/1000)*5 + 1 = 16.
                startDiscoveryWithRpt(3000, 5);
            }
            else
            {
                showMessage.ShowMsg(true, "Discovery still running!", 5000, false);
            }
            // The flag is set even when discovery was already running, so the next tap on the
            // dashboard item is still consumed.
            bottomNavLongClick = true;
            return false;
        }
    };

    /**
     * Every branch returns false, so by Android's contract a tapped item is not shown as selected;
     * the bar works as a set of action buttons.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener()
    {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item)
        {
            switch (item.getItemId())
            {
                case R.id.navigation_dashboard:
                {
                    // When this selection comes right after a long press, the flag is cleared and
                    // no second discovery is started.
                    if(!bottomNavLongClick)
                    {
                        if(!tcpUdpClientServer.isDiscoveryStart())
                        {
                            isDeviceAddrEdit = false;
                            DeviceIdTv.setText("");
                            DeviceNameTv.setText("");
                            DeviceCountTv.setText("0");
                            // A short tap uses 2 repeats: the countdown becomes (3000/1000)*2 + 1
                            // = 7, and three rounds of discovery run in total.
                            startDiscoveryWithRpt(3000, 2);
                        }
                        else
                        {
                            showMessage.ShowMsg(true, "Discovery still running!", 5000, false);
                        }
                    }
                    else
                    {
                        bottomNavLongClick = false;
                    }
                    return false;
                }

                // Sends the "2|" request over the sound channel. Receiving is stopped before the
                // send, and it is restarted only after the 1500 ms delay below.
                case R.id.navigation_sendDoSreq:
                {
                    SmartTransceiverSetActivity.dosManager.stopReceive();
                    SmartTransceiverSetActivity.dosManager.startSend("2|", false, 1000);
                    // Once receiving restarts, the time is recorded in dosListenerAutoOff, so the
                    // loop stops listening again after dosListenerAutoOff_def ms.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            SmartTransceiverSetActivity.dosManager.startReceive();
                            dosListenerAutoOff = System.currentTimeMillis();
                        }
                    },1500);
                    return false;
                }

                case R.id.navigation_GotoSetting:
                {
                    // Opening the settings is refused while discovery is running, because
                    // deviceList and devPos can still change.
                    if(tcpUdpClientServer.isDiscoveryStart())
                    {
                        showMessage.ShowMsg(true, "Discovery still running!", 5000, false);
                        return false;
                    }

                    // The entry at devPos must exist and report valid data before any login or
                    // connection is attempted.
                    if(deviceList != null && !deviceList.isEmpty())
                    {
                        if(deviceList.get(devPos).isDataValid())
                        {
                            // A login dialog is shown only when the device has not been logged in
                            // during this session and has a user name or a password stored;
                            // otherwise the code connects directly.
                            if(!deviceList.get(devPos).isDevLoggedIn()
                                    &&
                                    isDevSecurityExist())
                            {
                                ConfirmDialog.GetStringDialog(SmartTransceiverSetActivity.SmartTransceiverSetAct, "LOGIN",
                                        "User Name", 0,
                                        "Password", 0, 2,
                                        "Cancel", "", "Login",
                                        new ConfirmDialog.Interface.GetStringDialogCallback()
                                        {
                                            @Override
                                            public void GetStringDialogCall(String strInput1, String strInput2, String btnCaption, boolean btnPrcResult)
                                            {
                                                // The custom keyboard is hidden before the
                                                // credentials are checked, so it does not stay open
                                                // over the next screen or message.
                                                if(keyboard != null
                                                        &&
                                                        keyboard.isShow())
                                                {
                                                    keyboard.hide(DeviceSearchAct);
                                                }

                                                if(deviceList.get(devPos).isDevSecurityPass(strInput1, strInput2))
                                                {
                                                    gotoSettings();
                                                }
                                                else
                                                {
                                                    // When btnPrcResult is false, a failed check shows
                                                    // no message and the dialog result is simply
                                                    // dropped.
                                                    if(btnPrcResult)
                                                    {
                                                        showMessage.ShowMsg(true, "Invalid user name or password!", 5000, false);
                                                    }
                                                }
                                            }
                                        });

                            }
                            else
                            {
                                gotoSettings();
                            }
                        }
                        else
                        {
                            showMessage.ShowMsg(true, "Invalid setting data!", 5000, false);
                        }
                    }
                    else
                    {
                        showMessage.ShowMsg(true, "No device found!", 5000, false);
                    }
                    return false;
                }
            }
            return false;
        }
    };

    /**
     * Parses a device's JSON reply into a four-item array: id, name, IP and port. The array is
     * returned only when "dtsts" equals DeviceData.status_OK; a missing key leaves its slot null.
     * Any other status, or a parse error, returns null.
     */
    public static String[] getDeviceIdentify(String jSonStr)
    {
        String[] identity = new String[4];
        try
        {
            JSONObject deviceReply = new JSONObject(jSonStr);
            // isNull is true for both a missing key and a JSON null, so either one produces a null
            // result.
            if(!deviceReply.isNull("dtsts")
                    &&
                    deviceReply.getString("dtsts").equals(DeviceData.status_OK))
            {

                if(!deviceReply.isNull("devId"))            {identity[0] = deviceReply.getString("devId");}
                if(!deviceReply.isNull("devName"))          {identity[1] = deviceReply.getString("devName");}
                if(!deviceReply.isNull("devIp"))            {identity[2] = deviceReply.getString("devIp");}
                if(!deviceReply.isNull("devPort"))          {identity[3] = deviceReply.getString("devPort");}

                return identity;
            }
            else
            {
                return null;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the index of the first entry whose id matches, or -1 for an empty list or no match.
     * Before searching it logs every entry.
     */
    public static int isDevIdExist(String deviceId)
    {
        Log.d("TEST", "SEARCH ID: " + deviceId);

        if(deviceList.size()<=0)
        {
            return -1;
        }

        for(SettingData data : deviceList)
        {
            Log.d("TEST", "LIST ID: " + data.getDeviceId() + " Name: " + data.getDeviceName() + " SIZE: " + deviceList.size());
        }
        int i = 0;
        for(SettingData data : deviceList)
        {
            if(data.getDeviceId().equals(deviceId))
            {
                Log.d("TEST", "Found DeviceId: " + data.getDeviceId() + " ID: " + deviceId + " SIZE: " + deviceList.size());
                return i;
            }
            i++;
        }
        return -1;
    }

    public static int isDevIpExist(String deviceIp, String devicePort)
    {
        if(deviceList.size()<=0)
        {
            return -1;
        }
        int i = 0;
        for(SettingData data : deviceList)
        {
            if(data.getDeviceIp() != null)
            {
                if (data.getDeviceIp().equals(deviceIp)
                        &&
                        data.getDevicePort().equals(devicePort))
                {
                    return i;
                }
            }
            i++;
        }
        return -1;
    }

    /**
     * Builds "id - name" labels in deviceList order. This is why the position picked in the list
     * dialog is used directly as an index into deviceList. An empty or null list gives a new empty
     * list.
     */
    public static List<String> getDevExist()
    {
        if(deviceList == null
                ||
                deviceList.isEmpty())
        {
            return new CopyOnWriteArrayList<>();
        }

        List<String> devListBox = new CopyOnWriteArrayList<>();
        devListBox.clear();

        for(SettingData data : deviceList)
        {
            devListBox.add(data.getDeviceId() + " - " + data.getDeviceName());
        }

        return devListBox;
    }

    /**
     * Same search by id as isDevIdExist, without logging. On an empty list the loop never runs, so
     * it returns -1.
     */
    public static int getDevicePosById(String deviceId)
    {
        int i = 0;
        for(SettingData data : deviceList)
        {
            if(data.getDeviceId().equals(deviceId))
            {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * True when the entry at devPos stores a user name or a password. The caller has already
     * checked that the list is not empty.
     */
    private boolean isDevSecurityExist()
    {
        if(deviceList.get(devPos).isDevUserNameExist()
                ||
                deviceList.get(devPos).isDevPasswordExist())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Swaps the chosen entry with the entry at index 0 and returns 0, so callers can assign the
     * result straight to devPos. For example, [A, B, C] with devPos 2 becomes [C, B, A]. The two
     * set calls run one after the other, so another thread reading in between can see a list where
     * one entry appears twice.
     */
    private int moveDevPosToZeroPos(int devPos)
    {
        if(devPos == 0)
        {
            return 0;
        }

        // Swapping keeps every other entry in place, which a remove-and-insert would not do.
        SettingData tmpSetData = deviceList.get(devPos);
        deviceList.set(devPos, deviceList.get(0));
        deviceList.set(0, tmpSetData);

        return 0;
    }

    public static boolean reqGoToSetting = false;
    public static boolean reqClearDeviceList = false;
    /**
     * Connects to the selected device and opens the settings screen. connectingProccess makes the
     * loop hold back list redraws and test-button colour changes until the connect callback clears
     * it. The entry is moved to index 0 first, and its settings are handed to DeviceData, whose IP
     * and port are then used for the connection.
     */
    private void gotoSettings()
    {
        isDeviceAddrEdit = false;
        connectingProccess = true;
        // Clearing userIsInteracting stops the address watcher from treating the setText below as
        // a user edit.
        SmartTransceiverSetActivity.userIsInteracting = false;

        showMessage.showProgress("Connecting...", true);

        // After the swap devPos is 0, and every deviceList.get(devPos) in the callback refers to
        // the entry that was chosen.
        if(devPos != 0)
        {
            devPos = moveDevPosToZeroPos(devPos);

        }
        // DeviceData.deviceIp and DeviceData.devicePort, used in the connect call below, are read
        // after putSetting has run.
        DeviceData.putSetting(deviceList.get(devPos).getSetting());
        DeviceAddrAtv.setText(DeviceData.deviceIp);
        DeviceAddrAtv.setSelection(DeviceAddrAtv.getText().length());
        DeviceAddrAtv.clearFocus();

        // Yellow "TEST" on grey marks a connection in progress until the loop applies the result
        // colour.
        updateTestBtn("TEST", getResources().getColor(R.color.yellow), R.drawable.button_grey);

        tcpUdpClientServer.connect(connectionTimeOut_def,
                SmartTransceiverSetActivity.getInetAddressIp(DeviceData.deviceIp),
                SmartTransceiverUtils.getInt(DeviceData.devicePort),
                new TcpUdpClientServer.Interface.TcpUdpConnectCallback()
                {
                    @Override
                    public void TcpUdpConnectCall(boolean connected)
                    {
                        // connectingProccess is cleared first, so the loop resumes the updates it
                        // deferred. The button colour is passed through reqSetTestBackgroud and
                        // drawn by the loop, not by this callback.
                        connectingProccess = false;
                        showMessage.showProgress("", false);
                        if(connected)
                        {
                            // The device is marked logged in only after a successful connection,
                            // so reopening the settings skips the login dialog for this entry.
                            reqSetTestBackgroud = R.drawable.button_green;
                            tcpUdpClientServer.setClientKeepAliveTCP(keepAliveTCP_def);
                            deviceList.get(devPos).setDevLoggedIn(true);
                            Intent smartTransceiverSetIntent = new Intent(SmartTransceiverSetActivity.SmartTransceiverSetAct, SmartTransceiverSetActivity.class);
                            // The intent starts from SmartTransceiverSetAct, which onCreate and
                            // onResume point at this activity, with FLAG_ACTIVITY_NEW_TASK added.
                            smartTransceiverSetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            smartTransceiverSetIntent.putExtra("MASTER", deviceList.get(devPos).getMaster());
                            smartTransceiverSetIntent.putExtra("LOCAL", DeviceData.deviceIp.startsWith("192.168"));
                            SmartTransceiverSetActivity.SmartTransceiverSetAct.startActivity(smartTransceiverSetIntent);
                        }
                        else
                        {
                            reqSetTestBackgroud = R.drawable.button_red;
                            showMessage.addShowMsgList(true, "Device unreachable!", 5000, false);
                        }
                    }
                });

    }

    /**
     * Sets the seek bar's range to the music stream's maximum volume and its position to the
     * current volume. It is called from onCreate and onResume, so volume changes made elsewhere
     * show up when the screen returns.
     */
    private static void updateDosVolume(AudioManager audioManager)
    {
        int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        DosVolSb.setMax(maxVol);
        DosVolSb.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    public static ShowMessage showMessage;

    /**
     * Builds a new adapter over addrHistory on each call, so the dropdown shows the list's current
     * contents after it has been added to or cleared.
     */
    private void updateAddrHistoryAdapter()
    {
        if(addrHistory == null)
        {
            return;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_dropdown_item, addrHistory);
        DeviceAddrAtv.setAdapter(adapter);
        // With a threshold of 1, suggestions appear after the first typed character.
        DeviceAddrAtv.setThreshold(1);

    }

    /**
     * Linear search with exact, case-sensitive String.equals; an empty history returns false.
     */
    private boolean isAddrHistoryExist(String addr)
    {
        for(String item: addrHistory)
        {
            if (item.equals(addr))
            {
                return true;
            }
        }

        return false;
    }

    public static boolean reqUpdAddrHistory = false;
    public static String testPort = "";
    /**
     * Tests whether the address typed in DeviceAddrAtv accepts a TCP connection on testPort. The
     * name is resolved first. On success, "?reqdcrcfg" is sent and reqUpdAddrHistory is set, so
     * the loop saves the address to history. The result colour goes through reqSetTestBackgroud.
     */
    private void startTestPort()
    {
        testPort = DeviceData.devicePort_def;
        // The button caption holds the port after a device is chosen or a port is entered, so a
        // numeric caption is reused. For example, caption "8080" makes testPort "8080", while
        // caption "TEST" leaves devicePort_def.
        if(SmartTransceiverUtils.isNumber(TestBtn.getText().toString()))
        {
            testPort = TestBtn.getText().toString();
        }
        updateTestBtn("TEST", getResources().getColor(R.color.yellow), R.drawable.button_grey);
        // The connect below reads the address text again through getInetAddressIp; the InetAddress
        // resolved here is only used to decide whether to try.
        tcpUdpClientServer.getIpByName(DeviceAddrAtv.getText().toString(), new TcpUdpClientServer.Interface.TcpUdpGetIpCallback()
        {
            @Override
            public void TcpUdpGetIpCall(InetAddress ip)
            {
                if(ip != null)
                {
                    // Keep-alive is set to 0 for a test connection, unlike the keepAliveTCP_def
                    // that gotoSettings applies.
                    tcpUdpClientServer.setClientKeepAliveTCP(0);
                    tcpUdpClientServer.connect(connectionTimeOut_def,
                            SmartTransceiverSetActivity.getInetAddressIp(DeviceAddrAtv.getText().toString()),
                            SmartTransceiverUtils.getInt(testPort),
                            new TcpUdpClientServer.Interface.TcpUdpConnectCallback()
                            {
                                @Override
                                public void TcpUdpConnectCall(boolean connected)
                                {
                                    if (connected)
                                    {
                                        reqUpdAddrHistory = true;
                                        tcpUdpClientServer.sendClientToTcp("?reqdcrcfg");
                                        reqSetTestBackgroud = R.drawable.button_green;
                                        showMessage.addShowMsgList(true, "Device reachable.", 5000, false);
                                    }
                                    else
                                    {
                                        reqSetTestBackgroud = R.drawable.button_red;
                                        showMessage.addShowMsgList(true, "Device unreachable!", 5000, false);
                                    }
                                }
                            });

                }
                else
                {
                    // An address that does not resolve turns the button red without a message,
                    // unlike a failed connection.
                    reqSetTestBackgroud = R.drawable.button_red;
                }
            }
        });
    }

    /**
     * Back asks for confirmation instead of closing; exit() runs the default back action when the
     * user chooses Exit.
     */
    @Override
    public void onBackPressed()
    {
        confirmExit();
    }

    /**
     * Calls the superclass onBackPressed directly, so it bypasses the confirmation in the override
     * above.
     */
    public void exit()
    {
        super.onBackPressed();
    }

    /**
     * Any touch or key sets userIsInteracting. The address watcher uses this to tell typed changes
     * from setText, and it resets the flag after each change.
     */
    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();
        SmartTransceiverSetActivity.userIsInteracting = true;
    }

    /**
     * Result code 1 is the path that kills the process and 2 is the plain exit; any other code,
     * such as Cancel, does nothing.
     */
    private void confirmExit()
    {
        ConfirmDialog.ConfirmDialog(SmartTransceiverSetActivity.SmartTransceiverSetAct,
                "You can choose to Kill or just Exit from this application.", "", "", 0, "", 0,
                "Cancel", "Kill", "Exit", new ConfirmDialog.Interface.ConfirmDialogCallback()
                {
                    @Override
                    public void ConfirmDialogCall(int resultCode)
                    {
                        switch(resultCode)
                        {
                            case 1:
                            {
                                // The kill path cancels all notifications from this app, finishes
                                // the activity and then ends the whole process.
                                showMessage.ShowMsg(true, "SMART TRANSCEIVER SETTING Killed", Toast.LENGTH_SHORT, false);
                                nManager.cancelAll();
                                DeviceSearchActivity.this.finish();
                                // The process is killed 1000 ms after finish() is requested
                                // instead of immediately.
                                new Handler().postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                    }
                                },1000);
                                break;
                            }
                            case 2:
                            {
                                exit();
                                break;
                            }
                        }
                    }
                });

    }

    /**
     * Sets the caption, text colour and background of the test button. It then fills the name and
     * address views from the entry at devPos, but only when those views are empty, and the address
     * only when the user has not edited it (isDeviceAddrEdit).
     */
    public static void updateTestBtn(String caption, int colorCode, int background)
    {
        TestBtn.setBackgroundResource(background);
        TestBtn.setTextColor(colorCode);
        TestBtn.setText(caption);

        // The name and address are filled only when deviceList is non-null and non-empty and
        // devPos passes this size check.
        if(deviceList != null
                &&
                !deviceList.isEmpty()
                &&
                deviceList.size() >= devPos)
        {
            if (DeviceNameTv != null
                    &&
                    DeviceNameTv.getText().toString().isEmpty())
            {
                DeviceNameTv.setText(deviceList.get(devPos).getDeviceName());
            }
            // An address the user has typed is not replaced by the stored IP while
            // isDeviceAddrEdit is true.
            if (DeviceAddrAtv != null
                    &&
                    DeviceAddrAtv.getText().toString().isEmpty()
                    &&
                    !isDeviceAddrEdit)
            {
                DeviceAddrAtv.setText(deviceList.get(devPos).getDeviceIp());
            }
        }
    }

    /**
     * Fills the address view from the selected entry only when it is empty, whether or not the
     * user has edited it. The loop calls this after the final discovery round.
     */
    public static void updateDeviceAddress()
    {
        if(deviceList != null
                &&
                !deviceList.isEmpty()
                &&
                deviceList.size() >= devPos)
        {
            if (DeviceAddrAtv != null
                    &&
                    DeviceAddrAtv.getText().toString().isEmpty())
            {
                DeviceAddrAtv.setText(deviceList.get(devPos).getDeviceIp());
            }
        }
    }

    public static MyThreadHandler myThreadHandler = new MyThreadHandler();

    private static boolean bottomNavLongClick = false;

    /**
     * The long-press handler is attached to the dashboard item's own view inside the bar, since
     * the bar's item listener only reports selections.
     */
    private void setBottomNavigationView()
    {
        navigation = findViewById(R.id.navigation);
        navigation.setBackgroundColor(Color.parseColor("#BBBBBB"));
        navigation.setLongClickable(true);

        navigation.findViewById(R.id.navigation_dashboard).setOnLongClickListener(mOnNavigationRefreshLongClickListener);

        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // A null tint list keeps each menu icon's own colours instead of the bar's tint.
        navigation.setItemIconTintList(null);

    }

    public static Preferences preferences;

    /**
     * Builds the views and the shared services. The rest of the setup, initApp, waits until
     * TcpUdpRegListener.initTcpUdp calls back, because its handlers use tcpUdpClientServer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_search);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("  SMART TRANSCEIVER SETTING");
        getSupportActionBar().setIcon(R.drawable.radio40x40);

        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#73bde5"));
        getSupportActionBar().setBackgroundDrawable(colorDrawable);

        setBottomNavigationView();

        DeviceSearchAct = DeviceSearchActivity.this;
        DeviceSearchCtx = getApplicationContext();

        // This activity registers itself in SmartTransceiverSetActivity's static fields. Dialogs,
        // intents and scans that go through SmartTransceiverSetAct then use this screen; onResume
        // sets the fields again whenever it returns.
        SmartTransceiverSetActivity.SmartTransceiverSetAct = DeviceSearchAct;
        SmartTransceiverSetActivity.SmartTransceiverSetCtx = DeviceSearchCtx;

        DeviceIdTv = findViewById(R.id.DeviceIdTv);
        DeviceNameTv = findViewById(R.id.DeviceNameTv);
        DeviceCountTv = findViewById(R.id.DeviceCountTv);
        DeviceAddrTv = findViewById(R.id.DeviceAddrTv);
        DeviceAddrAtv = findViewById(R.id.DeviceAddrAtv);
        SsidEx = findViewById(R.id.SsidEx);
        SsidPswEx = findViewById(R.id.SsidPswEx);
        scanWiFi = findViewById(R.id.ScanBtn);
        sendWiFi = findViewById(R.id.SendBtn);
        TestBtn = findViewById(R.id.TestBtn);

        DosVolSb = findViewById(R.id.DosVolSb);

        // deviceList is static and outlives the previous instance, so it is emptied at each
        // creation.
        deviceList.clear();

        tinydb = new TinyDB(this);

        SmartTransceiverSetActivity.wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        SmartTransceiverSetActivity.wifiInfo = SmartTransceiverSetActivity.wifiManager.getConnectionInfo();
        try
        {
            // If the package lookup fails, currentVersion stays null and isNeedUpdate later
            // returns false.
            currentVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;

        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        preferences = new Preferences(DeviceSearchActivity.this);
        preferences.loadAddrHistory();

        // The version check runs in the background, so onCreate does not wait for the network
        // request.
        mGetVersion = new GetVersionCode();
        mGetVersion.execute();
        Log.d("TEST","CURRENT VER: " + currentVersion);

        hardwareAddress = new HardwareAddress(this);
        // The hardware address looked up for a fixed address is only written to the log.
        String hardwareAddressAddr = hardwareAddress.getHardwareAddress("192.168.100.20");
        Log.d("TEST", "HardwareAddress: " + hardwareAddressAddr);

        showMessage = new ShowMessage(this, R.style.Theme_AppCompat_DayNight_Dialog);

        deviceListDialog = new ListDialog(DeviceSearchActivity.this);

        keyboard = new MyKeyBoard(DeviceSearchAct);

        // Spk is static and is created here only when null. onPause and onDestroy shut it down and
        // set it to null, and onResume recreates it with a 200 argument.
        if(Spk == null)
        {
            Spk = new TextToSpeak(DeviceSearchActivity.this, 2000, new Interface.VoiceReadyCallback()
            {
                @Override
                public void VoiceReadyCall(int status)
                {

                }
            });
        }

        nManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE );

        SmartTransceiverSetActivity.wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        SmartTransceiverSetActivity.wifiInfo = SmartTransceiverSetActivity.wifiManager.getConnectionInfo();

        SmartTransceiverSetActivity.inputManager = (InputMethodManager) DeviceSearchAct.getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);

        wifiConManager = new WiFiConnectionManager(DeviceSearchAct, SsidEx, SsidPswEx);

        SmartTransceiverSetActivity.mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // After the message listener is set, receiving is stopped. Listening then starts only
        // after a "2|" request, through the navigation item.
        SmartTransceiverSetActivity.dosManager = new DosManager(DeviceSearchAct, SsidEx, SsidPswEx);

        setDosMsgListener();

        SmartTransceiverSetActivity.dosManager.stopReceive();

        updateDosVolume(SmartTransceiverSetActivity.mAudioManager);

        // The bottom bar is hidden while the keyboard is shown and shown again when it closes, but
        // only while this activity is visible. kbShow is updated in either case.
        keyboard.setListener(new Interface.KeyBoardListener()
        {
            @Override
            public void KeyBoardListenerCall(boolean keyShow)
            {
                if(keyShow)
                {
                    SmartTransceiverSetActivity.kbShow = true;
                    if(isDeviceSearchActVisible)
                    {
                        navigation.setVisibility(View.GONE);
                    }
                }
                else
                {
                    SmartTransceiverSetActivity.kbShow = false;
                    if(isDeviceSearchActVisible)
                    {
                        navigation.setVisibility(View.VISIBLE);
                    }
                }
                Log.d("TEST","Keyboard show: " + SmartTransceiverSetActivity.kbShow);
            }
        });

        keyboard.hideWindows();

        updateAddrHistoryAdapter();

        // onResume checks for this "Initialize" text and for "Searching", so it does not overwrite
        // the status with a device name.
        DeviceNameTv.setText("Initialize...");
        // initApp runs only once the TcpUdp layer reports that it is ready.
        TcpUdpRegListener.initTcpUdp(new TcpUdpClientServer.Interface.TcpUdpInitCallback()
        {
            @Override
            public void TcpUdpInitCall()
            {
                initApp();
            }
        });
    }

    /**
     * While true, the loop clears the discovery countdown instead of decreasing it.
     */
    public static boolean reqCancelDiscovery = false;

    /**
     * Attaches every view listener, then runs the permission chain: RECORD_AUDIO first, then
     * ACCESS_COARSE_LOCATION, then startApp. Below API 23 both checks are skipped and startApp
     * runs at once. Otherwise startApp runs here or from onRequestPermissionsResult.
     */
    private void initApp()
    {

        // The bar writes the music stream volume directly; flags 0 means no system volume UI is
        // shown.
        DosVolSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                SmartTransceiverSetActivity.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });

        // Picking a device from the id view selects it in place by setting devPos to its position,
        // without moving it.
        DeviceIdTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                deviceListDialog.ListDialog("LIST OF AVAILABLE DEVICES", getDevExist(), -1, new Interface.ListDialogCallback()
                {
                    @Override
                    public void ListDialogCall(String selectedItem, int position)
                    {
                        // The position from the dialog indexes deviceList directly, because
                        // getDevExist built the labels in the same order.
                        DeviceIdTv.setText(deviceList.get(position).getDeviceId());
                        DeviceNameTv.setText(deviceList.get(position).getDeviceName());
                        testPort = deviceList.get(position).getDevicePort();
                        updateTestBtn(testPort, getResources().getColor(R.color.white), R.drawable.button_green);
                        // userIsInteracting is cleared first, so the setText on the address is not
                        // taken as a user edit.
                        SmartTransceiverSetActivity.userIsInteracting = false;
                        DeviceAddrAtv.setText(deviceList.get(position).getDeviceIp());
                        DeviceAddrAtv.setSelection(DeviceAddrAtv.getText().length());
                        DeviceAddrAtv.clearFocus();
                        devPos = position;
                    }
                });
            }
        });

        // Picking a device from the name view also moves it to index 0, so it becomes the entry
        // gotoSettings uses without another swap.
        DeviceNameTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                deviceListDialog.ListDialog("LIST OF AVAILABLE DEVICES", getDevExist(), -1, new Interface.ListDialogCallback()
                {
                    @Override
                    public void ListDialogCall(String selectedItem, int position)
                    {
                        DeviceIdTv.setText(deviceList.get(position).getDeviceId());
                        DeviceNameTv.setText(deviceList.get(position).getDeviceName());
                        testPort = deviceList.get(position).getDevicePort();
                        updateTestBtn(testPort, getResources().getColor(R.color.white), R.drawable.button_green);
                        SmartTransceiverSetActivity.userIsInteracting = false;
                        DeviceAddrAtv.setText(deviceList.get(position).getDeviceIp());
                        DeviceAddrAtv.setSelection(DeviceAddrAtv.getText().length());
                        DeviceAddrAtv.clearFocus();

                        // The views were filled from the picked position before the swap. For
                        // example, picking position 2 in [A, B, C] shows C, reorders the list to
                        // [C, B, A] and sets devPos to 0.
                        devPos = moveDevPosToZeroPos(position);

                    }
                });
            }
        });

        // A long press clears the device list after confirmation; result code 2 is the Clear
        // button. The press is refused while discovery runs.
        DeviceNameTv.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                if (tcpUdpClientServer.isDiscoveryStart())
                {
                    showMessage.ShowMsg(true, "Discovery still running!", 5000, false);
                    return true;
                }
                // Clearing also resets devPos to 0, so no later get(devPos) refers to a removed
                // position.
                ConfirmDialog.ConfirmDialog(DeviceSearchAct, "Clear device list?", "", "",
                        0, "", 0,
                        "Cancel", "", "Clear", new ConfirmDialog.Interface.ConfirmDialogCallback()
                        {
                            @Override
                            public void ConfirmDialogCall(int resultCode)
                            {
                                if(resultCode == 2)
                                {
                                    deviceList.clear();
                                    DeviceIdTv.setText("");
                                    DeviceNameTv.setText("");
                                    DeviceCountTv.setText("0");
                                    devPos = 0;
                                }
                            }
                        });
                return true;
            }
        });

        // Tapping the test button runs a port test on the typed address. It is refused while
        // discovery runs and ignored when the address is empty.
        TestBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            @SuppressLint("ResourceAsColor")
            public void onClick(View view)
            {
                keyboard.hide();
                if(tcpUdpClientServer.isDiscoveryStart())
                {
                    showMessage.ShowMsg(true, "Discovery still running!", 5000, false);
                    return;
                }
                if(DeviceAddrAtv.getText().toString().isEmpty())
                {
                    return;
                }
                startTestPort();
            }
        });

        // A long press asks for a port number. On OK (result code 2) a numeric value becomes
        // testPort and the test runs.
        TestBtn.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                ConfirmDialog.ConfirmDialog(DeviceSearchAct, "Change port?", "Port", "",
                        2, "", 1, "Cancel", "", "Ok",
                        new ConfirmDialog.Interface.ConfirmDialogCallback()
                        {
                            @Override
                            public void ConfirmDialogCall(int resultCode)
                            {
                                switch(resultCode)
                                {
                                    case 2:
                                    {
                                        if (ConfirmDialog.getTextInput1() != null)
                                        {
                                            if (SmartTransceiverUtils.isNumber(ConfirmDialog.getTextInput1()))
                                            {
                                                testPort = ConfirmDialog.getTextInput1();
                                                // The caption must be set before startTestPort,
                                                // which reads the port back from the button text.
                                                updateTestBtn(testPort, getResources().getColor(R.color.white), R.drawable.button_grey);
                                                startTestPort();
                                            }
                                            else
                                            {
                                                showMessage.ShowMsg(true, "Invalid port!", 5000, false);
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        });
                return true;


            }
        });

        // deviceAddrFocused records whether the address view has focus; the watcher below only
        // reacts to changes made while it does.
        DeviceAddrAtv.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean b)
            {
                if(b)
                {
                    deviceAddrFocused = true;
                }
                else
                {
                    deviceAddrFocused = false;
                }
            }
        });

        DeviceAddrAtv.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            // Handles only changes made while the field is focused and the user is interacting or
            // the keyboard is shown. The typed host is resolved, and if its IP and testPort match
            // an entry, that entry is selected and a redraw is requested. The button turns green
            // with the port when the text equals the selected entry's IP, and grey otherwise.
            @Override
            public void afterTextChanged(Editable s)
            {
                // setText calls from code also trigger this watcher. Checking userIsInteracting,
                // kbShow and focus keeps those calls from changing the selection.
                if (
                        (SmartTransceiverSetActivity.userIsInteracting
                                ||
                                SmartTransceiverSetActivity.kbShow
                        )
                                &&
                        deviceAddrFocused)
                {
                    // Resolution is asynchronous; the match is applied later through devPos and
                    // reqUpdateDevList, which the loop reads.
                    tcpUdpClientServer.getIpByName(DeviceAddrAtv.getText().toString(), new TcpUdpClientServer.Interface.TcpUdpGetIpCallback()
                    {
                        @Override
                        public void TcpUdpGetIpCall(InetAddress returnIp)
                        {
                            if(returnIp != null)
                            {
                                int devPosFound = isDevIpExist(returnIp.getHostAddress(), testPort);
                                if (devPosFound != -1)
                                {
                                    devPos = devPosFound;
                                    reqUpdateDevList = true;
                                }
                            }
                        }
                    });

                    // isDeviceAddrEdit is set only by a user interaction that changes the text
                    // away from DeviceData.deviceIp. Once set, it stops the loop and updateTestBtn
                    // from replacing the text.
                    if(!DeviceData.deviceIp.equals(DeviceAddrAtv.getText().toString()))
                    {
                        if(SmartTransceiverSetActivity.userIsInteracting)
                        {
                            isDeviceAddrEdit = true;
                        }
                        
                    }

                    // This compares against the entry at devPos as it is now, before any
                    // asynchronous match above has landed.
                    if (deviceList != null
                            &&
                            deviceList.size() > devPos
                            &&
                            DeviceAddrAtv.getText().toString().equals(deviceList.get(devPos).getDeviceIp()))
                    {
                        updateTestBtn(DeviceData.devicePort, getResources().getColor(R.color.white), R.drawable.button_green);
                    }
                    else
                    {
                        updateTestBtn("TEST", getResources().getColor(R.color.white), R.drawable.button_grey);
                    }
                }
                // Reset after each change, so a later setText from code is not treated as a user
                // edit unless another interaction happens in between.
                SmartTransceiverSetActivity.userIsInteracting = false;
            }
        });

        // A long press empties the address history, saves the empty list and rebuilds the
        // dropdown; result code 2 is Clear.
        DeviceAddrAtv.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                ConfirmDialog.ConfirmDialog(SmartTransceiverSetActivity.SmartTransceiverSetAct, "Clear all history?", "", "",
                        0, "", 0,
                        "Cancel", "", "Clear", new ConfirmDialog.Interface.ConfirmDialogCallback()
                {
                    @Override
                    public void ConfirmDialogCall(int resultCode)
                        {
                            switch(resultCode)
                            {
                                case 2:
                                {
                                    addrHistory.clear();
                                    preferences.saveAddrHistory();
                                    updateAddrHistoryAdapter();
                                    break;
                                }
                            }
                        }
                    });
                    return true;
            }
        });

        // A long press shows the password as plain text; the focus handler below hides it again
        // when focus leaves.
        SsidPswEx.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                SsidPswEx.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                return true;
            }
        });

        // On focus the cursor moves to the end of the text; on losing focus the field goes back to
        // a masked password type.
        SsidPswEx.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(hasFocus)
                {
                    SsidPswEx.setSelection(SsidPswEx.getText().length());
                }
                else
                {
                    SsidPswEx.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        // If WiFi is off, it is first turned on with a 10000 wait, and the scan starts from the
        // ready callback; otherwise the scan starts at once. Both paths show the scan dialog, or a
        // failure message when the results are null.
        scanWiFi.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                keyboard.hide();
                if(!wifiConManager.isWifiEnabled())
                {
                    wifiConManager.wifiEnabled(true, 10000, new Interface.WaitWifiEnabledCallback()
                    {
                        @Override
                        public void WaitWifiEnabledCall()
                        {
                            wifiConManager.startScanWifi(SmartTransceiverSetActivity.SmartTransceiverSetAct, new Interface.ScanWifiCallback()
                            {
                                @Override
                                public void ScanWifiCall(List<ScanResult> scanResults)
                                {
                                    // Interface.scanwificback is set to null as soon as results
                                    // arrive.
                                    Interface.scanwificback = null;
                                    if (scanResults != null)
                                    {
                                        wifiConManager.ScanWifiDialog(scanResults);
                                    }
                                    else
                                    {
                                        showMessage.ShowMsg(true, "WiFi scan failed!", Toast.LENGTH_SHORT, false);
                                    }
                                }
                            });
                        }
                    });
                }
                else
                {
                    wifiConManager.startScanWifi(SmartTransceiverSetActivity.SmartTransceiverSetAct, new Interface.ScanWifiCallback()
                    {
                        @Override
                        public void ScanWifiCall(List<ScanResult> scanResults)
                        {
                            Interface.scanwificback = null;
                            if (scanResults != null)
                            {
                                wifiConManager.ScanWifiDialog(scanResults);
                            }
                            else
                            {
                                showMessage.ShowMsg(true, "WiFi scan failed!", Toast.LENGTH_SHORT, false);
                            }
                        }
                    });
                }
            }
        });

        sendWiFi.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                SmartTransceiverSetActivity.dosManager.stopReceive();
                // The message is "1|" followed by SSID, ":" and password. For example, SSID "Home"
                // and password "abc" give "1|Home:abc". Receiving is stopped first.
                SmartTransceiverSetActivity.dosManager.startSend("1|" + SsidEx.getText().toString() + ":" + SsidPswEx.getText().toString(), false, 1000);
            }
        });

        // RECORD_AUDIO is requested first; the location request is made only once audio is
        // granted, in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                &&
                checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
        {
            // ask for permission
            requestPermissions(new String[]{android.Manifest.permission.RECORD_AUDIO}, PERMISSIONS_REQUEST_CODE_RECORD_AUDIO);
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    &&
                    checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                // ask for permission
                requestPermissions(new String[] {android.Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION);
            }
            else
            {
                startApp();
            }
        }

    }

    public static final int PERMISSIONS_REQUEST_CODE_RECORD_AUDIO = 1002;
    public static final int PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION = 1003;

    /**
     * Continues the permission chain. A granted audio request moves on to the location check, and
     * a granted location request starts the app. Any denial shows a message and finishes the
     * activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Exactly one result must be present and granted; an empty result array is treated as a
        // denial.
        if ( requestCode == PERMISSIONS_REQUEST_CODE_RECORD_AUDIO )
        {
            if (grantResults.length == 1
                    &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        &&
                        checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                {
                    // ask for permission
                    requestPermissions(new String[] {android.Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION);
                }
                else
                {
                    startApp();
                }
            }
            else
            {
                showMessage.ShowMsg(true, "This app requires RECORD AUDIO permissions!", Toast.LENGTH_LONG, false);
                finish();
            }
        }

        // The location branch is reached either from the chain above or when audio was already
        // granted in initApp.
        if ( requestCode == PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION )
        {
            if (grantResults.length == 1
                    &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                startApp();
            }
            else
            {
                showMessage.ShowMsg(true, "This app requires ACCESS COARSE LOCATION permissions!", Toast.LENGTH_LONG, false);
                finish();
            }
        }

    }

    /**
     * The loop must start first, because startDiscovery returns at once while searchRptEnabled is
     * false. isAppStarted lets onResume restart the loop after a pause.
     */
    private void startApp()
    {
        // startSearchMon sets searchRptEnabled before startDiscoveryWithRpt reads it, on the same
        // thread.
        startSearchMon();
        startDiscoveryWithRpt(3000, 1);

        isAppStarted = true;
    }



    /**
     * Marks this screen as visible and current, refreshes the volume and the history dropdown, and
     * restores the name and address views. After startup it also makes sure the TcpUdp layer, the
     * speech object and the loop are running again.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        isDeviceSearchActVisible = true;
        SmartTransceiverSetActivity.isSmartTransceiverSetActVisible = false;
        // Entering the other activity replaces these shared fields, so they are pointed back at
        // this screen each time it resumes.
        SmartTransceiverSetActivity.SmartTransceiverSetAct = DeviceSearchAct;
        SmartTransceiverSetActivity.SmartTransceiverSetCtx = DeviceSearchCtx;

        if(navigation != null)
        {
            navigation.setVisibility(View.VISIBLE);
        }
        SmartTransceiverSetActivity.wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiConManager.setActivity(DeviceSearchAct, SsidEx, SsidPswEx);

        updateDosVolume(SmartTransceiverSetActivity.mAudioManager);
        updateAddrHistoryAdapter();

        // The name is restored only when the view is not showing the "Searching" or "Initialize"
        // status text.
        if(DeviceNameTv != null
                &&
                !DeviceNameTv.getText().toString().contains("Searching")
                &&
                !DeviceNameTv.getText().toString().contains("Initialize"))
        {
            if (deviceList != null
                    &&
                    !deviceList.isEmpty())
            {
                DeviceNameTv.setText(deviceList.get(devPos).getDeviceName());
            }
        }
        if(DeviceAddrAtv != null
                &&
                DeviceAddrAtv.getText().toString().isEmpty())
        {
            if (deviceList != null
                    &&
                    !deviceList.isEmpty()
                    &&
                    deviceList.size() >= devPos)
            {
                DeviceAddrAtv.setText(deviceList.get(devPos).getDeviceIp());
            }
        }

        // Nothing is restarted before startApp has run, so a resume that happens while permission
        // dialogs are open does not start discovery early.
        if(isAppStarted)
        {
            if (tcpUdpClientServer == null)
            {
                TcpUdpRegListener.initTcpUdp(new TcpUdpClientServer.Interface.TcpUdpInitCallback()
                {
                    @Override
                    public void TcpUdpInitCall()
                    {
                        if (Spk == null)
                        {
                            Spk = new TextToSpeak(DeviceSearchAct, 200, null);
                        }
                        if (!searchRptEnabled)
                        {
                            startSearchMon();
                        }
                    }
                });
            }
            else
            {
                if (Spk == null)
                {
                    Spk = new TextToSpeak(DeviceSearchAct, 200, null);
                }
                if (!searchRptEnabled)
                {
                    startSearchMon();
                }
            }
        }
    }

    /**
     * Stops the loop, stops sound receiving and releases the speech object while the screen is
     * hidden.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        isDeviceSearchActVisible = false;
        // Only the flag is cleared. A tick already posted still runs once and then does not post
        // itself again.
        stoptSearchMon();
        SmartTransceiverSetActivity.dosManager.stopReceive();
        if(Spk != null)
        {
            Spk.shutdown();
            Spk = null;
        }
    }

    /**
     * Besides the onPause steps, this tears down the TcpUdp layer and clears isAppStarted, so a
     * later onResume does not restart anything until startApp runs again.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        TcpUdpRegListener.destroyTcpUdp();
        isDeviceSearchActVisible = false;
        stoptSearchMon();
        SmartTransceiverSetActivity.dosManager.stopReceive();
        if(Spk != null)
        {
            Spk.shutdown();
            Spk = null;
        }
        isAppStarted = false;
    }

    private void stoptSearchMon()
    {
        searchRptEnabled = false;
        Log.d("TEST","Device Search Timer Stop!");
    }

    public static int reqStartDiscovery = -1;
    public static int discoveryRepeat = 0;
    /**
     * Sets how many extra rounds follow the first one, and a countdown in seconds for display.
     * Integer division applies. For example, timeOut 3000 and discRepeat 1 give (3*1)+1 = 4, with
     * two rounds of 3000 ms in total.
     */
    private void startDiscoveryWithRpt(int timeOut, int discRepeat)
    {
        discoveryRepeat = discRepeat;
        // The countdown covers every round plus one second. The loop decreases it about once a
        // second while discoveryRepeat is above 0.
        tcpUdpClientServer.setDiscoveryCountDown(((timeOut/1000) * discRepeat) + 1);
        startDiscovery(timeOut);
    }
    /**
     * Runs one discovery round of timeOut ms. The callback here only logs the replies and
     * schedules the next round or the final redraw.
     */
    private void startDiscovery(int timeOut)
    {
        // Discovery is skipped while the loop is stopped, because later rounds and the final
        // redraw depend on the loop.
        if(!searchRptEnabled)
        {
            return;
        }
        Log.d("TEST","Discovery started...");
        if(DeviceNameTv != null)
        {
            DeviceNameTv.setText("Searching...");
        }
        // Each round asks the loop to start the next one through reqStartDiscovery instead of
        // calling startDiscovery from inside the callback.
        tcpUdpClientServer.dicovery(timeOut, new TcpUdpClientServer.Interface.UdpDiscoveryCallback()
        {
            @Override
            public void UdpDiscoveryCall(List<InetAddress> devIpList)
            {
                if(devIpList != null)
                {
                    for (InetAddress returnIp : devIpList)
                    {
                        Log.d("TEST", "[Dicovery] <-- " + returnIp.getHostAddress());
                    }
                }

                // Repeat discovery from the monitor loop until the repeat count runs out
                if(discoveryRepeat > 0)
                {
                    // For example, with discoveryRepeat 2, the first reply leaves 1 and queues a
                    // round, the second leaves 0 and queues another, and the third finishes.
                    discoveryRepeat--;
                    reqStartDiscovery = timeOut;
                }
                else
                {
                    // After the last round the loop redraws the list, including the name and
                    // count, which are held back while rounds remain.
                    reqUpdateDevList = true;
                    Log.d("TEST", "Discovery finished.");
                }

            }
        });

    }

    public static boolean connectingProccess = false;
    public static boolean isAppStarted = false;

    public static int NOTE_ID = 100;
    public static String tMessage ="";
    public static String dMessage ="";
    public static String[] nMessage = null;
    public static boolean is_nShow = false;

    /**
     * Parses a command received over sound. The part before the first "?" (or "!" if there is no
     * "?"), minus its first character, is the device id. A "!3=" command carries exactly five ":"
     * fields: name, IP, port, SSID and password. The code adds or updates that device, may join
     * the SSID, and later sends "?requdpconfig" to it.
     */
    public void soundCmdPrc(String soundData)
    {
        String devId = "";

        // A "?" is looked for before a "!". For example, in "#AB!3=..." there is no "?", the "!"
        // is at index 3, the id becomes "AB" and the rest starts at "!3=".
        int spacerPosition = soundData.indexOf("?");
        if(spacerPosition == -1)
        {
            spacerPosition = soundData.indexOf("!");
        }

        if(spacerPosition == -1
                ||
                !soundData.contains("%"))
        {
            Speak("Perintah salah", false);
            return;
        }

        // With the separator at index 0 the id stays empty and the whole string is parsed as the
        // command.
        if(spacerPosition > 0)
        {
            devId = soundData.substring(1, spacerPosition);
            soundData = soundData.substring(spacerPosition, soundData.length());
        }

        // Only "!3=" commands are acted on; others that pass the separator check are ignored
        // silently.
        if(soundData.contains("!3="))
        {
            Log.d("TEST", "CMD for --> " + devId + " CMD: " + soundData.replace("!3=", ""));

            if(!soundData.contains(":"))
            {
                Speak("Format data salah.", false);
                return;
            }

            // A field holding ":" changes the count and is rejected by the length check. Whatever
            // follows the password in the payload stays part of that field.
            String[] dataSet = soundData.replace("!3=", "").replace("!3=", "").split(":");
            if(dataSet.length != 5)
            {
                Speak("Format data salah.", false);
                return;
            }

            DeviceData.deviceName = dataSet[0];
            DeviceData.deviceIp = dataSet[1];
            DeviceData.devicePort = dataSet[2];
            DeviceData.ssid = dataSet[3];
            DeviceData.ssidPsw = dataSet[4];

            if(DeviceData.deviceIp == null
                    ||
                    DeviceData.deviceIp.isEmpty()
                    ||
                    DeviceData.deviceIp.equals("0.0.0.0"))
            {
                Speak("Format data salah.", false);
                return;
            }

            // The request is sent 3000 ms later, or 8000 ms when WiFi must first be turned on. The
            // network is joined only when an SSID is given and differs from the one in use.
            int connectDelay = 3000;
            if(DeviceData.ssid != null
                    &&
                    DeviceData.ssidPsw != null
                    &&
                    !DeviceData.ssid.isEmpty()
                    &&
                    !DeviceData.ssid.equals(wifiConManager.getWifiConnectionSsid()))
            {
                if(!wifiConManager.isWifiEnabled())
                {
                    connectDelay = 8000;
                    wifiConManager.wifiEnabled(true, 5000, new Interface.WaitWifiEnabledCallback()
                    {
                        @Override
                        public void WaitWifiEnabledCall()
                        {
                            wifiConManager.ConnectWifi(DeviceData.ssid, DeviceData.ssidPsw, true, null);
                        }
                    });
                }
                else
                {
                    wifiConManager.ConnectWifi(DeviceData.ssid, DeviceData.ssidPsw, true, null);
                }
            }

            // A new id is appended with all four fields. For an existing id only the name and IP
            // below are refreshed, and its stored port stays as it was.
            if(getDevicePosById(devId) == -1)
            {
                Log.d("TEST", "Add Device: " + devId + " Name: " + DeviceData.deviceName);
                deviceList.add(new SettingData(devId, DeviceData.deviceName, DeviceData.deviceIp, DeviceData.devicePort));
                reqUpdateDevList = true;
            }
            // getDevicePosById is called again here because the add above may have changed the
            // entry's index.
            deviceList.get(getDevicePosById(devId)).setDeviceName(DeviceData.deviceName);
            deviceList.get(getDevicePosById(devId)).setDeviceIp(DeviceData.deviceIp);

            if(DeviceData.deviceName.isEmpty())
            {
                Speak("Penerimaan data dari " + devId + ", berhasil.", false);
            }
            else
            {
                Speak("Penerimaan data dari " + DeviceData.deviceName + " berhasil.", false);
            }
            Log.d("TEST", "DEVICE NAME: " + DeviceData.deviceName + " DEVICE IP: " + DeviceData.deviceIp);

            // DeviceData.deviceIp is read when the delay expires, so a change made during the wait
            // is the one used. A name that cannot be resolved is only printed.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!DeviceData.deviceIp.isEmpty())
                    {
                        try
                        {
                            tcpUdpClientServer.sendClient(5000, InetAddress.getByName(DeviceData.deviceIp), "?requdpconfig", false);
                        }
                        catch (UnknownHostException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }, connectDelay);

        }
    }

    /**
     * Counts 100 ms ticks so that the discovery countdown drops about once a second.
     */
    private static int secondCount = 0;
    /**
     * Starts the 100 ms loop on handlerRptSearch. Each tick, in this order: refresh messages,
     * clear the list on request, advance the countdown, redraw the selected device, process a
     * sound command, stop listening when the timer expires, apply the test colour, save the
     * address history, start the next discovery round, then post itself again while
     * searchRptEnabled holds.
     */
    private void startSearchMon()
    {
        searchRptEnabled = true;
        runnableRptSearch = new Runnable()
        {
            @SuppressLint("NewApi")
            @Override
            public void run()
            {
                // Messages queued through addShowMsgList by callbacks are shown from here.
                if(showMessage != null)
                {
                    showMessage.updateShowMsg();
                }
                // Lets code without access to the views ask for the list and displays to be
                // cleared; the flag is reset before clearDeviceList runs.
                if(reqClearDeviceList)
                {
                    reqClearDeviceList = false;
                    clearDeviceList();
                }

                // The countdown moves only while discovery rounds remain and it is above 0.
                // Otherwise secondCount is reset, so the next countdown starts its first step at
                // once.
                if(discoveryRepeat > 0)
                {
                    if(tcpUdpClientServer.getDiscoveryCountDown() > 0)
                    {
                        if (!reqCancelDiscovery)
                        {
                            // With secondCount 0 the countdown drops and secondCount becomes 9.
                            // The next nine ticks decrease secondCount, so the countdown drops
                            // every tenth tick, about once a second.
                            if (secondCount <= 0)
                            {
                                tcpUdpClientServer.decDiscoveryCountDown();
                                DeviceCountTv.setText(String.valueOf(tcpUdpClientServer.getDiscoveryCountDown()));
                                secondCount = 9;
                            }
                            else
                            {
                                secondCount--;
                            }
                        }
                        else
                        {
                            tcpUdpClientServer.clearDiscoveryCountDown();
                        }
                    }
                    else
                    {
                        secondCount = 0;
                    }
                }
                else
                {
                    secondCount = 0;
                }

                // While a connection is in progress the request stays set and is handled on a
                // later tick.
                if(reqUpdateDevList)
                {
                    // The flag is cleared before the redraw, so a request made during the redraw
                    // is kept for the next tick.
                    if(!connectingProccess)
                    {
                        reqUpdateDevList = false;
                        if (deviceList.size() > 0)
                        {
                            DeviceIdTv.setText(deviceList.get(devPos).getDeviceId());
                            // While rounds remain only the id is shown; the name keeps
                            // "Searching..." until the last round.
                            if(discoveryRepeat <= 0)
                            {
                                DeviceNameTv.setText(deviceList.get(devPos).getDeviceName());
                                DeviceCountTv.setText(String.valueOf(deviceList.size()));
                                updateDeviceAddress();
                            }

                            // The port is shown on a green button only when it is longer than one
                            // character; otherwise the button shows a grey "TEST".
                            if(deviceList.get(devPos).getDevicePort() != null
                                    &&
                                    deviceList.get(devPos).getDevicePort().length() > 1)
                            {
                                testPort = deviceList.get(devPos).getDevicePort();
                                updateTestBtn(testPort, getResources().getColor(R.color.white), R.drawable.button_green);
                            }
                            else
                            {
                                updateTestBtn("TEST", getResources().getColor(R.color.white), R.drawable.button_grey);
                            }

                            // An address the user has edited is not replaced, but the cursor is
                            // still moved to the end and focus is cleared.
                            if(!isDeviceAddrEdit)
                            {
                                DeviceAddrAtv.setText(deviceList.get(devPos).getDeviceIp());
                            }
                            DeviceAddrAtv.setSelection(DeviceAddrAtv.getText().length());
                            Log.d("TEST", "Update Display DeviceId: [" + devPos + "] " + deviceList.get(devPos).getDeviceId() + " DeviceName: " + deviceList.get(devPos).getDeviceName());

                            DeviceAddrAtv.clearFocus();

                            int i = 0;
                            // If ConcurrentModificationException is thrown while the list is
                            // logged, the redraw is requested again for the next tick.
                            try
                            {
                                for (SettingData data : deviceList)
                                {
                                    Log.d("TEST", "DEVICE LIST: [" + i + "] [" + data.getDeviceId() + ":" + data.getDeviceName() + ":" + data.getDevicePort() + ":" + data.getDeviceIp() + "]" + data.getSetting());
                                    i++;
                                }
                            }
                            catch (ConcurrentModificationException e)
                            {
                                reqUpdateDevList = true;
                            }
                        }
                        else
                        {
                            devPos = 0;
                            DeviceIdTv.setText("");
                            DeviceNameTv.setText("");
                            DeviceCountTv.setText("0");
                            DeviceAddrAtv.clearFocus();
                        }
                    }
                }

                // The sound listener stores the data here, and the loop handles it and sets it to
                // null, so each received string is processed once.
                if(SmartTransceiverSetActivity.soundCommandData != null
                        &&
                        !SmartTransceiverSetActivity.soundCommandData.isEmpty())
                {
                    Log.d("TEST", "Sound Data <-- " + SmartTransceiverSetActivity.soundCommandData);
                    soundCmdPrc(SmartTransceiverSetActivity.soundCommandData);
                    SmartTransceiverSetActivity.soundCommandData = null;
                }

                // Checked every tick, so listening stops within about 100 ms after the time limit.
                if(dosListenerAutoOff != 0)
                {
                    if(System.currentTimeMillis() > (dosListenerAutoOff + dosListenerAutoOff_def))
                    {
                        dosListenerAutoOff = 0;
                        if(SmartTransceiverSetActivity.dosManager != null)
                        {
                            SmartTransceiverSetActivity.dosManager.stopReceive();
                        }
                    }
                }

                // The colour is held back while a connection is in progress, so the final colour
                // appears only after the connect callback has run.
                if(reqSetTestBackgroud > 0)
                {
                    if(!connectingProccess)
                    {
                        updateTestBtn(testPort, getResources().getColor(R.color.white), reqSetTestBackgroud);
                        reqSetTestBackgroud = -1;
                    }
                }
                
                // The address is saved only if it is not already in the history. It goes in at
                // index 0, the list is saved, and the dropdown is rebuilt.
                if(reqUpdAddrHistory)
                {
                    reqUpdAddrHistory = false;
                    if(!isAddrHistoryExist(DeviceAddrAtv.getText().toString()))
                    {
                        addrHistory.add(0, DeviceAddrAtv.getText().toString());
                        preferences.saveAddrHistory();
                        updateAddrHistoryAdapter();
                    }
                }

                // Runs the next round queued by the discovery callback, then resets
                // reqStartDiscovery to -1 so the round starts only once.
                if(reqStartDiscovery > 0)
                {
                    startDiscovery(reqStartDiscovery);
                    reqStartDiscovery = -1;
                }

                // Once searchRptEnabled is false the chain ends after this tick.
                if(searchRptEnabled)
                {
                    handlerRptSearch.postDelayed(runnableRptSearch, 100);
                }
            }
        };

        // The first tick runs 100 ms after the call; later ticks post themselves from inside the
        // runnable.
        handlerRptSearch.postDelayed(runnableRptSearch, 100);
        Log.d("TEST","Device Search Timer Started!");
    }

    public static boolean isDeviceAddrEdit = false;

    private boolean deviceAddrFocused = false;

    /**
     * Empties the list and resets devPos and the id, name and count views. It works on the static
     * views, so it can run without an instance.
     */
    public static void clearDeviceList()
    {
        deviceList.clear();
        devPos = 0;
        DeviceIdTv.setText("");
        DeviceNameTv.setText("");
        DeviceCountTv.setText("0");
    }

    /**
     * Stops sound receiving before speaking. Does nothing when Spk is null, for example between
     * onPause and the next onResume.
     */
    private void Speak(String txtSpeak, boolean forceSpeak)
    {
        if(SmartTransceiverSetActivity.dosManager != null)
        {
            SmartTransceiverSetActivity.dosManager.stopReceive();
        }
        if(Spk != null)
        {
            Spk.Speak(txtSpeak, forceSpeak, null);
        }
    }

    /**
     * Stores decoded sound data only when soundReady is true; the loop reads soundCommandData and
     * calls soundCmdPrc.
     */
    private void setDosMsgListener()
    {
        SmartTransceiverSetActivity.dosManager.setMsgListener(true, new Interface.DosDataRecvCallback()
        {
            @Override
            public void DosDataRecvCall(String dosData, String soundData, boolean soundReady)
            {
                if(soundReady)
                {
                    SmartTransceiverSetActivity.soundCommandData = soundData;
                }
            }
        });
    }

    /**
     * Reads the latest version from the store page in the background with jsoup. Any IOException
     * leaves newVersion null. onPostExecute runs on the UI thread and posts an update notification
     * when isNeedUpdate reports a newer version.
     */
    public class GetVersionCode extends AsyncTask<String, String, String>
    {
        private String newVersion;

        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                // The request waits up to 30000 ms and sends a desktop-browser user agent and a
                // referrer header.
                Document document = Jsoup.connect(SmartTransceiverSetActivity.playStoreAddress + "&hl=en")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get();
                if (document != null)
                {
                    // Finds elements whose own text contains "Current Version"; the version is
                    // read from their sibling elements.
                    Elements element = document.getElementsContainingOwnText("Current Version");
                    for (Element ele : element)
                    {
                        if (ele.siblingElements() != null)
                        {
                            Elements sibElemets = ele.siblingElements();
                            for (Element sibElemet : sibElemets)
                            {
                                // Each sibling overwrites newVersion, so the text of the last
                                // sibling of the last match is returned.
                                newVersion = sibElemet.text();
                            }
                        }
                    }
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            return newVersion;
        }

        @Override
        protected void onPostExecute(String onlineVersion)
        {
            super.onPostExecute(onlineVersion);
            // A null or empty result, from a failed fetch or no matching element, posts nothing.
            if (onlineVersion != null
                    &&
                    !onlineVersion.isEmpty())
            {
                Log.d("TEST","ONLINE VER: " + onlineVersion);
                if (isNeedUpdate(currentVersion, onlineVersion))
                {
                    tMessage = "New update";
                    dMessage = "The new version " + onlineVersion + " is already available.";
                    nMessage = new String[2];
                    nMessage[0] = "The new version " + onlineVersion + " is already available.";
                    nMessage[1] = "Touch here to update.";
                    showMessage.Notify(NOTE_ID+1, null, mPlayStoreStc, tMessage, dMessage, "", nMessage, false, true, Notification.DEFAULT_SOUND);
                }
            }
        }
    }

    /**
     * Reduces both versions to digit strings with sVersion. If their lengths differ, a dot is
     * inserted into the longer one, and the two are compared as floats. Returns true only when the
     * installed version is smaller. For example, "1.2" gives "12" and "1.3.1" gives "131", which
     * becomes "13.1"; since 12 < 13.1 the result is true. "1.2.3" against "1.2.4" compares 123
     * with 124.
     */
    public boolean isNeedUpdate(String prevVersion, String newVersion)
    {
        String string1 = "";
        String string2 = "";

        // A null or empty version on either side returns false without any parsing.
        if (prevVersion != null
                &&
                newVersion != null
                &&
                !prevVersion.isEmpty()
                &&
                !newVersion.isEmpty())
        {
            // After sVersion, only digits remain, so parseFloat receives digits with at most one
            // inserted dot.
            string1 = sVersion(prevVersion);
            string2 = sVersion(newVersion);
            // Place a decimal point in the longer string after as many digits as the shorter one has
            if (string1.length() > string2.length())
            {
                StringBuilder sb = new StringBuilder(string1);
                sb.insert(string1.length() - (string1.length() - string2.length()), '.');
                string1 = String.valueOf(sb);
            }
            else if (string1.length() < string2.length())
            {
                StringBuilder sb = new StringBuilder(string2);
                sb.insert(string2.length() - (string2.length() - string1.length()), '.');
                string2 = String.valueOf(sb);
            }

            // A version with no digits (e.g. "Varies with device") is never taken as newer.
            if (!string1.isEmpty() && !string2.isEmpty() && (Float.compare(Float.parseFloat(string1), Float.parseFloat(string2))) < 0)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns a version string into its digits only. It keeps the first 8 characters, drops trailing
     * dots, removes every character except digits, dots, dashes and underscores, and joins the
     * parts split on those separators. For example, "2.10.3 beta" becomes "2.10.3 b", then
     * "2.10.3", then "2103".
     */
    public String sVersion(String strVersion)
    {
        int cutLength = 8;
        String tmpStr = "";

        // Only the first 8 characters count, so digits after that position are ignored.
        if(strVersion.length() > cutLength)
        {
            strVersion = strVersion.substring(0, cutLength);
        }

        // Trailing dots are removed before other characters are stripped, so dots left in front of
        // a stripped suffix remain until the split.
        strVersion = strVersion.replaceAll("(\\.)*$","");
        strVersion = strVersion.replaceAll("[^0-9\\.\\-_]", "");
        // Splitting on the separators and joining the parts drops them. Empty parts from repeated
        // separators add nothing.
        String[] versionSplit = strVersion.split("[\\.\\-_]");

        for (String numSplit : versionSplit)
        {
            tmpStr += numSplit;
        }

        return tmpStr;
    }

}
