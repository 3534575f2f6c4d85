/*
 * Runs the settings screen for one connected device. onCreate binds every view into static fields.
 * startApp attaches listeners that turn user actions into text commands through sendDataToDevice,
 * where "!" marks actions and "?" marks requests. Reply callbacks and other code write DeviceData
 * values and the public req* flags, and a 100 ms runnable started by startMainMon applies them to
 * the views and clears them. sendDataToDevice also records each command, and the same loop resends
 * it up to rptSendCmdLimit_def times. onResume restarts the loop and the connection, and onPause
 * stops both and saves the settings.
 */
package com.seldelor.smarttransceiversetting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Activity for one device's settings. Every view, the managers and the activity itself are kept in
 * static fields, so each onCreate overwrites the previous instance's references. Until the first
 * onCreate they are null.
 *
 * The settings screen for one connected device. It sends text commands to the device, shows router
 * and Zello Work pages in an embedded WebView, and fills the spinners. Most state is static, so
 * the helpers and callbacks can reach it without an instance.
 *
 * Screen for one device's settings. Other code sets the public static req* fields and DeviceData
 * values, and the loop in startMainMon() applies them to the views and then clears them.
 */
public class SmartTransceiverSetActivity extends AppCompatActivity {
    public static Toast mToast;

    /**
     * Set in startApp from the audio service. Its music-stream maximum sets the range of several
     * volume bars, and PhoneVolSb writes straight into the phone's own music volume through it.
     */
    public static AudioManager mAudioManager;

    /**
     * SsidEx and SsidPswEx are also handed to WiFiConnectionManager in startApp and again in
     * onResume, so both must be bound before either runs.
     */
    public static EditText SsidEx;
    public static EditText SsidPswEx;
    /**
     * Filled by updateClientConectedDisplay, which the loop calls only while SettingForm is
     * visible and the connected-client text has changed.
     */
    public static TextView ClientConnectTv;
    public static TextView ClnConnectTitleTxt;

    /**
     * Clicking VcTestTv sends the VcVolSb level to the device and also plays a local speech test
     * at that same level.
     */
    public static MyTextView VcTestTv;
    public static EditText RouterAddrEx;
    public static EditText MonitoringChEx;
    public static EditText MonitoringTmoutEx;
    /**
     * RxVolSb, MpVolSb, VcVolSb, PhoneVolSb and ExMstVolSb take the phone's music-stream maximum
     * as their range in startApp. The other extension bars use the fixed *_def maxima declared
     * below.
     */
    public static SeekBar RxVolSb;
    public static SeekBar VcVolSb;
    public static SeekBar PhoneVolSb;
    public static SeekBar ExMstVolSb;
    public static SeekBar Ex1VolSb;
    public static SeekBar Ex2VolSb;
    public static SeekBar ExMicVolSb;
    public static SeekBar ExMp1VolSb;
    public static SeekBar ExMp2VolSb;
    /**
     * The device status texts from DevTempTv to DevMacMtv are written here only by updateSetting,
     * so they show whatever DeviceData held when it last ran.
     */
    public static TextView DevTempTv;
    public static TextView DevTimeTv;
    public static TextView DevUpTimeTv;
    public static MyTextView DevPblIpMtv;
    public static MyTextView DevLclIpMtv;
    public static MyTextView DevMacMtv;
    public static EditText DevPortEx;
    /**
     * Opens the settings form only after the credential check in its click listener passes.
     */
    public static Button SettingsBtn;

    /**
     * The text watchers on these bounds compare their text with String.valueOf of the matching
     * DeviceData int. A difference marks unsaved edits only when it follows a user interaction.
     */
    public static EditText RxVolMaxEx;
    public static EditText RxVolMinEx;
    public static EditText MpVolMaxEx;
    public static EditText MpVolMinEx;

    /**
     * Each switch sends an on/off command ending in =1 or =0 when its checked state changes. The
     * loop sets them from DeviceData when a req*OnOff flag is raised, and a programmatic
     * setChecked that changes the state runs the same listener.
     */
    public static Switch ChLockSw;
    public static Switch MonToggleModeSw;
    public static Switch MiscCallSw;
    public static Switch MsgDeliverySw;
    public static Switch VoiceSw;
    public static Switch UsbAutoPlaySw;
    public static Switch UsbAutoUpdateSw;

    /**
     * The Zl* and Zw* fields hold the two account configurations. Their watchers flag unsaved
     * edits against DeviceData, and the password fields reveal their text on long press.
     */
    public static EditText ZlNetEx;
    public static EditText ZlUserEx;
    public static EditText ZlPswEx;
    /**
     * zelloContactSp uses a MyAdapter built in setSpinnerData, while zelloWorkContactSp uses a
     * plain ArrayAdapter from setItemOnSpinner. Both report a pick to the device only when it
     * follows a touch.
     */
    public static Spinner zelloContactSp;
    public static EditText ZwNetEx;
    public static EditText ZwUserEx;
    public static EditText ZwPswEx;
    public static Spinner zelloWorkContactSp;
    /**
     * Together with UserPswEx this is the login pair that SettingsBtn checks. updateSetting
     * prefills it with DeviceData.devUserName.
     */
    public static EditText UserNameEx;

    /**
     * The device account fields. SaveBtn compares the user name and both passwords with DeviceData
     * and marks the stored device entry as logged out when any of them differs.
     */
    public static EditText DevNameEx;
    public static EditText DevUserNameEx;
    public static EditText DevPasswordEx;
    public static EditText DevSetPswEx;

    public static Button SaveBtn;
    public static Button RevBtn;
    public static Button ScanBtn;
    public static Button ConnectBtn;
    public static Button PlayBtn;
    public static Button StopBtn;
    public static Button FwdBtn;
    public static Button CloseBtn;
    public static Button CancelBtn;
    /**
     * Its label and color come from updateZelloButtonSw. A click only sends a request, and the
     * label changes when the device reports a new account state.
     */
    public static MyTextView ZelloAccSwBt;
    public static MyTextView ZelloWorkContactTv;
    /**
     * The per-contact speaker switch. updateUserExtSpkSwEnabled enables it, and
     * updateUserExtSpeakerSw paints it from DeviceData.usrExtSpeakerPrc and usrExtSpeakerSts.
     */
    public static MyTextView UserExtSpkSwBt;

    /**
     * Driven by touch events rather than clicks, so that press and release can send separate start
     * and stop commands.
     */
    public static Button MonitoringBt;
    /**
     * setSpinnerData enables it once the contact spinner has an adapter, because its dialog adds
     * entries to that adapter's list.
     */
    public static Button AddZelloContactBtn;
    /**
     * updateSetting disables it and gives it a fixed label when the model lacks the
     * extension-speaker marker.
     */
    public static Button ExtSpkSwBt;

    public static SeekBar MpVolSb;
    /**
     * SettingsBtn hides MusicAndLoginForm and shows SettingForm with FooterForm, and CloseBtn
     * reverses this. Only one of the two forms is visible at a time.
     */
    public static LinearLayout SettingForm;
    public static LinearLayout MusicAndLoginForm;
    public static LinearLayout Zello_form;
    /**
     * showWebView and closeWebView swap Layout_Mode0 and Layout_WebView. onBackPressed uses
     * isWebViewActive to decide which of them to restore.
     */
    public static LinearLayout Layout_Mode0;
    public static LinearLayout Layout_Mode1;
    public static LinearLayout Layout_Mode2;
    public static LinearLayout Ex1VolLt;
    public static LinearLayout Ex2VolLt;
    public static LinearLayout ExMicVolLt;
    public static LinearLayout ExMp1VolLt;
    public static LinearLayout ExMp2VolLt;
    public static LinearLayout ExMstVolLt;
    /**
     * updateSetting shows this panel only when DeviceData.deviceModel contains EXTSPK_SERIES.
     * Otherwise it hides the panel and zeroes the extension sliders.
     */
    public static LinearLayout ExSpkFcnLt;

    /**
     * updateConStatus paints these rows green, orange, red or plain according to a status code. It
     * picks the row from altServerUsed.
     */
    public static LinearLayout ServerAddrLt;
    public static LinearLayout AltServerAddrLt;
    /**
     * Each checkbox is enabled only while its address and port text pass the checks in the text
     * watchers. On a remote connection, unchecking the server in use is refused.
     */
    public static CheckBox ServerCb;
    public static CheckBox AltServerCb;
    public static EditText ServerAddrEx;
    public static MyTextView ServerAddrTv;
    public static EditText ServerPortEx;
    public static EditText AltServerAddrEx;
    public static MyTextView AltServerAddrTv;
    public static EditText AltServerPortEx;

    /**
     * Toggling MaintenanceCb copies MaintenanceEx into maintenanceTime and sends the whole
     * setting. Neither value is kept in DeviceData.
     */
    public static CheckBox MaintenanceCb;
    public static EditText MaintenanceEx;

    /**
     * Item positions match ddnsProviderName. Position 0 turns the DDNS host, user and password
     * fields off through updateDdnsEnabled.
     */
    public static Spinner DdnsProviderSp;
    public static EditText DdnsHostEx;
    public static EditText DdnsUserEx;
    public static EditText DdnsPswEx;
    public static List<String> listOfProvider;

    public static LinearLayout FooterForm;
    public static LinearLayout Layout_WebView;
    public static ScrollView mScrollView;

    /**
     * An instance field, unlike the other views, so only code inside this activity instance reads
     * the typed setting password.
     */
    private EditText UserPswEx;
    private View mLoginFormView;
    private View mProgressView;
    /**
     * Clicking it asks the device for the song list. The reply raises reqDisplaySongList, and the
     * loop then opens the list dialog.
     */
    public static MyTextView SongNameTv;
    public static MyTextView ZelloRxTv;
    public static MyTextView ZelloTxTv;
    public static MyTextView UserZelloRxTv;
    public static MyTextView UserZelloTxTv;

    /**
     * Assigned in onCreateOptionsMenu. onMenuOpened dereferences them, so the menu must have been
     * created first.
     */
    public static MenuItem exitMenu;
    public static MenuItem registerDeviceMenu;
    public static MenuItem unregisterDeviceMenu;
    public static MenuItem sendCmdMenu;

    public static Runnable runnableScanWifiTm;
    public static Handler handlerScanWifiTm = new Handler();

    /**
     * Obtained from the application context in startApp, where wifiInfo is read from it once.
     */
    public static WifiManager wifiManager;
    public static WifiManager wifiManagerForScan;
    public static WifiScanReceiver receiverWifi;

    private WebView myWebView;

    public static final int wifiWaitTmout_def = 60000;
    public static long wifiWaitTmout = System.currentTimeMillis();
    public static final int apWaitTmout_def = 30000;
    public static long apWaitTmout = System.currentTimeMillis();
    public final static int ScanWifiTmOut_def = 20000;
    public static int TcpPort = 54555;
    public static int UdpPort = 54777;

     /**
      * Created in startApp. The loop calls updateShowMsg on it every tick so that timed messages
      * can expire.
      */
     public static ShowMessage showMessage;
     public static DosManager dosManager;

     public static List<ScanResult> wifiList;
     public static List<String> mCmdList_Item = new CopyOnWriteArrayList<>();
     /**
      * Both dialogs are built in startApp. onResume and the loop query songListDialog, which works
      * only because isAppStarted is set after it is built.
      */
     public static ListDialog songListDialog;
     public static ListDialog ddnsListDialog;
      /**
       * Built in onCreate with the activity. Its listener hides Zello_form while the soft keyboard
       * is up on the settings form, and several buttons call hide before they act.
       */
      private static MyKeyBoard keyboard;

      /**
       * One speech engine shared by all instances. It is created in startApp or onResume when
       * null, and shut down and set to null in onPause and onDestroy.
       */
      public static TextToSpeak Spk;

    public static boolean restartUdp = true;
    public static boolean  WfiScanStart= false;
    public static boolean  newWifiConnection= false;
    /**
     * Read once in startApp from wifiManager. Later network changes do not update it here.
     */
    public static WifiInfo wifiInfo;

    public static final String devPublicInetAddr_def = "device-ddns.example";
    public static String devPublicInetAddr = devPublicInetAddr_def;
    /**
     * Recomputed from DeviceData.deviceIp on every sendDataToDevice call. While it is null nothing
     * is sent, and the connect fallback also uses it as the target.
     */
    public static InetAddress deviceIpInet;
    public static String playStoreAddress = "https://play.google.com/store/apps/details?id=com.seldelor.smarttransceiversetting";

    public static final String hotspotApSsid_def = "SMC-ROUTER";
    public static final String hotspotApPsw_def = "12345678";

    public static final String zelloNetwork_def = "https://zello.com/user/home";
    public static final String zelloUser_def = "zello-user";
    public static final String zelloPassword_def = "ZELLO_PASSWORD";
    public static final String zelloHomeContact_def = "";
    public static final String zelloWorkNetwork_def = "work-network.example";
    public static final String zelloWorkUser_def = "demo";
    public static final String zelloWorkPassword_def = "ZELLO_WORK_PASSWORD";
    public static final String zelloWorkHomeContact_def = "";

    /**
     * Fixed ranges for the extension sliders: Ex1 and Ex2 use exIcVolMax_def, ExMp1 and ExMp2 use
     * exMpVolMax_def, and ExMic uses exMicVolMax_def. All are 10, so a device value of 12 shows as
     * 10.
     */
    public static final int exMpVolMax_def = 10;
    public static final int exMicVolMax_def = 10;
    public static final int exIcVolMax_def = 10;

    public static final int mpMaxVol_def = 11;
    public static final int mpMinVol_def = 0;
    public static final int rxMaxVol_def = 11;
    public static final int rxMinVol_def = 3;
    public static final int rxVol_def = 7;

    public static final boolean singleRadioMode_def = true;
    public static final int radioTxTimeOut_def = 60;

    public static boolean singleRadioMode = singleRadioMode_def;
    public static int radioTxTimeOut = radioTxTimeOut_def;

    public static boolean mAdmin = false;
    /**
     * True when the intent extra MASTER is set or the master credentials are typed at login. It
     * unlocks the settings form and the register, unregister and command menus.
     */
    public static boolean mMaster = false;

    /**
     * The gap between automatic resends of reqValidateCmd by the loop. Each resend waits more than
     * 2000 ms after the previous send.
     */
    public final static int sendCmdValidateDly_def = 2000;
    public final static int wifiClnConRpt_def = 2000;
    public static long wifiClnConRpt = System.currentTimeMillis();

    /**
     * Display names for the DDNS provider spinner. updateDdnsProviderList builds one StateDdns per
     * entry, and DeviceData.ddnsProvider must be a valid index into this array.
     */
    public static final String[] ddnsProviderName = {

            "Disable",
            "NoIp",
            "DynDns",
            "ComExe"
    };

    /**
     * Other code sets this after volume values change. The loop copies the values into the seek
     * bars and clears the flag.
     */
    public static boolean reqUpdateVol = false;
    public static String soundCommandData = null;

    /**
     * onUserInteraction raises it for any touch or key that reaches the activity, and nearly every
     * handler clears it. That way, change detection in the text watchers and spinner listeners
     * counts only edits that follow a real interaction.
     */
    public static boolean userIsInteracting = false;
    /**
     * A touch on any spinner raises it. The item-selected listeners act only when this flag and
     * userIsInteracting are both set, which filters out setSelection calls made in code.
     */
    public static boolean userSelecting= false;

    /**
     * True between onResume and onPause. The loop checks the connection only while it is set, and
     * the keyboard listener also acts only while it is set.
     */
    public static boolean isSmartTransceiverSetActVisible = false;
    public static boolean kbShow= false;

    /**
     * Reply callbacks raise these flags. The loop opens the matching dialog on its next tick and
     * lowers the flag.
     */
    public static boolean reqDisplaySongList = false;
    public static boolean reqDisplayDdnsLog = false;

    /**
     * For the String requests an empty string means nothing is pending. The loop acts on a
     * non-empty value and then resets it to empty.
     */
    public static String reqShowMsg = "";
    /**
     * The loop splits this at ':' into ssid and password. The second part goes to SsidPswEx only
     * if present, so a password containing ':' arrives only up to that character.
     */
    public static String reqUpdateWifi = "";
    public static String reqUpdateSsidPsw = "";
    /**
     * Both channel requests hold an index and a boolean joined by ':'. The loop applies the
     * boolean to that contact's active or background flag and then rebuilds the contact spinner.
     */
    public static String reqUpdateZlChannelSw = "";
    public static String reqUpdateZlChannelBgSw = "";
    /**
     * Text for the about-device dialog. The loop shows it and then clears it.
     */
    public static String reqDisplayAboutDevice = "";

    /**
     * reqClearSsidPsw empties SsidPswEx unless the user has an unsaved password edit.
     * reqClearRxTxTv resets the Rx/Tx state and greys PlayBtn, and reqUpdatePlayBtn repaints
     * PlayBtn.
     */
    public static boolean reqClearSsidPsw = false;
    public static boolean reqClearRxTxTv = false;
    public static boolean reqUpdatePlayBtn = false;

    /**
     * The last connection state painted in the title. The loop compares it with the TCP client, or
     * with cloudConnectionStatus while isCloudConnectionActive, and repaints when they differ.
     */
    public static boolean lastConnectionStatus =false;

    /**
     * Stored with its two leading spaces. updateActionBar wraps it in a colored font tag each time
     * the title is redrawn.
     */
    public static String actionBarTitle = "";
    /**
     * True only while the user has typed a password in the focused SsidPswEx that differs from
     * DeviceData.ssidPsw. It keeps device replies from overwriting or clearing that field.
     */
    public static boolean ssidPswChange = false;
    /**
     * Tracks the focus of SsidPswEx so that its watcher counts only edits made inside the field.
     */
    public static boolean ssidPswFocused = false;

    /**
     * When true, updateConStatus paints the status on the alternate row and shows the primary row
     * as disconnected or plain. The checkbox listeners also use it to decide which server may not
     * be turned off.
     */
    public static boolean altServerUsed = false;
    /**
     * isCloudConnectionActive switches the loop from watching the TCP client to watching
     * cloudConnectionStatus. A failed reconnect in the loop lowers cloudConnectionStatus.
     */
    public static boolean cloudConnectionStatus = false;
    public static boolean isCloudConnectionActive=false;
    /**
     * Keeps showWebView from opening a second page, and tells onBackPressed to close the page
     * instead of leaving the activity.
     */
    public static boolean isWebViewActive = false;

    /**
     * Other code raises one of these after it changes the matching DeviceData switch value. The
     * loop copies the value into the switch and lowers the flag.
     */
    public static boolean reqChLockOnOff = false;
    public static boolean reqMonToggleModeOnOff = false;
    public static boolean reqMiscBeepOnOff = false;
    public static boolean reqMsgDeliveryBeepOnOff = false;
    public static boolean reqVoiceOnOff = false;
    public static boolean reqUsbAutoOnOff = false;
    public static boolean reqUsbAutoUpdOnOff = false;

    /**
     * Set on a press in toggle mode while monitoring runs, so that the matching release sends the
     * stop command.
     */
    public static boolean reqStopMonitoring = false;

    /**
     * The last command passed to sendDataToDevice, stored without the device-id prefix. The loop
     * resends it until rptSendCmdLimit_def resends have gone out or it is emptied.
     */
    public static String reqValidateCmd="";

    /**
     * rptSendCmdLimit counts resends of the current reqValidateCmd and is reset only when the
     * limit is reached. A new command therefore inherits the count of one that was still pending.
     */
    public final static int rptSendCmdLimit_def = 3;
    public static int rptSendCmdLimit = 0;

    /**
     * Written only by MaintenanceCb's listener and read back into the views by updateSetting.
     */
    public static String maintenanceTime = "";
    public static boolean maintenanceSts = false;

    /**
     * 10000 ms is 10 seconds for the external speaker timeout. extSpeakerTmOut and
     * usrExtSpeakerTmOut start at 0.
     *
     * Extension speaker commands wait this long, 10 s, before the timeout handling in the loop
     * runs. A zero timestamp means nothing is pending.
     */
    public static long extSpeakerTmOut_def = 10000;
    /**
     * ExtSpkSwBt's click stores its time here, and UserExtSpkSwBt's click stores it in
     * usrExtSpeakerTmOut. The loop resets each to 0 once it has handled the timeout.
     */
    public static long extSpeakerTmOut = 0;
    public static long usrExtSpeakerTmOut = 0;

    /**
     * Speak compares new text with lastSpeak and with lastSpeakValidRptDly, the time that text was
     * spoken, to suppress repeats within lastSpeakValidRptDly_def ms.
     */
    public static String lastSpeak = "";
    public static long lastSpeakValidRptDly = 0;
    public static int lastSpeakValidRptDly_def = 10000;

    /**
     * Set at the end of startApp and cleared in onDestroy. onResume does nothing beyond its flags
     * until this is true. Because onCreate runs startApp first, the first onResume already sees it
     * set.
     */
    public static boolean isAppStarted=false;
    /**
     * Read from the intent extra LOCAL. On a local connection the server checkboxes may be
     * unchecked even for the server in use.
     */
    public static boolean isLocalConnection=false;

    public static SettingData dataSetting = new SettingData(null, null, null, null);

    /**
     * The caret memory used by saveEditTextCursorOnFocus and restoreEditTextCursor, so refreshing
     * fields from the device keeps the user's edit position. CloseBtn and CancelBtn drop it.
     */
    public static EditText lastEditText= null;
    public static int lastEditTextSel=0;
    public static boolean lastCursorSave =false;

    static AudioManager.OnAudioFocusChangeListener afChangeListener;

    /**
     * Replaced on each startMainMon call. Each tick reposts this same instance.
     */
    private Runnable runnableRptMain;
    /**
     * Read at the end of each tick. stopMainMon lowers it, so the next tick runs once more and
     * then stops reposting.
     */
    private boolean rptMainEnabled =false;

    /**
     * The framework calls this for touch, key and trackball events that reach this activity,
     * before they are dispatched to a view.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        userIsInteracting = true;
    }

    /**
     * Copies DeviceData into every settings view and then repaints the status buttons. Switch
     * listeners still fire wherever setChecked changes a state, so those commands go out to the
     * device again.
     */
    @SuppressLint("NewApi")
    public void updateSetting() {

        // Cleared first so that the text watchers fired by the setText calls below treat them as
        // device data, not as user edits.
        userIsInteracting = false;

        updateActionBarTitle(DeviceData.deviceName);

        SsidEx.setText(DeviceData.ssid);
        RouterAddrEx.setText(DeviceData.routerAddr);
        MonitoringChEx.setText(DeviceData.monitoringCh);
        MonitoringTmoutEx.setText(String.valueOf(DeviceData.monitoringTmOut));

        RxVolMaxEx.setText(String.valueOf(DeviceData.rxMaxVol));
        RxVolMinEx.setText(String.valueOf(DeviceData.rxMinVol));
        MpVolMaxEx.setText(String.valueOf(DeviceData.mpMaxVol));
        MpVolMinEx.setText(String.valueOf(DeviceData.mpMinVol));

        RxVolSb.setProgress(DeviceData.rxVol);
        MpVolSb.setProgress(DeviceData.mpVol);

        // Models containing EXTSPK_SERIES get their stored extension volumes. Other models get all
        // extension bars set to 0 and the panel hidden.
        if (DeviceData.deviceModel.contains(DeviceData.EXTSPK_SERIES)) {

            ExMstVolSb.setProgress(DeviceData.exMstVol);
            Ex1VolSb.setProgress(DeviceData.ex1Vol);
            Ex2VolSb.setProgress(DeviceData.ex2Vol);
            ExMp1VolSb.setProgress(DeviceData.exMp1Vol);
            ExMp2VolSb.setProgress(DeviceData.exMp2Vol);
            ExMicVolSb.setProgress(DeviceData.exMicVol);

            ExSpkFcnLt.setVisibility(View.VISIBLE);
        }
        else
        {
            ExMstVolSb.setProgress(0);
            Ex1VolSb.setProgress(0);
            Ex2VolSb.setProgress(0);
            ExMp1VolSb.setProgress(0);
            ExMp2VolSb.setProgress(0);
            ExMicVolSb.setProgress(0);

            ExSpkFcnLt.setVisibility(View.GONE);
        }

        VcVolSb.setProgress(DeviceData.vcVol);

        ChLockSw.setChecked(DeviceData.chLockEnabled);
        MonToggleModeSw.setChecked(DeviceData.monitoringToggleMode);
        MiscCallSw.setChecked(DeviceData.miscBeepEnabled);
        MsgDeliverySw.setChecked(DeviceData.msgDeliveryBeepEnabled);
        VoiceSw.setChecked(DeviceData.voiceEnabled);
        UsbAutoPlaySw.setChecked(DeviceData.usbAutoPlay);
        UsbAutoUpdateSw.setChecked(DeviceData.usbAutoUpdate);

        ZlNetEx.setText(DeviceData.zelloNetwork);
        ZlUserEx.setText(DeviceData.zelloUser);
        ZlPswEx.setText(DeviceData.zelloPassword);

        ZwNetEx.setText(DeviceData.zelloWorkNetwork);
        ZwUserEx.setText(DeviceData.zelloWorkUser);
        ZwPswEx.setText(DeviceData.zelloWorkPassword);

        UserNameEx.setText(DeviceData.devUserName);

        // The login password field is prefilled only when the setting password equals the device
        // password. When they differ, the user has to type the setting password.
        if (DeviceData.devSettingPsw.equals(DeviceData.devPassword))
            UserPswEx.setText(DeviceData.devSettingPsw);

        DevNameEx.setText(DeviceData.deviceName);
        DevUserNameEx.setText(DeviceData.devUserName);
        DevPasswordEx.setText(DeviceData.devPassword);
        DevSetPswEx.setText(DeviceData.devSettingPsw);
        DevTempTv.setText(DeviceData.deviceTemp);
        DevTimeTv.setText(DeviceData.deviceTime);
        DevUpTimeTv.setText(DeviceData.deviceUpTime);
        DevPblIpMtv.setText(DeviceData.devicePublicIp);
        DevLclIpMtv.setText(DeviceData.deviceLocalIp);
        DevMacMtv.setText(DeviceData.deviceMac);
        DevPortEx.setText(DeviceData.devicePort);

        ServerPortEx.setText(DeviceData.serverPort);
        ServerAddrEx.setText(DeviceData.serverAddr);
        ServerCb.setChecked(DeviceData.serverEnabled);

        AltServerPortEx.setText(DeviceData.altServerPort);
        AltServerAddrEx.setText(DeviceData.altServerAddr);
        AltServerCb.setChecked(DeviceData.altServerEnabled);

        // The maintenance values come from this class's static fields, not from DeviceData.
        MaintenanceEx.setText(maintenanceTime);
        MaintenanceCb.setChecked(maintenanceSts);

        if(DdnsProviderSp!=null)
            DdnsProviderSp.setSelection(DeviceData.ddnsProvider);

        if(DdnsHostEx!=null)
            DdnsHostEx.setText(DeviceData.ddnsHost);

        if(DdnsUserEx!=null)
            DdnsUserEx.setText(DeviceData.ddnsUser);

        if(DdnsPswEx!=null)
            DdnsPswEx.setText(DeviceData.ddnsPsw);

        // Without the marker, the shared speaker button is disabled and shows the internal label.
        // With the marker only enablement is restored, and the label comes from the loop's status
        // painting.
        if(! DeviceData.deviceModel.contains(DeviceData.EXTSPK_SERIES))
        {
            ExtSpkSwBt.setEnabled(false);
            ExtSpkSwBt.setText("INT SPEAKER");
        } else
            ExtSpkSwBt.setEnabled(true);

        // These helpers repaint DDNS, account and player state from DeviceData. The two account
        // helpers also record the state they painted, which stops the loop from repainting it.
        updateDdnsEnabled(DeviceData.ddnsProvider);
        updateDdnsStatus(DeviceData.lastDdnsStatus);
        updateZelloButtonSw(DeviceData.zelloAccountState);
        updateZwStateButton(DeviceData.zelloWorkState);
        updatePlayBtn();

        // The setText calls above move the caret, so a caret saved from the user's last focus is
        // put back.
        if(lastCursorSave)
            restoreEditTextCursor();

    }

    /**
     * Sends the whole configuration at once as !cfg= followed by DeviceData.toJSonString. Every
     * full-setting save goes through this method.
     */
    public static void sendSetting() {
        sendDataToDevice("!cfg=" + DeviceData.toJSonString());
    }

    // The same text is not spoken again until lastSpeakValidRptDly_def has passed.
    private void Speak(String txtSpeak, boolean add, final Interface.SpeakCallback speakCback) {
        if (Spk != null) {

            // Example: text A spoken at t=0 is skipped at t=4000 ms and spoken again after t=10000
            // ms, while a different text B is spoken at once.
            if(!lastSpeak.equals(txtSpeak) || (System.currentTimeMillis() > (lastSpeakValidRptDly + lastSpeakValidRptDly_def))) {

                Spk.Speak(txtSpeak, add, speakCback);
                lastSpeak = txtSpeak;
                lastSpeakValidRptDly = System.currentTimeMillis();
            }
        }
    }

    // Sends a command to the device over TCP, reconnecting first and falling back to a new connection if needed.
    public static void sendDataToDevice(String cmd) {

        // Recorded before any address check, so even a command dropped because the address is
        // unknown is retried by the loop up to rptSendCmdLimit_def times.
        reqValidateCmd = cmd;
        sendCmdValidateDly = System.currentTimeMillis();

        // When SmartTransceiverUtils.toInetAddress gives null, the method sends nothing now and
        // registers no callback.
        deviceIpInet = SmartTransceiverUtils.toInetAddress(DeviceData.deviceIp);
        if(deviceIpInet!=null) {

            // The prefix is added only to the local copy. For example, id 42 and !mpPlay go out as
            // %D42!mpPlay, while reqValidateCmd keeps !mpPlay, so a resend is prefixed once, not
            // twice.
            if(DeviceData.deviceId!=null)
                cmd = "%D" + DeviceData.deviceId + cmd;

            // When not connected, a reconnect is tried first; if it fails, a fresh connection
            // opens to deviceIpInet and the port parsed from DeviceData.devicePort. The command is
            // sent only on success, so a failure on both paths leaves it to the loop's resend.
            if (!DeviceSearchActivity.tcpUdpClientServer.isClientConnected()) {

                // Copied into a final local because the anonymous callbacks can capture only
                // effectively final variables.
                final String finalMsg = cmd;
                DeviceSearchActivity.tcpUdpClientServer.reconnect(DeviceSearchActivity.connectionTimeOut_def, new TcpUdpClientServer.Interface.TcpUdpReconnectCallback() {

                    @Override
                    public void TcpUdpReconnectCall(boolean isConnected) {

                        if (isConnected)
                            DeviceSearchActivity.tcpUdpClientServer.sendClientToTcp(finalMsg);
                        else {

                            DeviceSearchActivity.tcpUdpClientServer.connect(DeviceSearchActivity.connectionTimeOut_def, deviceIpInet, SmartTransceiverUtils.getInt(DeviceData.devicePort), new TcpUdpClientServer.Interface.TcpUdpConnectCallback() {

                                @Override
                                public void TcpUdpConnectCall(boolean isConnected) {

                                    if (isConnected)
                                        DeviceSearchActivity.tcpUdpClientServer.sendClientToTcp(finalMsg);
                                }
                            });
                        }
                    }
                });
            } else
                DeviceSearchActivity.tcpUdpClientServer.sendClientToTcp(cmd);
        }
    }

    /**
     * Returns null instead of throwing when the name cannot be resolved. A literal address is
     * parsed directly, while a host name is looked up, which waits for the resolver on the calling
     * thread.
     */
    public static  InetAddress getInetAddressIp(String ip) {

        InetAddress inetAddressIp = null;
        try {
            inetAddressIp = InetAddress.getByName(ip);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return inetAddressIp;
    }

    /**
     * The callback is stored in Interface.getSongListCback before the request goes out, so a reply
     * that arrives at once finds it. A second call replaces the first callback.
     */
    public static void getSongListData(final Interface.GetSongListCallback getSongListCback) {

        Interface.getSongListCback = getSongListCback;
        sendDataToDevice("?reqsonglist");
      }

    /**
     * The static update methods draw resources through these references, so they must be assigned
     * before any of those methods run.
     *
     * Set in onCreate before any system service lookup or the keyboard is built, since those lines
     * read these fields.
     *
     * A static activity reference used as the context for dialogs, adapters and speech in static
     * helpers and callbacks.
     *
     * The polling runnable takes resources from this reference, so it must be set before the loop
     * reaches a speaker or monitoring button update.
     */
    static Activity SmartTransceiverSetAct      = null;
    /**
     * Holds the application context, not the activity. It serves resource and service lookups,
     * while dialogs and adapters use SmartTransceiverSetAct.
     */
    static Context  SmartTransceiverSetCtx      = null;

    // -----------------------------------------------------------------------------------
    // TAB VIEW DETAIL.

    public static LinearLayout MonClientView;

    // -----------------------------------------------------------------------------------
    // TAB VIEW SETTING CHILD.

    public static LinearLayout DdnsPvdLt;

    /// -----------------------------------------------------------------------------------

    public static void getDdnsLogData(Interface.GetDdnsLogCallback getDdnsLogCback){
        // Same pattern as getSongListData: the callback is parked in Interface.getDdnsLogCback
        // before the request, and a later call replaces it.
        Interface.getDdnsLogCback = getDdnsLogCback;
        sendDataToDevice("?reqddnsLog");
    }

    /**
     * Any title containing Reconnecting... is drawn orange whatever connectionSts is. Otherwise it
     * is green when connected and red when not, and Html.fromHtml makes the font color tag take
     * effect.
     */
    public void updateActionBar(boolean connectionSts){
        if(!actionBarTitle.contains("Reconnecting...")){
            if(connectionSts){
                getSupportActionBar().setTitle(Html.fromHtml("<font color='#44FF44'>&nbsp&nbsp" + actionBarTitle + "</font>"));
            }else{
                getSupportActionBar().setTitle(Html.fromHtml("<font color='#FF4444'>&nbsp&nbsp" + actionBarTitle + "</font>"));
            }
        }else{
            getSupportActionBar().setTitle(Html.fromHtml("<font color='#FF846B'>&nbsp&nbsp" + actionBarTitle + "</font>"));
        }
    }

    /**
     * Example with deviceId 7: Radio gives "  Radio - 7", Reconnecting... gives "
     * Reconnecting..." with no id, and an empty name gives "  NO NAME - 7". The result is then
     * repainted with lastConnectionStatus.
     */
    public void updateActionBarTitle(String title){
        if(!title.isEmpty()) {
            if (!title.equals("Reconnecting...")) {
                actionBarTitle = "  " + title + " - " + DeviceData.deviceId;
            } else {
                actionBarTitle = "  " + title;
            }
        }else{
            actionBarTitle = "  NO NAME" + " - " + DeviceData.deviceId;
        }
        updateActionBar(lastConnectionStatus);
    }

    /**
     * Gaining focus after a fresh interaction records the field and its caret 50 ms later. With no
     * interaction and nothing saved, the caret moves to the end 50 ms later. With a saved caret
     * but no interaction it does nothing, leaving that caret for restoreEditTextCursor, and losing
     * focus also does nothing.
     */
    public static void saveEditTextCursorOnFocus(final View v, final boolean hasFocus){
        if(hasFocus){
            if(userIsInteracting || lastCursorSave){
                if(userIsInteracting){
                    // Cleared at once so this focus change consumes the interaction, rather than a
                    // text watcher afterwards.
                    userIsInteracting = false;
                    // Reading the caret 50 ms later lets the touch that gave focus place it before
                    // it is recorded.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lastCursorSave = true;
                            lastEditText = (EditText) v;
                            lastEditTextSel = ((EditText)v).getSelectionEnd();
                            Log.d("TEST", "CURSOR SAVE! POS: " + lastEditTextSel);
                        }
                    }, 50);
                }
            }else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((EditText) v).setSelection(((EditText) v).getText().length());
                    }
                }, 50);
            }
        }
    }

    /**
     * Puts the saved caret back only when it still fits the field's current text. For example, a
     * caret saved at 8 is restored in a 10-character text but ignored in a 5-character one, since
     * setSelection beyond the length throws. userIsInteracting is raised again, as if the user had
     * touched the field.
     */
    public static void restoreEditTextCursor(){
        if(lastCursorSave){
            if(lastEditText != null) {
                if(lastEditText.getText().length() >= lastEditTextSel) {
                    lastEditText.requestFocus();
                    lastEditText.setSelection(lastEditTextSel);
                    userIsInteracting = true;
                    Log.d("TEST", "CURSOR UPDATE! POS: " + lastEditTextSel);
                }
            }
        }
    }

    /**
     * Gives the listed fields one shared focus listener that saves the caret.
     * setOnFocusChangeListener replaces rather than adds, so fields that startApp later gives
     * their own listener keep only that one. ServerAddrEx's later listener does not call
     * saveEditTextCursorOnFocus.
     */
    public static void setEditTextListener(){
        View.OnFocusChangeListener editTextFocusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                saveEditTextCursorOnFocus(v, hasFocus);
            }
        };

        // SETTING
        DevNameEx.setOnFocusChangeListener(editTextFocusListener);
        DevUserNameEx.setOnFocusChangeListener(editTextFocusListener);
        DevPasswordEx.setOnFocusChangeListener(editTextFocusListener);
        DevSetPswEx.setOnFocusChangeListener(editTextFocusListener);
        DevPortEx.setOnFocusChangeListener(editTextFocusListener);
        ServerPortEx.setOnFocusChangeListener(editTextFocusListener);
        ServerAddrEx.setOnFocusChangeListener(editTextFocusListener);
        SsidEx.setOnFocusChangeListener(editTextFocusListener);
        SsidPswEx.setOnFocusChangeListener(editTextFocusListener);
        RouterAddrEx.setOnFocusChangeListener(editTextFocusListener);
        MonitoringChEx.setOnFocusChangeListener(editTextFocusListener);
        MonitoringTmoutEx.setOnFocusChangeListener(editTextFocusListener);
        RxVolMaxEx.setOnFocusChangeListener(editTextFocusListener);
        RxVolMinEx.setOnFocusChangeListener(editTextFocusListener);
        MpVolMaxEx.setOnFocusChangeListener(editTextFocusListener);
        MpVolMinEx.setOnFocusChangeListener(editTextFocusListener);

        ZlNetEx.setOnFocusChangeListener(editTextFocusListener);
        ZlUserEx.setOnFocusChangeListener(editTextFocusListener);
        ZlPswEx.setOnFocusChangeListener(editTextFocusListener);
        ZwNetEx.setOnFocusChangeListener(editTextFocusListener);
        ZwUserEx.setOnFocusChangeListener(editTextFocusListener);
        ZwPswEx.setOnFocusChangeListener(editTextFocusListener);

        DdnsHostEx.setOnFocusChangeListener(editTextFocusListener);
        DdnsUserEx.setOnFocusChangeListener(editTextFocusListener);
        DdnsPswEx.setOnFocusChangeListener(editTextFocusListener);

        MaintenanceEx.setOnFocusChangeListener(editTextFocusListener);
    }

    /**
     * Any value other than 0 enables the three DDNS fields, whatever the index. Index 0 is the
     * Disable entry.
     */
    public static void updateDdnsEnabled(int isEnable){
        if(isEnable == 0){
            DdnsHostEx.setEnabled(false);
            DdnsUserEx.setEnabled(false);
            DdnsPswEx.setEnabled(false);
        }else{
            DdnsHostEx.setEnabled(true);
            DdnsUserEx.setEnabled(true);
            DdnsPswEx.setEnabled(true);
        }
    }

    /**
     * DeviceData.ddnsProvider is checked first: with provider 0 the row stays light blue whatever
     * ddnsStatus is. Otherwise a status of 1 is green, -1 is red and any other value is light
     * blue.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static void updateDdnsStatus(int ddnsStatus){
        if(DeviceData.ddnsProvider == 0){
            DdnsPvdLt.setBackground(SmartTransceiverSetCtx.getResources().getDrawable(R.color.lightbluewhite));
        }else{
            switch(ddnsStatus){
                case 1:
                    DdnsPvdLt.setBackground(SmartTransceiverSetCtx.getResources().getDrawable(R.color.lightgreenwhite));
                    break;
                case -1:
                    DdnsPvdLt.setBackground(SmartTransceiverSetCtx.getResources().getDrawable(R.color.lightredwhite));
                    break;
                default:
                    DdnsPvdLt.setBackground(SmartTransceiverSetCtx.getResources().getDrawable(R.color.lightbluewhite));
                    break;
            }
        }
    }

    /**
     * Paints the row of the server in use from cloudStatus: 0 is green with a connected label, 1
     * orange reconnecting, 2 red disconnected, and anything else a plain label. It also resets the
     * other row, records lastServerConStatus and resyncs ServerCb, whose listener runs if that
     * changes its state.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static void updateConStatus(int cloudStatus){
        String altServer = "";
        MyTextView tv;
        LinearLayout ll;
        // When the primary server is in use, the alternate row goes back to a plain label whatever
        // its earlier state.
        if(!altServerUsed){
            altServer = "";
            tv = ServerAddrTv;
            ll = ServerAddrLt;
            AltServerAddrTv.setText("ALT CLOUD");
            AltServerAddrLt.setBackground(SmartTransceiverSetCtx.getResources().getDrawable(R.color.lightbluewhite));
        }else{
            // The primary cloud is not in use while the alternate one is.
            if(DeviceData.serverEnabled){
                ServerAddrTv.setText("CLOUD <-x-> disconnected.");
                ServerAddrLt.setBackground(SmartTransceiverSetCtx.getResources().getDrawable(R.color.lightredwhite));
            }else{
                ServerAddrTv.setText("CLOUD");
                ServerAddrLt.setBackground(SmartTransceiverSetCtx.getResources().getDrawable(R.color.lightbluewhite));
            }
            // The ALT prefix makes the same switch below write the alternate row's label.
            altServer = "ALT ";
            tv = AltServerAddrTv;
            ll = AltServerAddrLt;
        }

        switch(cloudStatus){
            case 0:
                tv.setText(altServer + "CLOUD <---> connected.");
                ll.setBackground(SmartTransceiverSetCtx.getResources().getDrawable(R.color.lightgreenwhite));
                break;
            case 1:
                tv.setText(altServer + "CLOUD <--- reconnecting...");
                ll.setBackground(SmartTransceiverSetCtx.getResources().getDrawable(R.color.lightorangewhite));
                break;
            case 2:
                tv.setText(altServer + "CLOUD <-x-> disconnected.");
                ll.setBackground(SmartTransceiverSetCtx.getResources().getDrawable(R.color.lightredwhite));
                break;
            default:
                tv.setText(altServer + "CLOUD");
                ll.setBackground(SmartTransceiverSetCtx.getResources().getDrawable(R.color.lightbluewhite));
                break;
        }
        // Recording the code here keeps the loop from calling this method again until
        // serverConStatus changes.
        lastServerConStatus = cloudStatus;
        ServerCb.setChecked(DeviceData.serverEnabled);
    }

    /**
     * Repaints only the alternate row, using the same 0, 1 and 2 codes as updateConStatus, and
     * resyncs AltServerCb. It does not touch lastServerConStatus.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static void updateAltConStatus(int altCloudStatus){
        String altServer = "ALT ";
        switch(altCloudStatus){
            case 0:
                AltServerAddrTv.setText(altServer + "CLOUD <---> connected.");
                AltServerAddrLt.setBackground(SmartTransceiverSetCtx.getResources().getDrawable(R.color.lightgreenwhite));
                break;
            case 1:
                AltServerAddrTv.setText(altServer + "CLOUD <--- reconnecting...");
                AltServerAddrLt.setBackground(SmartTransceiverSetCtx.getResources().getDrawable(R.color.lightorangewhite));
                break;
            case 2:
                AltServerAddrTv.setText(altServer + "CLOUD <-x-> disconnected.");
                AltServerAddrLt.setBackground(SmartTransceiverSetCtx.getResources().getDrawable(R.color.lightredwhite));
                break;
            default:
                AltServerAddrTv.setText(altServer + "CLOUD");
                AltServerAddrLt.setBackground(SmartTransceiverSetCtx.getResources().getDrawable(R.color.lightbluewhite));
                break;
        }
        AltServerCb.setChecked(DeviceData.altServerEnabled);
    }

    /**
     * Returns the user id of the contact at index, or an empty string for a null or empty list, a
     * negative index, or one at or past the end. For example, index 3 in a three-item list gives
     * an empty string.
     */
    public static String getZlContactUserId(int index){
        String userId = "";
        if(DeviceData.zelloContactListVOs != null && !DeviceData.zelloContactListVOs.isEmpty() && index >= 0 && DeviceData.zelloContactListVOs.size() > index){
            userId = DeviceData.zelloContactListVOs.get(index).getUserId();
        }
        return userId;
    }

    /**
     * Enables the per-contact speaker switch only when the selected contact's id is in
     * listCloudClientIdData and that entry has the speaker function.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static void updateUserExtSpkSwEnabled(){
        if(isHaveExtSpkFunc(getZlContactUserId(DeviceData.zelloContactSelPos))){
            UserExtSpkSwBt.setEnabled(true);
        }else{
            UserExtSpkSwBt.setEnabled(false);
        }
    }

    /**
     * The progress code takes precedence over the status: 1 (waiting) and 4 (sending) are pink,
     * and 2 (processing) is orange. With any other code the status decides: 1 is red for the
     * external speaker and anything else green for the internal one.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static void updateUserExtSpeakerSw(){
        if(DeviceData.usrExtSpeakerPrc == 1){
            UserExtSpkSwBt.setBackground(SmartTransceiverSetAct.getResources().getDrawable(R.drawable.button_pink));
            UserExtSpkSwBt.setText("WAITING");
        }else if(DeviceData.usrExtSpeakerPrc == 4){
            UserExtSpkSwBt.setBackground(SmartTransceiverSetAct.getResources().getDrawable(R.drawable.button_pink));
            UserExtSpkSwBt.setText("SENDING");
        }else if(DeviceData.usrExtSpeakerPrc == 2){
            UserExtSpkSwBt.setBackground(SmartTransceiverSetAct.getResources().getDrawable(R.drawable.btn_orange));
            UserExtSpkSwBt.setText("PROCESSING");
        }else{
            if(DeviceData.usrExtSpeakerSts == 1){
                UserExtSpkSwBt.setBackground(SmartTransceiverSetAct.getResources().getDrawable(R.drawable.btn_red));
                UserExtSpkSwBt.setText("EXT SPEAKER");
            }else{
                UserExtSpkSwBt.setBackground(SmartTransceiverSetAct.getResources().getDrawable(R.drawable.btn_green));
                UserExtSpkSwBt.setText("INT SPEAKER");
            }
        }
    }

    /**
     * 0 paints the blue work-mode label, 1 the yellow standard label, and any other value grey
     * with a third label. Recording lastZelloAccountState stops the loop from calling this again
     * until the state changes.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static void updateZelloButtonSw(int accountState){
        switch(accountState){
            case 0:
                ZelloAccSwBt.setBackground(SmartTransceiverSetAct.getResources().getDrawable(R.drawable.btn_blue));
                ZelloAccSwBt.setText("ZELLO WORK");
                break;
            case 1:
                ZelloAccSwBt.setBackground(SmartTransceiverSetAct.getResources().getDrawable(R.drawable.btn_yellow));
                ZelloAccSwBt.setText("ZELLO");
                break;
            default:
                ZelloAccSwBt.setBackground(SmartTransceiverSetAct.getResources().getDrawable(R.drawable.btn_grey));
                ZelloAccSwBt.setText("TIDAK ADA AKUN");
                break;
        }
        DeviceData.lastZelloAccountState = accountState;
    }

    /**
     * Only states 0, 1 and 2 change the button. Any other value leaves it as it was but is still
     * recorded, so the loop does not retry it.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static void updateZwStateButton(int zwState){
        switch (zwState){
            case 0:
                ZelloWorkContactTv.setBackground(SmartTransceiverSetAct.getResources().getDrawable(R.drawable.btn_blue));
                ZelloWorkContactTv.setText("ZELLO WORK CONTACT");
                break;
            case 1:
                ZelloWorkContactTv.setBackground(SmartTransceiverSetAct.getResources().getDrawable(R.drawable.btn_orange));
                ZelloWorkContactTv.setText("Signing in...");
                break;
            case 2:
                ZelloWorkContactTv.setBackground(SmartTransceiverSetAct.getResources().getDrawable(R.drawable.btn_red));
                ZelloWorkContactTv.setText("ZELLO WORK NOT SIGNED IN");
                break;
        }
        DeviceData.lastZelloWorkState = zwState;
    }

    /**
     * Playing wins over paused: mpPlay gives green, otherwise mpPause gives orange, otherwise
     * grey.
     */
    public static void updatePlayBtn(){
        if(DeviceData.mpPlay){
            PlayBtn.setBackgroundResource(R.drawable.button_green);
        }else{
            if(DeviceData.mpPause){
                PlayBtn.setBackgroundResource(R.drawable.button_orange);
            }else{
                PlayBtn.setBackgroundResource(R.drawable.button_grey);
            }
        }
    }

    /**
     * Counts clients as newline-separated lines, so two lines give [2]. Empty text hides the
     * panel, and a NullPointerException from an unbound view is caught and only printed.
     */
    public static void updateClientConectedDisplay(){
        if(!DeviceData.connectedClient.isEmpty()){
            try{
                String[] clnColl = DeviceData.connectedClient.split("\n");
                ClnConnectTitleTxt.setText("Client connected <--- [" + clnColl.length + "]");
                ClientConnectTv.setText(DeviceData.connectedClient);
                MonClientView.setVisibility(View.VISIBLE);
            }catch(NullPointerException ne){
                ne.printStackTrace();
            }
        }else{
            MonClientView.setVisibility(View.GONE);
        }
    }

    public static InputMethodManager inputManager;
    public static TelephonyManager telephonyManager;


    /**
     * Binds the layout and static references in a fixed order: title, activity and context,
     * services and keyboard, every view, the client-id request, and finally startApp, which
     * depends on all of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // An empty device name shows NO NAME, which matches what updateActionBarTitle produces
        // later.
        if (DeviceData.deviceName.isEmpty())
            actionBarTitle = "  NO NAME - " + DeviceData.deviceId;
        else
            actionBarTitle = "  " + DeviceData.deviceName + " - " + DeviceData.deviceId;

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(actionBarTitle);
        getSupportActionBar().setIcon(R.drawable.radio40x40);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#73bde5")));
        SmartTransceiverSetAct = this;
        SmartTransceiverSetCtx = getApplicationContext();
        inputManager = (InputMethodManager) SmartTransceiverSetCtx.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        telephonyManager = (TelephonyManager)   SmartTransceiverSetAct.getSystemService(Context.TELEPHONY_SERVICE);
        keyboard = new MyKeyBoard(SmartTransceiverSetAct);

        Layout_Mode0 = findViewById(R.id.Layout_Mode0);
        Layout_Mode1 = findViewById(R.id.Layout_Mode1);
        Layout_Mode2 = findViewById(R.id.Layout_Mode2);
        Layout_WebView = findViewById(R.id.Layout_WebView);



        mScrollView = findViewById(R.id.MusicAndLogin_scroll);

        UserNameEx = findViewById(R.id.UserNameEx);
        UserPswEx = findViewById(R.id.PasswordEx);
        // Each field requires the layout element with that id to be of the field's class (or a
        // subclass). A mismatch throws ClassCastException when the activity is created.
        ZelloRxTv = findViewById(R.id.ZelloRxTv);
        ZelloTxTv = findViewById(R.id.ZelloTxTv);
        UserZelloRxTv = findViewById(R.id.UserZelloRxTv);
        UserZelloTxTv = findViewById(R.id.UserZelloTxTv);

        ZelloAccSwBt = findViewById(R.id.ZelloAccSwBt);

        UserExtSpkSwBt = findViewById(R.id.UserExtSpkSwBt);

        ExtSpkSwBt = findViewById(R.id.ExtSpkSwBt);

        MonitoringBt = findViewById(R.id.MonitoringBt);

        ZelloWorkContactTv = findViewById(R.id.ZelloWorkContactTv);

        SongNameTv = findViewById(R.id.SongNameTv);

        ServerAddrTv = findViewById(R.id.ServerAddrTv);
        AltServerAddrTv = findViewById(R.id.AltServerAddrTv);
        DevPblIpMtv = findViewById(R.id.DevPblIpMtv);
        DevLclIpMtv = findViewById(R.id.DevLclIpMtv);
        DevMacMtv = findViewById(R.id.DevMacMtv);


        MusicAndLoginForm = findViewById(R.id.MusicAndLogin_form);
        SettingForm = findViewById(R.id.SettingForm);
        FooterForm = findViewById(R.id.FooterForm);

        Zello_form = findViewById(R.id.Zello_form);

        DdnsPvdLt = findViewById(R.id.DdnsPvdLt);
        ServerAddrLt = findViewById(R.id.ServerAddrLt);
        AltServerAddrLt = findViewById(R.id.AltServerAddrLt);
        MonClientView = findViewById(R.id.MonClientView);

        ExSpkFcnLt = findViewById(R.id.ExSpkFcnLt);
        ExMstVolLt = findViewById(R.id.ExMstVolLt);
        ExMp1VolLt = findViewById(R.id.ExMp1VolLt);
        ExMp2VolLt = findViewById(R.id.ExMp2VolLt);
        Ex1VolLt = findViewById(R.id.Ex1VolLt);
        Ex2VolLt = findViewById(R.id.Ex2VolLt);
        ExMicVolLt = findViewById(R.id.ExMicVolLt);

        SettingsBtn = findViewById(R.id.settings_button);
        CloseBtn = findViewById(R.id.CloseBtn);
        CancelBtn = findViewById(R.id.CancelBtn);
        SaveBtn = findViewById(R.id.SaveBtn);
        ScanBtn = findViewById(R.id.ScanBtn);
        ConnectBtn = findViewById(R.id.ConnectBtn);
        StopBtn = findViewById(R.id.StopBtn);
        PlayBtn = findViewById(R.id.PlayBtn);
        RevBtn = findViewById(R.id.RevBtn);
        FwdBtn = findViewById(R.id.FwdBtn);

        RxVolSb = findViewById(R.id.VolRxSb);
        MpVolSb = findViewById(R.id.VolMusicSb);
        PhoneVolSb = findViewById(R.id.VolPhoneSb);

        DevNameEx = findViewById(R.id.DevNameEx);
        DevUserNameEx = findViewById(R.id.DevUserNameEx);
        DevPasswordEx = findViewById(R.id.DevPasswordEx);
        DevSetPswEx = findViewById(R.id.DevSetPswEx);

        DevTempTv= findViewById(R.id.DevTempTv);
        DevTimeTv = findViewById(R.id.DevTimeTv);
        DevUpTimeTv = findViewById(R.id.DevUpTimeTv);
        ClnConnectTitleTxt = findViewById(R.id.ClnConnectTitleTxt);
        ClientConnectTv = findViewById(R.id.ClientConnectTv);

        DevPortEx = findViewById(R.id.DevPortEx);

        ServerPortEx = findViewById(R.id.ServerPortEx);
        ServerAddrEx = findViewById(R.id.ServerAddrEx);
        AltServerPortEx = findViewById(R.id.AltServerPortEx);
        AltServerAddrEx = findViewById(R.id.AltServerAddrEx);

        SsidEx = findViewById(R.id.SsidEx);
        SsidPswEx = findViewById(R.id.SsidPswEx);
        RouterAddrEx = findViewById(R.id.RouterAddrEx);
        MonitoringChEx = findViewById(R.id.MonitoringChEx);
        MonitoringTmoutEx = findViewById(R.id.MonitoringTmoutEx);

        RxVolMaxEx = findViewById(R.id.RxVolMaxEx);
        RxVolMinEx = findViewById(R.id.RxVolMinEx);
        MpVolMaxEx = findViewById(R.id.MpVolMaxEx);
        MpVolMinEx = findViewById(R.id.MpVolMinEx);

        DdnsHostEx = findViewById(R.id.DdnsHostEx);
        DdnsUserEx = findViewById(R.id.DdnsUserEx);
        DdnsPswEx = findViewById(R.id.DdnsPswEx);


        ExMstVolSb = findViewById(R.id.VolExMstSb);
        ExMp1VolSb = findViewById(R.id.VolExMp1Sb);
        ExMp2VolSb = findViewById(R.id.VolExMp2Sb);
        Ex1VolSb = findViewById(R.id.VolEx1Sb);
        Ex2VolSb = findViewById(R.id.VolEx2Sb);
        ExMicVolSb = findViewById(R.id.MicVolExSb);
        VcVolSb = findViewById(R.id.VolVcSb);
        VcTestTv = findViewById(R.id.VcTestTv);

        ZlNetEx = findViewById(R.id.ZlNetEx);
        ZlUserEx = findViewById(R.id.ZlUserEx);
        ZlPswEx = findViewById(R.id.ZlPswEx);

        ZwNetEx = findViewById(R.id.ZwNetEx);
        ZwUserEx = findViewById(R.id.ZwUserEx);
        ZwPswEx = findViewById(R.id.ZwPswEx);

        MaintenanceEx = findViewById(R.id.MaintenanceEx);


        zelloWorkContactSp = findViewById(R.id.ZlWorkContactSp);
        zelloContactSp = findViewById(R.id.ZelloContactSp);
        DdnsProviderSp = findViewById(R.id.DdnsProviderSp);



        // The id ends in Sp, but the element must still be a Button, the field's class.
        AddZelloContactBtn = findViewById(R.id.AddZelloContactSp);

        ServerCb = findViewById(R.id.ServerCb);
        AltServerCb = findViewById(R.id.AltServerCb);
        MaintenanceCb = findViewById(R.id.MaintenanceCb);
        // closeWebView sets this to null, and showWebView binds it again from the layout.
        myWebView = findViewById(R.id.webview);

        ChLockSw = findViewById(R.id.ChLockSw);
        MonToggleModeSw = findViewById(R.id.MonToggleModeSw);
        MiscCallSw = findViewById(R.id.MiscCallSw);
        MsgDeliverySw = findViewById(R.id.MsgDeliverySw);
        VoiceSw = findViewById(R.id.VoiceSw);

        UsbAutoPlaySw = findViewById(R.id.UsbAutoPlaySw);
        UsbAutoUpdateSw = findViewById(R.id.UsbAutoUpdateSw);


        // Without a shared client object, one is created first and the client-id request waits for
        // its init callback. With one, the request goes out at once.
        if(DeviceSearchActivity.tcpUdpClientServer == null)
        {
            TcpUdpRegListener.initTcpUdp(new TcpUdpClientServer.Interface.TcpUdpInitCallback() {
                @Override
                public void TcpUdpInitCall() {
                    // Request the client id data once the connection is set up
                    SmartTransceiverSetActivity.sendDataToDevice("?reqClientIdData");
                }
            });
        }
        else
        {
            // Request the client id data
            sendDataToDevice("?reqClientIdData");
        }
        // Called only after every findViewById above, because it attaches listeners to those
        // fields.
        startApp();
    }

    /**
     * Prepares dialogs, audio ranges and Wi-Fi helpers, fills the views from DeviceData, starts a
     * reconnect if needed and attaches every listener. isAppStarted is set last so that onResume
     * knows setup is complete.
     */
    private void startApp() {
        setEditTextListener();
        // Created before any listener that may show a message, since the validation handlers call
        // it directly.
        showMessage = new ShowMessage(this, R.style.Theme_AppCompat_DayNight_Dialog);

        songListDialog = new ListDialog(this);
        ddnsListDialog = new ListDialog(this);

        mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        // The device volume bars share the phone's music-stream maximum as their range, and
        // SeekBar clamps larger values. For example, with a maximum of 15 a device value of 20
        // shows as 15.
        RxVolSb.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        RxVolSb.setProgress(0);
        MpVolSb.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        MpVolSb.setProgress(0);
        PhoneVolSb.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // PhoneVolSb starts at the phone's current music volume, which its listener later writes
        // back.
        PhoneVolSb.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Extension ranges are set only for matching models. For other models, updateSetting
        // zeroes the bars.
        if (DeviceData.deviceModel.contains(DeviceData.EXTSPK_SERIES)) {
            ExMstVolSb.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            ExMstVolSb.setProgress(DeviceData.exMstVol);
            Ex1VolSb.setMax(exIcVolMax_def);
            Ex1VolSb.setProgress(DeviceData.ex1Vol);
            Ex2VolSb.setMax(exIcVolMax_def);
            Ex2VolSb.setProgress(DeviceData.ex2Vol);
            ExMp1VolSb.setMax(exMpVolMax_def);
            ExMp1VolSb.setProgress(DeviceData.exMp1Vol);
            ExMp2VolSb.setMax(exMpVolMax_def);
            ExMp2VolSb.setProgress(DeviceData.exMp2Vol);
            ExMicVolSb.setMax(exMicVolMax_def);
            ExMicVolSb.setProgress(DeviceData.exMicVol);
        }

        VcVolSb.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        VcVolSb.setProgress(DeviceData.vcVol);

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();

        // Each startApp replaces DeviceSearchActivity's shared WiFiConnectionManager with a new
        // one bound to this activity's SSID fields.
        DeviceSearchActivity.wifiConManager = new WiFiConnectionManager(SmartTransceiverSetAct, SsidEx, SsidPswEx);

        // Runs after the ranges above so that each setProgress is clamped against the intended
        // maximum.
        updateSetting();

        // A reconnect starts here only when an address is known and the client is down. It passes
        // no callback, so nothing is sent when it succeeds.
        if (DeviceData.deviceIp != null && !DeviceSearchActivity.tcpUdpClientServer.isClientConnected()) {
            deviceIpInet = getInetAddressIp(DeviceData.deviceIp);

            DeviceSearchActivity.tcpUdpClientServer.reconnect(DeviceSearchActivity.connectionTimeOut_def, null);
        }

        // Paints the title from the live client state before the loop starts tracking it.
        updateActionBar(DeviceSearchActivity.tcpUdpClientServer.isClientConnected());

        // An existing engine is kept. The ready callback ignores its status.
        if (Spk == null) {
            Spk = new TextToSpeak(this, 2000, new Interface.VoiceReadyCallback() {
                @Override
                public void VoiceReadyCall(int status) {
                }
            });
        }

        // Builds the DDNS spinner with DeviceData.ddnsProvider selected and status 0. A provider
        // value outside 0 to 3 makes the list lookup throw.
        setDdnsSpinnerData(DdnsProviderSp, DeviceData.ddnsProvider, 0);

        // Read after updateSetting, so these extras affect only later menu and login decisions.
        mMaster = getIntent().getBooleanExtra("MASTER", false);
        isLocalConnection = getIntent().getBooleanExtra("LOCAL", false);

        // While the keyboard is up on the settings form, Zello_form is hidden, and it is shown
        // again when the keyboard closes. On the login form nothing changes.
        keyboard.setListener(new Interface.KeyBoardListener() {
            @Override
            public void KeyBoardListenerCall(boolean show) {
                if (show) {
                    kbShow = true;
                    if (isSmartTransceiverSetActVisible && !MusicAndLoginForm.isShown()) {
                        Zello_form.setVisibility(View.GONE);
                    }
                } else {
                    kbShow = false;
                    if (isSmartTransceiverSetActVisible && !MusicAndLoginForm.isShown()) {
                        Zello_form.setVisibility(View.VISIBLE);
                    }
                }

                Log.d("TEST", "Keyboard show: " + kbShow);
            }
        });

        // Sends the device volume once on release, not at every drag step. DeviceData.rxVol is not
        // changed here.
        RxVolSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                userIsInteracting = false;

                sendDataToDevice("!setRxVol=" + String.valueOf(seekBar.getProgress()));
            }
        });

        // Same release-only pattern for the media-player volume, again without touching
        // DeviceData.
        MpVolSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                userIsInteracting = false;

                sendDataToDevice("!setMpVol=" + String.valueOf(seekBar.getProgress()));
            }
        });

        // Unlike the device bars, this bar changes the phone's music volume on every progress
        // change. The effect is immediate and nothing is sent to the device.
        PhoneVolSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                userIsInteracting = false;
            }
        });

        // On this and the other extension and voice bars, any progress change marks settings as
        // changed, even one from setProgress in updateSetting or the loop, since it is not gated
        // on userIsInteracting. The release stores the value in DeviceData and sends it.
        ExMstVolSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                DeviceData.isDataSettingChange = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                userIsInteracting = false;

                DeviceData.exMstVol = seekBar.getProgress();
                sendDataToDevice("!setExMstVol=" + DeviceData.exMstVol);
            }
        });

        Ex1VolSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                DeviceData.isDataSettingChange = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                userIsInteracting = false;

                DeviceData.ex1Vol = seekBar.getProgress();
                sendDataToDevice("!setEx1Vol=" + DeviceData.ex1Vol);
            }
        });

        Ex2VolSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                DeviceData.isDataSettingChange = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                userIsInteracting = false;

                DeviceData.ex2Vol = seekBar.getProgress();
                sendDataToDevice("!setEx2Vol=" + DeviceData.ex2Vol);
            }
        });

        ExMp1VolSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                DeviceData.isDataSettingChange = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                userIsInteracting = false;

                DeviceData.exMp1Vol = seekBar.getProgress();
                sendDataToDevice("!setExMp1Vol=" + DeviceData.exMp1Vol);
            }
        });

        ExMp2VolSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                DeviceData.isDataSettingChange = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                userIsInteracting = false;

                DeviceData.exMp2Vol = seekBar.getProgress();
                sendDataToDevice("!setExMp2Vol=" + DeviceData.exMp2Vol);
            }
        });

        ExMicVolSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                DeviceData.isDataSettingChange = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                userIsInteracting = false;

                DeviceData.exMicVol = seekBar.getProgress();
                sendDataToDevice("!setExMicVol=" + DeviceData.exMicVol);
            }
        });

        VcVolSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                DeviceData.isDataSettingChange = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                userIsInteracting = false;

                DeviceData.vcVol = seekBar.getProgress();
                sendDataToDevice("!setVcVol=" + DeviceData.vcVol);
            }
        });

        // Sends the test request with the VcVolSb level and plays a local sample through Spk at
        // the same level. Spk is null between onPause and the next onResume.
        VcTestTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userIsInteracting = false;

                sendDataToDevice("!vcTest=" + String.valueOf(VcVolSb.getProgress()));

                Spk.TestSpeak(VcVolSb.getProgress());
            }
        });

        // The local DeviceData value is set before sending, so the switch and the data agree even
        // before the device answers.
        ChLockSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DeviceData.chLockEnabled = isChecked;

                if (isChecked)
                    sendDataToDevice("!chLock=1");
                else
                    sendDataToDevice("!chLock=0");
            }
        });

        // Leaving toggle mode also clears DeviceData.monitoringSts, so the loop repaints
        // MonitoringBt as stopped.
        MonToggleModeSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DeviceData.monitoringToggleMode = isChecked;

                if (isChecked)
                    sendDataToDevice("!mMode=1");
                else {
                    DeviceData.monitoringSts = false;
                    sendDataToDevice("!mMode=0");
                }
            }
        });

        MiscCallSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DeviceData.miscBeepEnabled = isChecked;

                if (isChecked)
                    sendDataToDevice("!mCall=1");
                else
                    sendDataToDevice("!mCall=0");
            }
        });

        MsgDeliverySw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DeviceData.msgDeliveryBeepEnabled = isChecked;

                if (isChecked)
                    sendDataToDevice("!mMDlver=1");
                else
                    sendDataToDevice("!mMDlver=0");
            }
        });

        VoiceSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DeviceData.voiceEnabled = isChecked;

                if (isChecked)
                    sendDataToDevice("!voice=1");
                else
                    sendDataToDevice("!voice=0");
            }
        });

        UsbAutoPlaySw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DeviceData.usbAutoPlay = isChecked;

                if (isChecked)
                    sendDataToDevice("!usbAuto=1");
                else
                    sendDataToDevice("!usbAuto=0");
            }
        });

        UsbAutoUpdateSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DeviceData.usbAutoUpdate = isChecked;

                if (isChecked)
                    sendDataToDevice("!usbAutoUpd=1");
                else
                    sendDataToDevice("!usbAutoUpd=0");
            }
        });

        // Only asks the device to switch account mode. The button repaints when
        // DeviceData.zelloAccountState changes.
        ZelloAccSwBt.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                userIsInteracting = false;

                sendDataToDevice("!updZwMode");
            }
        });

        // Requests the opposite of the current per-contact speaker status. It then marks the
        // request as sending (code 4), clears remoteDeviceRespond and starts the 10 s timeout that
        // the loop checks.
        UserExtSpkSwBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userIsInteracting = false;

                if (DeviceData.usrExtSpeakerSts == 1)
                    sendDataToDevice("!usrSp=0");
                else
                    sendDataToDevice("!usrSp=1");

                DeviceData.usrExtSpeakerPrc = 4;
                DeviceData.remoteDeviceRespond = false;

                usrExtSpeakerTmOut = System.currentTimeMillis();
            }
        });

        // When connected, shows SENDING at once, requests the opposite of DeviceData.extSpeakerSts
        // and starts the timeout. When not connected, nothing is sent and a spoken warning plays
        // instead.
        ExtSpkSwBt.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                userIsInteracting = false;

                if (DeviceSearchActivity.tcpUdpClientServer.isClientConnected()) {
                    ExtSpkSwBt.setBackground(SmartTransceiverSetAct.getResources()
                            .getDrawable(R.drawable.button_pink));
                    ExtSpkSwBt.setText("SENDING");

                    if (DeviceData.extSpeakerSts == 1)
                        sendDataToDevice("!extSp=0");
                    else
                        sendDataToDevice("!extSp=1");

                    extSpeakerTmOut = System.currentTimeMillis();
                } else
                    Speak("Perintah tidak bisa dijalankan... koneksi ke perangkat terputus!", false, null);
            }
        });

        // Push mode: a press sends !mSts=1 and a release or cancel sends !mSts=0. Toggle mode: a
        // press while stopped starts monitoring and its release sends nothing, while a press while
        // running sets reqStopMonitoring so its release sends !mSts=0. Returning false lets the
        // button handle the event too.
        MonitoringBt.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("NewApi")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int eventCode = event.getAction();

                if (eventCode == MotionEvent.ACTION_DOWN) {
                    if (DeviceData.monitoringToggleMode) {
                        if (DeviceData.monitoringSts)
                            reqStopMonitoring = true;
                        else
                            sendDataToDevice("!mSts=1");
                    } else
                        sendDataToDevice("!mSts=1");
                } else if (eventCode == MotionEvent.ACTION_UP ||
                        eventCode == MotionEvent.ACTION_CANCEL) {
                    if (!DeviceData.monitoringToggleMode || reqStopMonitoring) {
                        reqStopMonitoring = false;

                        sendDataToDevice("!mSts=0");
                    }
                }

                return false;
            }
        });

        // A reconnect is requested only in work mode with state 2, the not-signed-in state painted
        // by updateZwStateButton.
        ZelloWorkContactTv.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                if (DeviceData.zelloWorkMode && DeviceData.zelloWorkState == 2)
                    sendDataToDevice("!zwRecon");
            }
        });

        // Acts only on a selection that follows a touch and an interaction, so setSelection calls
        // from the loop are not sent back. Both flags are cleared to consume that touch.
        zelloWorkContactSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (userIsInteracting && userSelecting) {
                    userIsInteracting = false;
                    userSelecting = false;

                    DeviceData.zelloWorkContactSelPos = position;
                    sendDataToDevice("!zwsel=" + String.valueOf(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                userIsInteracting = false;
            }
        });

        // Returns false so the spinner still opens; the flag only marks the next selection as the
        // user's.
        zelloWorkContactSp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                userSelecting = true;

                return false;
            }
        });

        // Same gating as the work spinner. After a user pick, the speaker switch enablement is
        // recomputed for the new contact.
        zelloContactSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (userIsInteracting && userSelecting) {
                    userIsInteracting = false;
                    userSelecting = false;

                    DeviceData.zelloContactSelPos = position;
                    sendDataToDevice("!zlsel=" + String.valueOf(position));

                    updateUserExtSpkSwEnabled();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                userIsInteracting = false;
            }
        });

        zelloContactSp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                userSelecting = true;

                return false;
            }
        });

        // Refreshes the client-id list, then opens an input dialog. As the first input changes, it
        // looks for a client whose user name matches and fills the third input with that client's
        // id, or empties it.
        AddZelloContactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userIsInteracting = false;

                sendDataToDevice("?reqClientIdData");

                ConfirmDialog.GetStringDialog(SmartTransceiverSetAct, "ADD CONTACT or CHANNEL",
                        "Contact", 0, "Cancel", "", "Yes", new ConfirmDialog.Interface.Input1AfterTextChangedCallback() {
                            @Override
                            public void Input1AfterTextChanged(String input1Content) {
                                if (!listCloudClientIdData.isEmpty()) {
                                    try {
                                        // Each non-matching entry before a match empties the third
                                        // input, and a match fills it and stops the loop. The
                                        // input therefore ends with the first match's id, or
                                        // empty.
                                        for (CloudClientIdData data : listCloudClientIdData) {
                                            if (data.getZelloUser().equals(input1Content)) {
                                                ConfirmDialog.setTextInput3(data.getId());
                                                break;
                                            } else
                                                ConfirmDialog.setTextInput3("");
                                        }
                                    } catch (ConcurrentModificationException e) {
                                    }
                                }
                            }
                        },
                        new ConfirmDialog.Interface.GetStringDialogCallback() {
                            @Override
                            public void GetStringDialogCall(String name, String userId, String idChannel, boolean isChannel) {
                                if (!name.isEmpty()) {
                                    StateVO stateVO = new StateVO();
                                    stateVO.setTitle(name);
                                    stateVO.setName(userId);
                                    stateVO.setUserId(idChannel);
                                    stateVO.setChannel(isChannel);

                                    // Channels are inserted at the top and selected at 0, while
                                    // contacts are appended and the last position is selected. The
                                    // adapter is notified, the spinner moved and the whole setting
                                    // sent, so the device receives the new list.
                                    if (isChannel) {
                                        DeviceData.zelloContactListVOs.add(0, stateVO);
                                        DeviceData.zelloContactSelPos = 0;
                                    } else {
                                        DeviceData.zelloContactListVOs.add(stateVO);
                                        DeviceData.zelloContactSelPos = DeviceData.zelloContactListVOs.size() - 1;
                                    }

                                    DeviceData.myAdapter.notifyDataSetChanged();
                                    zelloContactSp.setSelection(DeviceData.zelloContactSelPos);

                                    sendSetting();
                                }
                            }
                        });
            }
        });

        // A long press reveals the text and moves the caret to the end. The focus listener below
        // masks it again when focus leaves.
        DevPasswordEx.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DevPasswordEx.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                DevPasswordEx.setSelection(DevPasswordEx.getText().length());

                return true;
            }
        });

        // Replaces the shared focus listener set earlier, so it repeats the caret save before
        // masking.
        DevPasswordEx.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                saveEditTextCursorOnFocus(v, hasFocus);

                if (!hasFocus)
                    DevPasswordEx.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        });

        DevSetPswEx.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DevSetPswEx.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                DevSetPswEx.setSelection(DevSetPswEx.getText().length());

                return true;
            }
        });

        DevSetPswEx.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                saveEditTextCursorOnFocus(v, hasFocus);

                if (!hasFocus)
                    DevSetPswEx.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        });

        // A user pick changes only DeviceData.ddnsProvider and the field enablement. Nothing is
        // sent until the settings are saved.
        DdnsProviderSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (userIsInteracting && userSelecting) {
                    userIsInteracting = false;
                    userSelecting = false;

                    DeviceData.ddnsProvider = position;

                    updateDdnsEnabled(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                userIsInteracting = false;
                userSelecting = false;
            }
        });

        DdnsProviderSp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                userSelecting = true;

                return false;
            }
        });

        // A click fetches the DDNS log. The callback clears itself, stores the log, and either
        // shows an error or raises reqDisplayDdnsLog for the loop.
        DdnsPvdLt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDdnsLogData(new Interface.GetDdnsLogCallback() {
                    @Override
                    public void GetDdnsLogCall(List<String> listDdnsLog) {
                        Interface.getDdnsLogCback = null;

                        DeviceData.ddnsLog = listDdnsLog;
                        if (DeviceData.ddnsLog == null || DeviceData.ddnsLog.isEmpty())
                            showMessage.ShowMsg(true, "Receved data error!", 5000, false);
                        else
                            reqDisplayDdnsLog = true;
                    }
                });
            }
        });

        // A long click asks whether to clear the device's DDNS log and sends the request only on
        // the confirm button.
        DdnsPvdLt.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ConfirmDialog.ConfirmDialog(SmartTransceiverSetAct, "Clear DDNS event log?",
                        "", "", 0, "", 0, "Cancel", "", "Yes",
                        new ConfirmDialog.Interface.ConfirmDialogCallback() {
                            @Override
                            public void ConfirmDialogCall(int dialogSelection) {
                                if (dialogSelection == 2)
                                    sendDataToDevice("!clrDdnsLog");
                            }
                        });

                return true;
            }
        });

        // When the address loses focus with ServerCb checked, an empty address or port, or an
        // address equal to the alternate, unchecks the server, sends the setting and warns.
        // setChecked(false) first runs ServerCb's listener, which on a remote connection may turn
        // it back on.
        ServerAddrEx.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && ServerCb.isChecked()) {
                    if (ServerAddrEx.getText().toString().isEmpty() ||
                            ServerPortEx.getText().toString().isEmpty()) {
                        ServerCb.setChecked(false);
                        DeviceData.serverEnabled = false;
                        serverConStatus = -1;

                        sendSetting();

                        showMessage.ShowMsg(true, "Server address dan port harus diisi!", 5000, false);
                    } else if (AltServerAddrEx.getText().toString().equals(ServerAddrEx.getText().toString())) {
                        ServerCb.setChecked(false);
                        DeviceData.serverEnabled = false;

                        sendSetting();

                        showMessage.ShowMsg(true, "Server utama harus berbeda dari alternatif server!", 5000, false);
                    }
                }
            }
        });

        // ServerCb is enabled only when the address has a dot that is neither first nor last and
        // no space, and the port has at least two characters. For example, a.b with port 80
        // enables it, while abc., .com or port 8 disables it.
        ServerAddrEx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int fStart = ServerAddrEx.getText().toString().lastIndexOf(".");
                if (fStart <= 0 ||
                        (ServerAddrEx.getText().length() - fStart) <= 1 ||
                        ServerPortEx.getText().length() <= 1 ||
                        ServerAddrEx.getText().toString().contains(" "))
                    ServerCb.setEnabled(false);
                else
                    ServerCb.setEnabled(true);
            }
        });

        // The port watcher runs the same test as the address watcher, so editing either field
        // re-evaluates ServerCb.
        ServerPortEx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int fStart = ServerAddrEx.getText().toString().lastIndexOf(".");
                if (fStart <= 0 ||
                        (ServerAddrEx.getText().length() - fStart) <= 1 ||
                        ServerPortEx.getText().length() <= 1 ||
                        ServerAddrEx.getText().toString().contains(" "))
                    ServerCb.setEnabled(false);
                else
                    ServerCb.setEnabled(true);
            }
        });

        // Checking stores and sends the address and port only if both are filled and the address
        // differs from the alternate; otherwise the box unchecks itself with a warning. On a
        // remote connection, unchecking is undone unless the alternate is checked and in use. For
        // example, alternate checked with altServerUsed true lets it go and sends the setting.
        ServerCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DeviceData.serverEnabled = isChecked;

                if (isChecked) {
                    if (ServerAddrEx.getText().toString().isEmpty() ||
                            ServerPortEx.getText().toString().isEmpty()) {
                        ServerCb.setChecked(false);
                        DeviceData.serverEnabled = false;

                        showMessage.ShowMsg(true, "Server address dan port harus diisi!", 5000, false);
                    } else if (AltServerAddrEx.getText().toString().equals(ServerAddrEx.getText().toString())) {
                        ServerCb.setChecked(false);
                        DeviceData.serverEnabled = false;

                        showMessage.ShowMsg(true, "Server utama harus berbeda dari alternatif server!", 5000, false);
                    } else {
                        DeviceData.serverAddr = ServerAddrEx.getText().toString();
                        DeviceData.serverPort = ServerPortEx.getText().toString();

                        sendSetting();
                    }
                } else if (!isLocalConnection && (!AltServerCb.isChecked() || !altServerUsed)) {
                    ServerCb.setChecked(true);

                    showMessage.ShowMsg(true, "Server aktif tidak dapat dimatikan!", 5000, false);
                }
                else
                    sendSetting();
            }
        });

        // Mirrors the primary address check for the alternate address, port and checkbox.
        AltServerAddrEx.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && AltServerCb.isChecked()) {
                    if (AltServerAddrEx.getText().toString().isEmpty() ||
                            AltServerPortEx.getText().toString().isEmpty()) {
                        AltServerCb.setChecked(false);
                        DeviceData.altServerEnabled = false;

                        sendSetting();

                        showMessage.ShowMsg(true, "Alternatif server address dan port harus diisi!", 5000, false);
                    } else if (AltServerAddrEx.getText().toString().equals(ServerAddrEx.getText().toString())) {
                        AltServerCb.setChecked(false);
                        DeviceData.altServerEnabled = false;

                        sendSetting();

                        showMessage.ShowMsg(true, "Alternatif server harus berbeda dari server utama!", 5000, false);
                    }
                }
            }
        });

        AltServerAddrEx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int fStart = AltServerAddrEx.getText().toString().lastIndexOf(".");
                if (fStart <= 0 ||
                        (AltServerAddrEx.getText().length() - fStart) <= 1 ||
                        AltServerPortEx.getText().length() <= 1 ||
                        AltServerAddrEx.getText().toString().contains(" "))
                    AltServerCb.setEnabled(false);
                else
                    AltServerCb.setEnabled(true);
            }
        });

        AltServerPortEx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int fStart = AltServerAddrEx.getText().toString().lastIndexOf(".");
                if (fStart <= 0 ||
                        (AltServerAddrEx.getText().length() - fStart) <= 1 ||
                        AltServerPortEx.getText().length() <= 1 ||
                        AltServerAddrEx.getText().toString().contains(" "))
                    AltServerCb.setEnabled(false);
                else
                    AltServerCb.setEnabled(true);
            }
        });

        // Mirrors ServerCb, except that on a remote connection unchecking is refused when the
        // primary is unchecked or the alternate is the one in use.
        AltServerCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DeviceData.altServerEnabled = isChecked;

                if (isChecked) {
                    if (AltServerAddrEx.getText().toString().isEmpty() ||
                            AltServerPortEx.getText().toString().isEmpty()) {
                        AltServerCb.setChecked(false);
                        DeviceData.altServerEnabled = false;

                        showMessage.ShowMsg(true, "Alternatif server address dan port harus diisi!", 5000, false);
                    } else if (AltServerAddrEx.getText().toString().equals(ServerAddrEx.getText().toString())) {
                        AltServerCb.setChecked(false);
                        DeviceData.altServerEnabled = false;

                        showMessage.ShowMsg(true, "Alternatif server harus berbeda dari server utama!", 5000, false);
                    } else {
                        DeviceData.altServerAddr = AltServerAddrEx.getText().toString();
                        DeviceData.altServerPort = AltServerPortEx.getText().toString();

                        sendSetting();
                    }
                } else if (!isLocalConnection && (!ServerCb.isChecked() || altServerUsed)) {
                    AltServerCb.setChecked(true);

                    showMessage.ShowMsg(true, "Server aktif tidak dapat dimatikan!", 5000, false);
                }
                else
                    sendSetting();
            }
        });

        // Hides the keyboard, then requests the song list. The reply callback clears itself and
        // either reports that there are no songs or raises reqDisplaySongList.
        SongNameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userIsInteracting = false;

                keyboard.hide();

                getSongListData(new Interface.GetSongListCallback() {
                    @Override
                    public void GetSongListCall(List<String> listAllSong) {
                        Interface.getSongListCback = null;

                        SettingData.listAllSong = listAllSong;
                        if (SettingData.listAllSong == null || SettingData.listAllSong.isEmpty())
                            showMessage.ShowMsg(true, "Tidak ada lagu.", 3000, false);
                        else
                            reqDisplaySongList = true;
                    }
                });
            }
        });

        // The four player buttons only send commands. PlayBtn's color changes when
        // reqUpdatePlayBtn is handled or updateSetting runs.
        StopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userIsInteracting = false;

                keyboard.hide();

                sendDataToDevice("!mpStop");
            }
        });

        PlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userIsInteracting = false;

                keyboard.hide();

                sendDataToDevice("!mpPlay");
            }
        });

        RevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userIsInteracting = false;

                keyboard.hide();

                sendDataToDevice("!mpRev");
            }
        });

        FwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userIsInteracting = false;

                keyboard.hide();

                sendDataToDevice("!mpFwd");
            }
        });

        // UserNameEx is not in setEditTextListener's list, so it gets its own caret-saving focus
        // listener here.
        UserNameEx.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                saveEditTextCursorOnFocus(v, hasFocus);
            }
        });

        UserPswEx.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                UserPswEx.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                UserPswEx.setSelection(UserPswEx.getText().length());

                return true;
            }
        });

        UserPswEx.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                saveEditTextCursorOnFocus(v, hasFocus);

                if (!hasFocus)
                    UserPswEx.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        });

        // Matching the master pair sets mMaster, which stays true for later logins too. Otherwise
        // isSettingSecurityPass must accept the pair. On success the settings form replaces the
        // login form, the caret goes to the end of DevNameEx, and the current configuration is
        // requested.
        SettingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userIsInteracting = false;

                if (DeviceData.MASTER_USER_NAME.equals(UserNameEx.getText().toString()) && DeviceData.MASTER_PASSWORD.equals(UserPswEx.getText().toString()))
                    mMaster = true;

                if (!mMaster && !DeviceData.isSettingSecurityPass(UserNameEx.getText().toString(), UserPswEx.getText().toString()))
                    showMessage.ShowMsg(true, "Invalid user name or setting password!", 5000, false);
                else {
                    MusicAndLoginForm.setVisibility(View.GONE);
                    SettingForm.setVisibility(View.VISIBLE);
                    FooterForm.setVisibility(View.VISIBLE);

                    int pos = DevNameEx.getText().toString().length();
                    DevNameEx.setSelection(pos);

                    DevNameEx.requestFocus();

                    sendDataToDevice("?reqcfg");
                }
            }
        });

        // Marks unsaved edits only when the text differs from DeviceData and follows an
        // interaction. Clearing the flag afterwards means one interaction marks at most one
        // change.
        DevNameEx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!DeviceData.deviceName.equals(DevNameEx.getText().toString()) && userIsInteracting)
                    DeviceData.isDataSettingChange = true;

                userIsInteracting = false;
            }
        });

        DevPortEx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!DeviceData.devicePort.equals(DevPortEx.getText().toString()) && userIsInteracting)
                    DeviceData.isDataSettingChange = true;

                userIsInteracting = false;
            }
        });

        // Leaving the SSID field asks the device for the password it has for the typed SSID.
        SsidEx.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                saveEditTextCursorOnFocus(v, hasFocus);

                if (!hasFocus)
                    sendDataToDevice("?ssidPsw=" + SsidEx.getText().toString());
            }
        });

        SsidEx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!DeviceData.ssid.equals(SsidEx.getText().toString()) && userIsInteracting)
                    DeviceData.isDataSettingChange = true;

                userIsInteracting = false;
            }
        });

        SsidPswEx.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SsidPswEx.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                SsidPswEx.setSelection(SsidPswEx.getText().length());

                return true;
            }
        });

        // Replaces the shared listener. It tracks focus for the watcher below and masks the
        // password again when focus leaves.
        SsidPswEx.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                saveEditTextCursorOnFocus(v, hasFocus);

                if (hasFocus)
                    ssidPswFocused = true;
                else {
                    ssidPswFocused = false;

                    SsidPswEx.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        // Set only for a change that differs from DeviceData.ssidPsw, made while the field is
        // focused and after an interaction. Any other change, such as a setText from the loop,
        // clears it again.
        SsidPswEx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!SsidPswEx.getText().toString().equals(DeviceData.ssidPsw) && ssidPswFocused && userIsInteracting)
                    ssidPswChange = true;
                else
                    ssidPswChange = false;

                userIsInteracting = false;
            }
        });

        // The comparison is on strings, so 07 against a stored 7 counts as a change.
        RxVolMaxEx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!String.valueOf(DeviceData.rxMaxVol).equals(RxVolMaxEx.getText().toString()) && userIsInteracting)
                    DeviceData.isDataSettingChange = true;

                userIsInteracting = false;
            }
        });

        RxVolMinEx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!String.valueOf(DeviceData.rxMinVol).equals(RxVolMinEx.getText().toString()) && userIsInteracting)
                    DeviceData.isDataSettingChange = true;

                userIsInteracting = false;
            }
        });

        MpVolMaxEx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!String.valueOf(DeviceData.mpMaxVol).equals(MpVolMaxEx.getText().toString()) && userIsInteracting)
                    DeviceData.isDataSettingChange = true;

                userIsInteracting = false;
            }
        });

        MpVolMinEx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!String.valueOf(DeviceData.mpMinVol).equals(MpVolMinEx.getText().toString()) && userIsInteracting)
                    DeviceData.isDataSettingChange = true;

                userIsInteracting = false;
            }
        });

        ZlNetEx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!DeviceData.zelloNetwork.equals(ZlNetEx.getText().toString()) && userIsInteracting)
                    DeviceData.isDataSettingChange = true;

                userIsInteracting = false;
            }
        });

        ZlUserEx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!DeviceData.zelloUser.equals(ZlUserEx.getText().toString()) && userIsInteracting)
                    DeviceData.isDataSettingChange = true;

                userIsInteracting = false;
            }
        });

        ZlPswEx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!DeviceData.zelloPassword.equals(ZlPswEx.getText().toString()) && userIsInteracting)
                    DeviceData.isDataSettingChange = true;

                userIsInteracting = false;
            }
        });

        ZlPswEx.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ZlPswEx.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                ZlPswEx.setSelection(ZlPswEx.getText().length());

                return true;
            }
        });

        ZlPswEx.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                saveEditTextCursorOnFocus(v, hasFocus);

                if (!hasFocus)
                    ZlPswEx.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        });

        ZwNetEx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!DeviceData.zelloWorkNetwork.equals(ZwNetEx.getText().toString()) && userIsInteracting)
                    DeviceData.isDataSettingChange = true;

                userIsInteracting = false;
            }
        });

        ZwUserEx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!DeviceData.zelloWorkUser.equals(ZwUserEx.getText().toString()) && userIsInteracting)
                    DeviceData.isDataSettingChange = true;

                userIsInteracting = false;
            }
        });

        ZwPswEx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!DeviceData.zelloWorkPassword.equals(ZwPswEx.getText().toString()) && userIsInteracting)
                    DeviceData.isDataSettingChange = true;

                userIsInteracting = false;
            }
        });

        ZwPswEx.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ZwPswEx.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                ZwPswEx.setSelection(ZwPswEx.getText().length());

                return true;
            }
        });

        ZwPswEx.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                saveEditTextCursorOnFocus(v, hasFocus);

                if (!hasFocus)
                    ZwPswEx.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        });

        DdnsHostEx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!DeviceData.ddnsHost.equals(DdnsHostEx.getText().toString()) && userIsInteracting)
                    DeviceData.isDataSettingChange = true;

                userIsInteracting = false;
            }
        });

        DdnsUserEx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!DeviceData.ddnsUser.equals(DdnsUserEx.getText().toString()) && userIsInteracting)
                    DeviceData.isDataSettingChange = true;

                userIsInteracting = false;
            }
        });

        DdnsPswEx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!DeviceData.ddnsPsw.equals(DdnsPswEx.getText().toString()) && userIsInteracting)
                    DeviceData.isDataSettingChange = true;

                userIsInteracting = false;
            }
        });

        DdnsPswEx.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DdnsPswEx.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                DdnsPswEx.setSelection(DdnsPswEx.getText().length());

                return true;
            }
        });

        DdnsPswEx.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                saveEditTextCursorOnFocus(v, hasFocus);

                if (!hasFocus)
                    DdnsPswEx.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        });

        // Reads MaintenanceEx at the moment of toggling, so a later change to the time text is
        // sent only after another toggle.
        MaintenanceCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                keyboard.hide();

                maintenanceTime = MaintenanceEx.getText().toString();
                maintenanceSts = isChecked;

                sendSetting();
            }
        });

        // Requests a scan on the device and parks a callback that clears itself and hands the
        // results to reqDisplayWifiList. The loop then shows them through WiFiConnectionManager.
        ScanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userIsInteracting = false;

                keyboard.hide();

                sendDataToDevice("?scanWifi");

                Interface.scanDeviceWifiCallback = new Interface.ScanDeviceWifiCallback() {
                    @Override
                    public void ScanDeviceWifiCall(List<ScanResult> mScanResults) {
                        Interface.scanDeviceWifiCallback = null;

                        reqDisplayWifiList = mScanResults;
                    }
                };
            }
        });

        // Sends the SSID and password joined with ':', taken from the two fields as they are,
        // whether saved or not.
        ConnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userIsInteracting = false;

                keyboard.hide();

                sendDataToDevice("!connectWifi=" + SsidEx.getText().toString() + ":" + SsidPswEx.getText().toString());
            }
        });

        // Drops the saved caret and hides the keyboard. With unsaved edits, a dialog offers Save,
        // which reads the views into DeviceData and sends them before the forms switch back. The
        // change flags are cleared at once, while the dialog may still be open.
        CloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userIsInteracting = false;

                lastCursorSave = false;

                keyboard.hide();

                if (DeviceData.isDataSettingChange()) {
                    ConfirmDialog.ConfirmDialog(SmartTransceiverSetAct, "Setting not saved, Save setting?",
                            "", "", 0, "", 0, "No", "", "Save",
                            new ConfirmDialog.Interface.ConfirmDialogCallback() {
                                @Override
                                public void ConfirmDialogCall(int dialogSelection) {
                                    if (dialogSelection == 2) {
                                        DeviceData.readDisplay();
                                        sendSetting();
                                    }

                                    SettingForm.setVisibility(View.GONE);
                                    FooterForm.setVisibility(View.GONE);
                                    Zello_form.setVisibility(View.VISIBLE);
                                    MusicAndLoginForm.setVisibility(View.VISIBLE);
                                }
                            });
                } else {
                    SettingForm.setVisibility(View.GONE);
                    FooterForm.setVisibility(View.GONE);
                    Zello_form.setVisibility(View.VISIBLE);
                    MusicAndLoginForm.setVisibility(View.VISIBLE);
                }

                DeviceData.isDataSettingChange = false;
                ssidPswChange = false;
            }
        });

        // Discards edits by requesting the configuration from the device again, rather than
        // restoring local values.
        CancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userIsInteracting = false;

                lastCursorSave = false;

                keyboard.hide();

                sendDataToDevice("?reqcfg");

                DeviceData.isDataSettingChange = false;
                ssidPswChange = false;
            }
        });

        // Updates the title for a renamed device and marks the first
        // DeviceSearchActivity.deviceList entry as logged out when any credential changed. It then
        // reads the views into DeviceData, sends the setting and stores it into that entry.
        SaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userIsInteracting = false;

                keyboard.hide();

                if (!DevNameEx.getText().toString().equals(DeviceData.deviceName))
                    updateActionBarTitle(DevNameEx.getText().toString());

                if (!DevUserNameEx.getText().toString().equals(DeviceData.devUserName) ||
                        !DevPasswordEx.getText().toString().equals(DeviceData.devPassword) ||
                        !DevSetPswEx.getText().toString().equals(DeviceData.devSettingPsw)) {
                    DeviceSearchActivity.deviceList.get(0).setDevLoggedIn(false);
                }

                DeviceData.readDisplay();
                sendSetting();

                DeviceSearchActivity.deviceList.get(0).putSetting(DeviceData.getSetting());

                DeviceData.isDataSettingChange = false;
                ssidPswChange = false;
            }
        });

        // Keeps the soft keyboard closed when the window opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 500);

        // Set last, after all listeners are attached.
        isAppStarted = true;
    }

    /**
     * One shared list reused by updateDdnsProviderList. Each call clears and refills it, so
     * adapters built earlier on it see the same entries.
     */
    public static final CopyOnWriteArrayList<StateDdns> listStateDdns = new CopyOnWriteArrayList<>();

    /**
     * In device mode 1, each opening first sends !cancelAback. The register, unregister and
     * command items are hidden only for a non-master user in mode 0, and the exit item is shown
     * for any mode above 0.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (DeviceData.deviceMode == 1) {
            sendDataToDevice("!cancelAback");
        }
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

    /**
     * Stores the menu items in static fields and applies the same visibility rules as onMenuOpened
     * for the first display.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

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
            // The register request is sent only when the dialog returns 2. The dialog's input is
            // not read here.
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
            // Sends whatever the first dialog input holds through sendDataToDevice, so it gets the
            // id prefix and the resend logic.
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
            // After the restart request, the Rx/Tx states are zeroed and reqUpdateRxTxSts is
            // raised, so the loop repaints them as idle.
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
                                    DeviceData.RxTxStatus = 0;
                                    DeviceData.userRxTxStatus = 0;
                                    DeviceData.reqUpdateRxTxSts = true;
                                }
                            }
                        }
                );
                return true;
            // Sends the current deviceMode along with the exit request.
            case R.id.exitMenu:
                sendDataToDevice("!exit=" + String.valueOf(DeviceData.deviceMode));
                return true;
            // The dialog input is prefilled with RouterAddrEx, and the prompt asks to fill it in
            // when empty or to confirm it otherwise. An empty input after OK shows a message
            // instead of a page.
            case R.id.settingRouterMenu:
                String msg = "Fill in this router address!";
                if (!RouterAddrEx.getText().toString().isEmpty()) {
                    msg = "This Router address correct?";
                }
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
     * Restores Layout_Mode0, clears the page, loads about:blank, pauses the view and its timers
     * and drops the reference. WebView.pauseTimers pauses timers for all WebViews in the process,
     * which is why showWebView resumes them.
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
        myWebView = null;
        isWebViewActive = false;
    }

    /**
     * Does nothing while a page is open. Otherwise it rebinds the view, enables JavaScript and
     * keeps navigation inside the view with a WebViewClient. It then swaps the layouts, resumes
     * the timers paused by closeWebView and routes geolocation prompts to a confirm dialog.
     */
    public void showWebView(String url) {
        if (isWebViewActive) return;
        myWebView = findViewById(R.id.webview);

        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.loadUrl(url);

        myWebView.setWebViewClient(new WebViewClient());
        myWebView.canGoBackOrForward(5);
        Layout_Mode0.setVisibility(View.GONE);
        Layout_WebView.setVisibility(View.VISIBLE);

        myWebView.resumeTimers();
        myWebView.buildDrawingCache(true);
        myWebView.onResume();
        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // The page gets the phone's location only when the user allows it, this time.
                ConfirmDialog.ConfirmDialog(SmartTransceiverSetActivity.this, origin + " wants to use your location.", "", "", 0, "", 0, "Deny", "", "Allow",
                        new ConfirmDialog.Interface.ConfirmDialogCallback() {
                            @Override
                            public void ConfirmDialogCall(int resultCode) {
                                callback.invoke(origin, resultCode == 2, false);
                            }
                        });
            }
        });
        isWebViewActive = true;
    }

    /**
     * @noinspection SameParameterValue
     */
    public static void setItemOnSpinner(Spinner spinner, String[] mItemsOnSpinner, int position, Boolean clickable, String bkColor) {
        if (spinner != null && spinner.getCount() > 0 && spinner.getSelectedItemPosition() > 0) {
            position = spinner.getSelectedItemPosition();
        }
        if (mItemsOnSpinner == null) mItemsOnSpinner = new String[]{"empty"};

        ArrayAdapter<String> dataAdapter;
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
            if (spinner.getCount() > position) spinner.setSelection(position);
        }
    }

    /**
     * Creates a fresh MyAdapter on every call and stores it in DeviceData.myAdapter, which the
     * add-contact dialog notifies. The selection is applied only when position is within the list.
     */
    private static void setSpinnerData(CopyOnWriteArrayList<StateVO> myItemList, Spinner spinner, int position, boolean enabled, MyAdapter.Interface.MyAdapterCheckedCallback myCheckedCback) {
        DeviceData.myAdapter = new MyAdapter(
                SmartTransceiverSetAct,
                0,
                myItemList,
                spinner,
                enabled,
                myCheckedCback
        );

        spinner.setAdapter(DeviceData.myAdapter);
        if (myItemList.size() > 0) {
            if (myItemList.size() > position) spinner.setSelection(position);
        }
        if (AddZelloContactBtn != null) AddZelloContactBtn.setEnabled(true);
    }

    /**
     * Rebuilds the provider list, sets statusIndex on the selected entry and attaches a new
     * MyAdapterDdns. position must index ddnsProviderName, or get throws.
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
     * Refills the shared list with one entry per provider name, all with status 0. The flag is
     * false for the Disable entry at index 0 and true for the rest.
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

    /**
     * Back closes an open page first, and leaves the activity only when no page is open.
     */
    @Override
    public void onBackPressed() {
        if (isWebViewActive) {
            closeWebView();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Marks this screen visible and rebinds the shared Wi-Fi manager to it. After setup, it makes
     * sure a client exists, reconnects or requests the configuration, recreates speech removed by
     * onPause, restarts the loop and refreshes an open song list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isSmartTransceiverSetActVisible = true;
        DeviceSearchActivity.isDeviceSearchActVisible = false;

        DeviceSearchActivity.wifiConManager.setActivity(SmartTransceiverSetAct, SsidEx, SsidPswEx);

        if (isAppStarted) {
            // With no client object yet, the same work happens inside the init callback, once the
            // client can be used. This branch also requests the client-id list.
            if (DeviceSearchActivity.tcpUdpClientServer == null) {
                TcpUdpRegListener.initTcpUdp(new TcpUdpClientServer.Interface.TcpUdpInitCallback() {
                    @Override
                    public void TcpUdpInitCall() {
                        if (!DeviceSearchActivity.tcpUdpClientServer.isClientConnected()) {
                            reqUpdateActionBarTitle = "Reconnecting...";
                            Log.d("TEST", "[onResume]Reconnecting...");
                            // On reconnect, keepalive is restored and the title reset. The
                            // configuration is requested only when the reconnect succeeded.
                            DeviceSearchActivity.tcpUdpClientServer.reconnect(DeviceSearchActivity.connectionTimeOut_def, new TcpUdpClientServer.Interface.TcpUdpReconnectCallback() {
                                @Override
                                public void TcpUdpReconnectCall(boolean connStatus) {
                                    DeviceSearchActivity.tcpUdpClientServer.setClientKeepAliveTCP(DeviceSearchActivity.keepAliveTCP_def);
                                    lastConnectionStatus = connStatus;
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

                        // onPause shuts speech down and sets it to null, so it is rebuilt here.
                        if (Spk == null) Spk = new TextToSpeak(SmartTransceiverSetAct, 2000, null);

                        startMainMon();

                        // An open song list is refreshed so that its highlighted entry matches the
                        // song now playing, or no entry when stopped.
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
                });
            } else {
                if (!DeviceSearchActivity.tcpUdpClientServer.isClientConnected()) {
                    reqUpdateActionBarTitle = "Reconnecting...";
                    Log.d("TEST", "[onResume]Reconnecting...");
                    DeviceSearchActivity.tcpUdpClientServer.reconnect(DeviceSearchActivity.connectionTimeOut_def, new TcpUdpClientServer.Interface.TcpUdpReconnectCallback() {
                        @Override
                        public void TcpUdpReconnectCall(boolean connStatus) {
                            DeviceSearchActivity.tcpUdpClientServer.setClientKeepAliveTCP(DeviceSearchActivity.keepAliveTCP_def);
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

    /**
     * Disables keepalive and disconnects the client, saves the current settings into the device
     * entry at devPos, stops the loop and releases speech.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isSmartTransceiverSetActVisible = false;
        DeviceSearchActivity.tcpUdpClientServer.setClientKeepAliveTCP(0);
        DeviceSearchActivity.tcpUdpClientServer.clientDisconnect();
        Log.d("TEST", "DEVICE POS: " + DeviceSearchActivity.getDevicePosById(DeviceData.deviceId));
        DeviceSearchActivity.deviceList.get(DeviceSearchActivity.devPos).putSetting(DeviceData.getSetting());
        stopMainMon();
        if (Spk != null) {
            Spk.shutdown();
            Spk = null;
        }
    }

    /**
     * Saves the settings again, stops the loop and releases speech. Clearing isAppStarted makes
     * onResume skip its work until startApp runs again.
     */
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
        isAppStarted = false;
    }

    /**
     * Only lowers the flag. A tick already posted still runs once and then does not repost.
     */
    public void stopMainMon() {
        rptMainEnabled = false;
        Log.d("TEST","Main Timer Stop!");
    }

    /**
     * Bound to the looper of the thread that constructs the activity, so every tick runs on the
     * main thread.
     */
    private Handler handlerRptMain = new Handler();

    public static boolean reqUpdCurrentSong = false;

    /**
     * Set by connection callbacks. The loop applies it through updateActionBarTitle and then
     * empties it.
     */
    public static String reqUpdateActionBarTitle = "";

    /**
     * Filled by the scan callback. The loop opens the Wi-Fi dialog and then sets it back to null.
     */
    public static List<ScanResult> reqDisplayWifiList = null;

    /**
     * Time of the last connection check. The loop checks again after
     * DeviceSearchActivity.connectionUpdRptDly_def ms.
     */
    public static long connectionUpdRptDly = 0;

    /**
     * Both start at -1, so updateConStatus runs only after serverConStatus is first changed.
     *
     * Stays -1 until updateConStatus first records a code.
     */
    public static int lastServerConStatus = -1;
    /**
     * ServerAddrEx's focus handler sets this to -1 in its empty address or port case, and
     * updateConStatus paints -1 as the plain default row.
     */
    public static int serverConStatus = -1;

    /**
     * Time of the last send of reqValidateCmd. A value of 0 means no resend is pending.
     */
    public static long sendCmdValidateDly = 0;


    // Polls the shared state every 100 ms and refreshes the screen from it.
    public void startMainMon(){
        rptMainEnabled = true;

        runnableRptMain = new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                if (showMessage != null) {
                    showMessage.updateShowMsg();
                }

                if(isSmartTransceiverSetActVisible) {
                    // Every connectionUpdRptDly_def ms while visible, a client that is down is
                    // disconnected, the Rx/Tx display is cleared and a reconnect starts. Success
                    // restores keepalive and requests the configuration, and failure lowers
                    // cloudConnectionStatus.
                    if (System.currentTimeMillis() > connectionUpdRptDly + DeviceSearchActivity.connectionUpdRptDly_def) {

                        if (!DeviceSearchActivity.tcpUdpClientServer.isClientConnected()) {
                            reqUpdateActionBarTitle = "Reconnecting...";
                            Log.d("TEST", "Reconnecting...");

                            DeviceSearchActivity.tcpUdpClientServer.setClientKeepAliveTCP(0);
                            DeviceSearchActivity.tcpUdpClientServer.clientDisconnect();

                            reqClearRxTxTv = true;

                            DeviceSearchActivity.tcpUdpClientServer.reconnect(DeviceSearchActivity.connectionTimeOut_def, new TcpUdpClientServer.Interface.TcpUdpReconnectCallback() {
                                @Override
                                public void TcpUdpReconnectCall(boolean connStatus) {
                                    if (connStatus) {
                                        DeviceSearchActivity.tcpUdpClientServer.setClientKeepAliveTCP(DeviceSearchActivity.keepAliveTCP_def);
                                        sendDataToDevice("?reqcfg");
                                    } else {
                                        cloudConnectionStatus = false;
                                    }
                                    lastConnectionStatus = connStatus;
                                    reqUpdateActionBarTitle = DeviceData.deviceName;
                                }
                            });
                        }

                        // The timer restarts whether or not a reconnect was started, so no new
                        // reconnect begins before the delay passes again.
                        connectionUpdRptDly = System.currentTimeMillis();
                    }
                }

                if (!reqUpdateActionBarTitle.isEmpty()) {
                    updateActionBarTitle(reqUpdateActionBarTitle);
                    reqUpdateActionBarTitle = "";
                }

                // The title color follows the TCP client normally, or cloudConnectionStatus while
                // isCloudConnectionActive. A cloud change also requests the configuration, and any
                // change to down clears Rx/Tx.
                if(!isCloudConnectionActive && lastConnectionStatus != DeviceSearchActivity.tcpUdpClientServer.isClientConnected()) {
                    lastConnectionStatus = DeviceSearchActivity.tcpUdpClientServer.isClientConnected();
                    updateActionBar(lastConnectionStatus);
                    if(!lastConnectionStatus){
                        reqClearRxTxTv = true;
                    }
                }else if(isCloudConnectionActive && lastConnectionStatus != cloudConnectionStatus){
                    lastConnectionStatus = cloudConnectionStatus;
                    sendDataToDevice("?reqcfg");
                    updateActionBar(lastConnectionStatus);
                    if(!lastConnectionStatus){
                        reqClearRxTxTv = true;
                    }
                }

                // The user Rx/Tx view is repainted only when the value differs from the one last
                // painted.
                if(DeviceData.lastUserRxTxStatus != DeviceData.userRxTxStatus){
                    DeviceData.lastUserRxTxStatus = DeviceData.userRxTxStatus;
                    DeviceData.updUserRxTxStatus(DeviceData.userRxTxStatus);
                }

                // Clearing greys PlayBtn and resets both Rx/Tx states to 0.
                if(reqClearRxTxTv) {
                    reqClearRxTxTv = false;
                    PlayBtn.setBackgroundResource(R.drawable.button_grey);
                    DeviceData.updRxTxStatus(0);
                    DeviceData.userRxTxStatus = 0;
                }

                if(DeviceData.reqUpdateRxTxSts) {
                    DeviceData.reqUpdateRxTxSts = false;
                    DeviceData.updRxTxStatus(DeviceData.RxTxStatus);
                }

                // Resends the pending command after each 2000 ms gap. A command sent at t=0 is
                // resent after t=2000, 4000 and 6000, and the third resend brings rptSendCmdLimit
                // to 3, which clears the command, timer and count. Each resend goes through
                // sendDataToDevice, which records the command and time again.
                if(sendCmdValidateDly != 0 && !reqValidateCmd.isEmpty() && System.currentTimeMillis() > sendCmdValidateDly + sendCmdValidateDly_def){
                    sendDataToDevice(reqValidateCmd);
                    sendCmdValidateDly = System.currentTimeMillis();
                    Log.d("TEST","Resend Command [" + rptSendCmdLimit + "] --> " + reqValidateCmd);

                    rptSendCmdLimit++;
                    if(rptSendCmdLimit >= rptSendCmdLimit_def){
                        reqValidateCmd = "";
                        sendCmdValidateDly = 0;
                        rptSendCmdLimit = 0;
                        Log.d("TEST","Repeat sendClient command stoped!");
                    }
                }

                // A new configuration from the device is pushed into the views by
                // DeviceData.updateDisplay, and the title is rebuilt from the new name.
                if (DeviceData.reqUpdateSetting) {
                    DeviceData.reqUpdateSetting = false;
                    DeviceData.updateDisplay();
                    updateActionBarTitle(DeviceData.deviceName);
                }

                if(reqDisplayDdnsLog){
                    reqDisplayDdnsLog = false;
                    ddnsListDialog.ListDialog("LIST OF DDNS EVENT LOG", DeviceData.ddnsLog, -1, null);
                }

                // A song change updates the label. If the list dialog is open, the list is fetched
                // again so its highlight follows the current song.
                if (reqUpdCurrentSong) {
                    reqUpdCurrentSong = false;

                    SongNameTv.setText(DeviceData.currentSong);

                    if(songListDialog.isListDialogShown()){
                        getSongListData(new Interface.GetSongListCallback() {
                            @Override
                            public void GetSongListCall(List<String> listAllSong) {
                                Interface.getSongListCback = null;
                                SettingData.listAllSong = listAllSong;
                                if(SettingData.listAllSong != null && !SettingData.listAllSong.isEmpty()) {
                                    int songPos = -1;
                                    if (DeviceData.mpPlay || DeviceData.mpPause) {
                                        songPos = SettingData.currentSongPos;
                                    }
                                    songListDialog.updateListDialog(songPos, DeviceData.mpPlay || DeviceData.mpPause);
                                }
                            }
                        });
                    }
                }

                // Opens the list with the current song marked. Picking an item shows its name at
                // once and sends its index to the device.
                if (reqDisplaySongList) {
                    reqDisplaySongList = false;

                    int currentSongPos = SettingData.currentSongPos;
                    songListDialog.ListDialog("LIST OF AVAILABLE SONGS", SettingData.listAllSong, currentSongPos, DeviceData.mpPlay || DeviceData.mpPause, new Interface.ListDialogCallback() {
                        @Override
                        public void ListDialogCall(String item, int position) {
                            SongNameTv.setText(item);
                            sendDataToDevice("!songpos=" + String.valueOf(position));
                        }
                    });
                }

                // Copies device volumes into the bars. VcVolSb and PhoneVolSb are not touched
                // here, and the extension bars only for matching models.
                if (reqUpdateVol) {
                    reqUpdateVol = false;

                    RxVolSb.setProgress(DeviceData.rxVol);

                    if (DeviceData.deviceModel.contains(DeviceData.EXTSPK_SERIES)) {
                        ExMstVolSb.setProgress(DeviceData.exMstVol);
                        Ex1VolSb.setProgress(DeviceData.ex1Vol);
                        Ex2VolSb.setProgress(DeviceData.ex2Vol);

                        ExMp1VolSb.setProgress(DeviceData.exMp1Vol);
                        ExMp2VolSb.setProgress(DeviceData.exMp2Vol);
                        ExMicVolSb.setProgress(DeviceData.exMicVol);
                    }

                    MpVolSb.setProgress(DeviceData.mpVol);
                }

                // Each switch request sets the view from DeviceData. setChecked runs the listener
                // only when the state changes, and that listener then sends the value back to the
                // device.
                if (reqChLockOnOff) {
                    reqChLockOnOff = false;
                    ChLockSw.setChecked(DeviceData.chLockEnabled);
                }

                if (reqMonToggleModeOnOff) {
                    reqMonToggleModeOnOff = false;
                    MonToggleModeSw.setChecked(DeviceData.monitoringToggleMode);
                }

                // Ten seconds after a per-contact speaker request: code 2 (processing) requests
                // the status and flips it from the last painted one, and code 4 (sending) restores
                // the last painted status. Without any reply a failure is spoken, and the code
                // returns to 0. For example, last status 1 with code 2 gives status 0.
                if(usrExtSpeakerTmOut != 0 && System.currentTimeMillis() > usrExtSpeakerTmOut + extSpeakerTmOut_def){
                    usrExtSpeakerTmOut = 0;

                    if (DeviceData.usrExtSpeakerPrc == 2) {
                        sendDataToDevice("?reqUsrSpSts");
                        if(DeviceData.lastUsrExtSpeakerSts == 1){
                            DeviceData.usrExtSpeakerSts = 0;
                        }else{
                            DeviceData.usrExtSpeakerSts = 1;
                        }
                    }else{
                        if(DeviceData.usrExtSpeakerPrc == 4){
                            DeviceData.usrExtSpeakerSts = DeviceData.lastUsrExtSpeakerSts;
                        }
                        if(!DeviceData.remoteDeviceRespond) {
                            Speak("Perintah gagal... perangkat tidak merespon!", false, null);
                        }
                    }
                    DeviceData.usrExtSpeakerPrc = 0;
                }

                // Repaints the per-contact switch whenever the code or status changes. A status of
                // -1 resets both to 0 first.
                if(DeviceData.usrExtSpeakerPrc != DeviceData.lastUsrExtSpeakerPrc || DeviceData.usrExtSpeakerSts != DeviceData.lastUsrExtSpeakerSts){
                    if(DeviceData.usrExtSpeakerSts == -1){
                        DeviceData.usrExtSpeakerSts = 0;
                        DeviceData.usrExtSpeakerPrc = 0;
                    }
                    updateUserExtSpeakerSw();
                    DeviceData.lastUsrExtSpeakerPrc = DeviceData.usrExtSpeakerPrc;
                    DeviceData.lastUsrExtSpeakerSts = DeviceData.usrExtSpeakerSts;
                }

                // Ten seconds after a shared speaker request: status 2 asks for the real status
                // and flips it from the last painted value. Any other status sets the last value
                // to 4, which differs from every status the block below paints, so that block
                // repaints over SENDING, and a failure is spoken.
                if(extSpeakerTmOut != 0 && System.currentTimeMillis() > extSpeakerTmOut + extSpeakerTmOut_def){
                    extSpeakerTmOut = 0;

                    if (DeviceData.extSpeakerSts == 2) {
                        sendDataToDevice("?reqSpSts");
                        if(DeviceData.lastExtSpeakerSts == 1){
                            DeviceData.extSpeakerSts = 0;
                        }else{
                            DeviceData.extSpeakerSts = 1;
                        }
                    }else{
                        DeviceData.lastExtSpeakerSts = 4;
                        Speak("Perintah gagal... perangkat tidak merespon!", false, null);
                    }
                }

                // Status 2 shows PROCESSING without recording it, so the repaint repeats each tick
                // until another status arrives. Other statuses are recorded and shown as external
                // for 1 and internal otherwise.
                if (DeviceData.extSpeakerSts != DeviceData.lastExtSpeakerSts) {
                    if (DeviceData.extSpeakerSts != 2) {
                        DeviceData.lastExtSpeakerSts = DeviceData.extSpeakerSts;

                        if (DeviceData.extSpeakerSts == 1) {
                            ExtSpkSwBt.setBackground(SmartTransceiverSetAct.getResources().getDrawable(R.drawable.button_red));
                            ExtSpkSwBt.setText("EXT SPEAKER");
                        }else {
                            ExtSpkSwBt.setBackground(SmartTransceiverSetAct.getResources().getDrawable(R.drawable.button_green));
                            ExtSpkSwBt.setText("INT SPEAKER");
                        }
                    }else{
                        ExtSpkSwBt.setBackground(SmartTransceiverSetAct.getResources().getDrawable(R.drawable.button_orange));
                        ExtSpkSwBt.setText("PROCESSING");
                    }
                }

                // Red while monitoring and green when stopped, painted only when the state
                // changes.
                if (DeviceData.monitoringSts != DeviceData.lastMonitoringSts) {

                    DeviceData.lastMonitoringSts = DeviceData.monitoringSts;

                    if (DeviceData.monitoringSts) {
                        MonitoringBt.setBackground(SmartTransceiverSetAct.getResources().getDrawable(R.drawable.button_red));
                        Log.d("TEST","Monitoring start!");
                    }else{
                        MonitoringBt.setBackground(SmartTransceiverSetAct.getResources().getDrawable(R.drawable.button_green));
                        Log.d("TEST","Monitoring stop!");
                    }
                }

                // The client list refreshes only while the settings form is visible and the text
                // differs from what was last shown.
                if (SettingForm.getVisibility() == View.VISIBLE) {
                    if (DeviceData.connectedClient != null) {
                        if (!DeviceData.lastConnectedClient.equals(DeviceData.connectedClient)) {
                            updateClientConectedDisplay();
                            DeviceData.lastConnectedClient = DeviceData.connectedClient;
                        }
                    }
                }

                if (reqMiscBeepOnOff) {
                    reqMiscBeepOnOff = false;
                    MiscCallSw.setChecked(DeviceData.miscBeepEnabled);
                }

                if (reqMsgDeliveryBeepOnOff) {
                    reqMsgDeliveryBeepOnOff = false;
                    MsgDeliverySw.setChecked(DeviceData.msgDeliveryBeepEnabled);
                }

                if (reqVoiceOnOff) {
                    reqVoiceOnOff = false;
                    VoiceSw.setChecked(DeviceData.voiceEnabled);
                }

                if (reqUsbAutoOnOff) {
                    reqUsbAutoOnOff = false;
                    UsbAutoPlaySw.setChecked(DeviceData.usbAutoPlay);
                }

                if (reqUsbAutoUpdOnOff) {
                    reqUsbAutoUpdOnOff = false;
                    UsbAutoUpdateSw.setChecked(DeviceData.usbAutoUpdate);
                }

                // The contact spinners are rebuilt on request. The contact spinner is enabled only
                // outside work mode.
                if(DeviceData.reqUpdateZwContactSp) {
                    DeviceData.reqUpdateZwContactSp = false;
                    setZelloWorkContactSp();
                }

                if(DeviceData.reqUpdateZwContactPos) {
                    DeviceData.reqUpdateZwContactPos = false;

                    // A stored position past the end is ignored rather than passed to
                    // setSelection.
                    if(DeviceData.zelloWorkContactSelPos < zelloWorkContactSp.getCount()){
                        zelloWorkContactSp.setSelection(DeviceData.zelloWorkContactSelPos);
                    }
                }

                if(DeviceData.reqUpdateZlContactSp) {
                    DeviceData.reqUpdateZlContactSp = false;
                    setZelloContactSp(!DeviceData.zelloWorkMode);
                }

                if(DeviceData.reqUpdateZlContactPos) {
                    DeviceData.reqUpdateZlContactPos = false;

                    if(DeviceData.zelloContactSelPos < zelloContactSp.getCount()){
                        zelloContactSp.setSelection(DeviceData.zelloContactSelPos);
                        updateUserExtSpkSwEnabled();
                    }
                }

                // For example, 2:true marks contact 2 active and rebuilds the spinner.
                // Boolean.parseBoolean treats anything other than true, in any letter case, as
                // false.
                if(!reqUpdateZlChannelSw.isEmpty()){
                    String[] pars = reqUpdateZlChannelSw.split(":");
                    final int modifId = SmartTransceiverUtils.getInt(pars[0]);
                    final boolean modifyActive = Boolean.parseBoolean(pars[1]);

                    DeviceData.zelloContactListVOs.get(modifId).setActived(modifyActive);

                    setZelloContactSp(!DeviceData.zelloWorkMode);
                    reqUpdateZlChannelSw = "";
                }

                if(!reqUpdateZlChannelBgSw.isEmpty()){
                    String[] pars = reqUpdateZlChannelBgSw.split(":");
                    final int modifId = SmartTransceiverUtils.getInt(pars[0]);
                    final boolean modifyActive = Boolean.parseBoolean(pars[1]);

                    DeviceData.zelloContactListVOs.get(modifId).setOnBackground(modifyActive);

                    setZelloContactSp(!DeviceData.zelloWorkMode);
                    reqUpdateZlChannelBgSw = "";
                }


                if (reqDisplayWifiList != null) {
                    DeviceSearchActivity.wifiConManager.ScanWifiDialog(reqDisplayWifiList);
                    reqDisplayWifiList = null;
                }

                // Shows the message with Toast.LENGTH_SHORT as its duration, then clears the
                // request.
                if (reqShowMsg != null) {
                    if (!reqShowMsg.isEmpty()) {
                        showMessage.ShowMsg(true, reqShowMsg, Toast.LENGTH_SHORT, false);
                        reqShowMsg = "";
                    }
                }

                // A password from the device is applied only when the user has no unsaved edit and
                // the settings form is showing; otherwise it is dropped. After setting it, a saved
                // caret is restored, or else the field gets focus, a caret at the end and the
                // keyboard.
                if (reqUpdateSsidPsw != null) {
                    if (!reqUpdateSsidPsw.isEmpty()) {
                        if (SsidPswEx != null && ! ssidPswChange && SettingForm.isShown()) {
                            // An interaction just before this update discards the saved caret, so
                            // the new text gets its caret at the end.
                            if (userIsInteracting) {
                                lastCursorSave = false;
                            }

                            userIsInteracting = false;
                            SsidPswEx.setText(reqUpdateSsidPsw);

                            if(lastCursorSave) {
                                restoreEditTextCursor();
                            }else{
                                SsidPswEx.setSelection(SsidPswEx.getText().length());
                                SsidPswEx.requestFocus();
                                keyboard.show();
                            }
                        }
                        reqUpdateSsidPsw = "";
                    }
                }

                if (reqClearSsidPsw) {
                    reqClearSsidPsw = false;
                    if (SsidPswEx != null && ! ssidPswChange) {
                        SsidPswEx.setText("");
                    }
                }

                // For example, Home:abc fills both fields, while Home alone fills only the SSID.
                if (reqUpdateWifi != null) {
                    if (!reqUpdateWifi.isEmpty()) {
                        String[] pars = reqUpdateWifi.split(":");

                        if (SsidEx != null && SsidPswEx != null) {
                            if (pars[0] != null) SsidEx.setText(pars[0]);
                            if (pars.length > 1 && pars[1] != null) SsidPswEx.setText(pars[1]);

                            if(lastCursorSave) {
                                restoreEditTextCursor();
                            }
                        }
                        reqUpdateWifi = "";
                    }
                }

                if(reqUpdatePlayBtn) {
                    reqUpdatePlayBtn = false;
                    updatePlayBtn();
                }

                // The account and work-state buttons are repainted when the value differs from the
                // one their update methods last recorded.
                if(DeviceData.lastZelloAccountState != DeviceData.zelloAccountState){
                    updateZelloButtonSw(DeviceData.zelloAccountState);
                }

                if(DeviceData.lastZelloWorkState != DeviceData.zelloWorkState){
                    updateZwStateButton(DeviceData.zelloWorkState);
                }

                if(reqDisplayAboutDevice != null){
                    if(!reqDisplayAboutDevice.isEmpty()) {
                        About.dispAbout(SmartTransceiverSetAct, reqDisplayAboutDevice);
                        reqDisplayAboutDevice = "";
                    }
                }

                // Server status is repainted only on change, and updateConStatus also records the
                // painted value.
                if(lastServerConStatus != serverConStatus){
                    lastServerConStatus = serverConStatus;
                    updateConStatus(serverConStatus);
                }

                // Reposts only while enabled, 100 ms after this tick finishes.
                if(rptMainEnabled) {
                    handlerRptMain.postDelayed(runnableRptMain, 100);
                }
            }
        };

        // The first tick runs 100 ms after starting.
        handlerRptMain.postDelayed(runnableRptMain, 100);
        Log.d("TEST","Main Timer Started!");
    }

    // 작업 연락처 스피너 데이터 업데이트
    public static void setZelloWorkContactSp(){

        // Returns without doing anything before onCreate has bound the spinner.
        if(zelloWorkContactSp == null)
            return;

        // The contact names are copied into an array for the ArrayAdapter. setItemOnSpinner keeps
        // a current selection above 0 over the stored one.
        setItemOnSpinner(zelloWorkContactSp, DeviceData.zelloWork_contactsName.toArray(new String[DeviceData.zelloWork_contactsName.size()]),
                DeviceData.zelloWorkContactSelPos, true, "blue");

        // A stored position past the end of the new list is left unapplied.
        if(DeviceData.zelloWorkContactSelPos >= zelloWorkContactSp.getCount()){
            return;
        }

        zelloWorkContactSp.setSelection(DeviceData.zelloWorkContactSelPos); // 저장된 선택 위치를 스피너에 설정한다.
    }


    /**
     * Rebuilds the contact spinner from DeviceData.zelloContactListVOs with a check callback that
     * does nothing, then recomputes whether the per-contact speaker switch is enabled.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static void setZelloContactSp(boolean enabled){

        if(zelloContactSp == null)
            return;

        setSpinnerData(DeviceData.zelloContactListVOs, zelloContactSp, DeviceData.zelloContactSelPos,
                enabled, new MyAdapter.Interface.MyAdapterCheckedCallback() {
                    @Override
                    public void MyAdapterCheckedCall(int position, final boolean isChecked) {
                    }
                });

        updateUserExtSpkSwEnabled();
    }


    /**
     * The shared client list read by the lookup methods below. CopyOnWriteArrayList iterates over
     * a snapshot, so concurrent updates do not disturb a running lookup.
     */
    public static List<CloudClientIdData> listCloudClientIdData = new CopyOnWriteArrayList<>();

    /**
     * The first entry with the given id decides. An empty list or no match gives false.
     */
    public static boolean isHaveExtSpkFunc(String clientId) {

        if (listCloudClientIdData == null || listCloudClientIdData.isEmpty())
            return false;

        try {
            for (CloudClientIdData user : listCloudClientIdData) {

                if(user.getId().equals(clientId)){
                    if(user.isHaveExtSpkFunc())
                        return true;

                    return false;
                }
            }
        }catch (ConcurrentModificationException e){
            return false;
        }

        return false;
    }


    /**
     *
     * @param clientId 확인하고자 하는 원격 유저의 아이디
     * @return 목록에 없는 아이디면 -1, 외장 스피커 사용 가능이면 1, 사용 불가면 0
     */
    public static int isHaveExtSpkFuncInteger(String clientId) {

        // A null or empty list returns -1, like an unknown id. Only the first entry with a
        // matching id is consulted.
        if (listCloudClientIdData == null || listCloudClientIdData.isEmpty())
            return -1;

        try {
            for (CloudClientIdData user : listCloudClientIdData) {

                if(user.getId().equals(clientId)){
                    if(user.isHaveExtSpkFunc())
                        return 1;

                    return 0;
                }
            }

        }catch (ConcurrentModificationException e){
            return -1;
        }

        return -1;
    }


    /**
     * Returns the first matching entry's status. An empty list or no match gives 0, the same as a
     * stored 0.
     */
    public static int getExtSpkStatus(String clientId) {

        if (listCloudClientIdData == null || listCloudClientIdData.isEmpty())
            return 0;

        try {
            for (CloudClientIdData user : listCloudClientIdData) {
                if(user.getId().equals(clientId)){
                    return user.getExtSpkStatus();
                }
            }
        }catch (ConcurrentModificationException e){
            return 0;
        }

        return 0;
    }

    /**
     * True when any entry has this id; being present in the list is the whole test.
     */
    public static boolean isClientConnectedToCloud(String id) {

        if (listCloudClientIdData == null || listCloudClientIdData.isEmpty())
            return false;

        try {
            for (CloudClientIdData user : listCloudClientIdData) {
                if(user.getId().equals(id)){
                    return true;
                }
            }
        }catch (ConcurrentModificationException e){
            return false;
        }

        return false;
    }
}
