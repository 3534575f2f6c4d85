package com.seldelor.smarttransceiversetting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SmartTransceiverSetActivity extends AppCompatActivity {
    static Activity SmartTransceiverSetAct;
    static Context SmartTransceiverSetCtx;
    public static Toast mToast;

    public static AudioManager mAudioManager;
    public static TelephonyManager telephonyManager;

    public static EditText SsidEx;
    public static EditText SsidPswEx;
    public static TextView ClientConnectTv;
    public static TextView ClnConnectTitleTxt;
    public static LinearLayout MonClientView;

    public static MyTextView VcTestTv;
    public static EditText RouterAddrEx;
    public static EditText MonitoringChEx;
    public static EditText MonitoringTmoutEx;
    public static SeekBar RxVolSb;
    public static SeekBar VcVolSb;
    public static SeekBar PhoneVolSb;
    public static SeekBar ExMstVolSb;
    public static SeekBar Ex1VolSb;
    public static SeekBar Ex2VolSb;
    public static SeekBar ExMicVolSb;
    public static SeekBar ExMp1VolSb;
    public static SeekBar ExMp2VolSb;
    public static TextView DevTempTv;
    public static TextView DevTimeTv;
    public static TextView DevUpTimeTv;
    public static MyTextView DevPblIpMtv;
    public static MyTextView DevLclIpMtv;
    public static MyTextView DevMacMtv;
    public static EditText DevPortEx;
    public static Button SettingsBtn;

    public static EditText RxVolMaxEx;
    public static EditText RxVolMinEx;
    public static EditText MpVolMaxEx;
    public static EditText MpVolMinEx;

    public static Switch ChLockSw;
    public static Switch MonToggleModeSw;
    public static Switch MiscCallSw;
    public static Switch MsgDeliverySw;
    public static Switch VoiceSw;
    public static Switch UsbAutoPlaySw;
    public static Switch UsbAutoUpdateSw;

    public static EditText ZlNetEx;
    public static EditText ZlUserEx;
    public static EditText ZlPswEx;
    public static Spinner zelloContactSp;
    public static EditText ZwNetEx;
    public static EditText ZwUserEx;
    public static EditText ZwPswEx;
    public static Spinner zelloWorkContactSp;
    public static EditText UserNameEx;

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
    public static MyTextView ZelloAccSwBt;
    public static MyTextView ZelloWorkContactTv;
    public static MyTextView UserExtSpkSwBt;

    public static Button MonitoringBt;
    public static Button AddZelloContactBtn;
    public static Button ExtSpkSwBt;

    public static SeekBar MpVolSb;
    public static LinearLayout SettingForm;
    public static LinearLayout MusicAndLoginForm;
    public static LinearLayout Zello_form;
    public static LinearLayout Layout_Mode0;
    public static LinearLayout Layout_Mode1;
    public static LinearLayout Layout_Mode2;
    public static LinearLayout Ex1VolLt;
    public static LinearLayout Ex2VolLt;
    public static LinearLayout ExMicVolLt;
    public static LinearLayout ExMp1VolLt;
    public static LinearLayout ExMp2VolLt;
    public static LinearLayout ExMstVolLt;
    public static LinearLayout ExSpkFcnLt;
    public static LinearLayout DdnsPvdLt;

    public static LinearLayout ServerAddrLt;
    public static LinearLayout AltServerAddrLt;
    public static CheckBox ServerCb;
    public static CheckBox AltServerCb;
    public static EditText ServerAddrEx;
    public static MyTextView ServerAddrTv;
    public static EditText ServerPortEx;
    public static EditText AltServerAddrEx;
    public static MyTextView AltServerAddrTv;
    public static EditText AltServerPortEx;

    public static CheckBox MaintenanceCb;
    public static EditText MaintenanceEx;

    public static Spinner DdnsProviderSp;
    public static EditText DdnsHostEx;
    public static EditText DdnsUserEx;
    public static EditText DdnsPswEx;
    public static List<String> listOfProvider;

    public static LinearLayout FooterForm;
    public static LinearLayout Layout_WebView;
    public static ScrollView mScrollView;

    private EditText UserPswEx;
    private View mLoginFormView;
    private View mProgressView;
    public static MyTextView SongNameTv;
    public static MyTextView ZelloRxTv;
    public static MyTextView ZelloTxTv;
    public static MyTextView UserZelloRxTv;
    public static MyTextView UserZelloTxTv;

    public static InputMethodManager inputManager;

    public static MenuItem exitMenu;
    public static MenuItem registerDeviceMenu;
    public static MenuItem unregisterDeviceMenu;
    public static MenuItem sendCmdMenu;

    public static Runnable runnableScanWifiTm;
    /**
     * A Handler built with no Looper binds to the Looper of the thread that first initialises this
     * class. That thread must have a Looper or the constructor throws.
     */
    public static Handler handlerScanWifiTm = new Handler();

    public static WifiManager wifiManager;
    public static WifiManager wifiManagerForScan;
    public static WifiScanReceiver receiverWifi;

    private WebView myWebView;

    /**
     * Timeouts and delays in this class are in milliseconds. The matching long fields start at the
     * current time when the class loads.
     */
    public static final int wifiWaitTmout_def = 60000;
    public static long wifiWaitTmout = System.currentTimeMillis();
    public static final int apWaitTmout_def = 30000;
    public static long apWaitTmout = System.currentTimeMillis();
    public final static int ScanWifiTmOut_def = 20000;
    public static int TcpPort = 54555;
    public static int UdpPort = 54777;

     public static ShowMessage showMessage;
     public static DosManager dosManager;

     public static List<ScanResult> wifiList;
     /**
      * Copy-on-write lists let one thread iterate while another adds entries without a
      * ConcurrentModificationException.
      */
     public static List<String> mCmdList_Item = new CopyOnWriteArrayList<>();
     public static ListDialog songListDialog;
     public static ListDialog ddnsListDialog;
      private static MyKeyBoard keyboard;

      public static TextToSpeak Spk;

    public static boolean restartUdp = true;
    public static boolean  WfiScanStart= false;
    public static boolean  newWifiConnection= false;
    public static WifiInfo wifiInfo;

    public static final String devPublicInetAddr_def = "device-ddns.example";
    public static String devPublicInetAddr = devPublicInetAddr_def;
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
    public static boolean mMaster = false;
    public static boolean reqUpdCurrentSong = false;

    public final static int sendCmdValidateDly_def = 2000;
    public final static int wifiClnConRpt_def = 2000;
    public static long wifiClnConRpt = System.currentTimeMillis();

    public static final String[] ddnsProviderName = {

            "Disable",
            "NoIp",
            "DynDns",
            "ComExe"
    };

    public static final CopyOnWriteArrayList<StateDdns> listStateDdns = new CopyOnWriteArrayList<>();

    public static boolean reqUpdateVol = false;
    public static String reqUpdateActionBarTitle = "";
    public static String soundCommandData = null;

    public static boolean userIsInteracting = false;
    public static boolean userSelecting= false;

    public static boolean isSmartTransceiverSetActVisible = false;
    public static boolean kbShow= false;

    public static boolean reqDisplaySongList = false;
    public static boolean reqDisplayDdnsLog = false;
    public static List<ScanResult> reqDisplayWifiList = null;

    public static String reqShowMsg = "";
    public static String reqUpdateWifi = "";
    public static String reqUpdateSsidPsw = "";
    public static String reqUpdateZlChannelSw = "";
    public static String reqUpdateZlChannelBgSw = "";
    public static String reqDisplayAboutDevice = "";

    public static boolean reqClearSsidPsw = false;
    public static boolean reqClearRxTxTv = false;
    public static boolean reqUpdatePlayBtn = false;

    public static long connectionUpdRptDly=0;
    public static boolean lastConnectionStatus =false;

    public static String actionBarTitle = "";
    public static boolean ssidPswChange = false;
    public static boolean ssidPswFocused = false;

    public static int lastServerConStatus = -1;
    public static int serverConStatus = -1;
    public static boolean altServerUsed = false;
    public static boolean cloudConnectionStatus = false;
    public static boolean isCloudConnectionActive=false;
    public static boolean isWebViewActive = false;

    public static boolean reqChLockOnOff = false;
    public static boolean reqMonToggleModeOnOff = false;
    public static boolean reqMiscBeepOnOff = false;
    public static boolean reqMsgDeliveryBeepOnOff = false;
    public static boolean reqVoiceOnOff = false;
    public static boolean reqUsbAutoOnOff = false;
    public static boolean reqUsbAutoUpdOnOff = false;

    public static boolean reqStopMonitoring = false;

    public static long sendCmdValidateDly = 0;
    public static String reqValidateCmd="";

    /**
     * Holds the limit on how many times a command is resent, 3 here. rptSendCmdLimit below starts
     * at 0.
     */
    public final static int rptSendCmdLimit_def = 3;
    public static int rptSendCmdLimit = 0;

    public static String maintenanceTime = "";
    public static boolean maintenanceSts = false;

    /**
     * 10000 ms is 10 seconds for the external speaker timeout. extSpeakerTmOut and
     * usrExtSpeakerTmOut start at 0.
     */
    public static long extSpeakerTmOut_def = 10000;
    public static long extSpeakerTmOut = 0;
    public static long usrExtSpeakerTmOut = 0;

    public static String lastSpeak = "";
    public static long lastSpeakValidRptDly = 0;
    /**
     * 10000 ms is the window in which Speak will not repeat identical text.
     */
    public static int lastSpeakValidRptDly_def = 10000;

    public static boolean isAppStarted=false;
    public static boolean isLocalConnection=false;

    /**
     * Starts with all four constructor arguments null until real settings are loaded.
     */
    public static SettingData dataSetting = new SettingData(null, null, null, null);
    public static List<CloudClientIdData> listCloudClientIdData = new CopyOnWriteArrayList<>();

    public static EditText lastEditText= null;
    public static int lastEditTextSel=0;
    public static boolean lastCursorSave =false;

    static AudioManager.OnAudioFocusChangeListener afChangeListener;

    private Handler handlerRptMain = new Handler();
    private Runnable runnableRptMain;
    private boolean rptMainEnabled =false;

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        userIsInteracting = true;
    }

    @SuppressLint("NewApi")
    public void updateSetting() {

        // Cleared before the widgets are filled from DeviceData. onUserInteraction sets it again
        // on the next touch or key press.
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

        // Only models whose name contains "STC-12" show the extra volume controls with device
        // values. Other models get every extra slider set to 0 and the section hidden.
        if (DeviceData.deviceModel.contains("STC-12")) {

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

        // The login password field is filled only when the setting password matches the device
        // password. Otherwise it keeps whatever it already holds.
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

        MaintenanceEx.setText(maintenanceTime);
        MaintenanceCb.setChecked(maintenanceSts);

        // The DDNS widgets may be absent, so they are null-checked. The fields above are used
        // without checks and must already be bound before this runs.
        if(DdnsProviderSp!=null)
            DdnsProviderSp.setSelection(DeviceData.ddnsProvider);

        if(DdnsHostEx!=null)
            DdnsHostEx.setText(DeviceData.ddnsHost);

        if(DdnsUserEx!=null)
            DdnsUserEx.setText(DeviceData.ddnsUser);

        if(DdnsPswEx!=null)
            DdnsPswEx.setText(DeviceData.ddnsPsw);

        // Without "STC-12" the speaker switch is locked to the internal speaker label. With it the
        // button is only enabled and its text is left unchanged.
        if(! DeviceData.deviceModel.contains("STC-12"))
        {
            ExtSpkSwBt.setEnabled(false);
            ExtSpkSwBt.setText("INT SPEAKER");
        } else
            ExtSpkSwBt.setEnabled(true);

        updateDdnsEnabled(DeviceData.ddnsProvider);
        updateDdnsStatus(DeviceData.lastDdnsStatus);
        updateZelloButtonSw(DeviceData.zelloAccountState);
        updateZwStateButton(DeviceData.zelloWorkState);
        updatePlayBtn();

        // The setText calls above move the cursor, so a saved cursor position is restored only
        // after every field has been filled.
        if(lastCursorSave)
            restoreEditTextCursor();

    }

    /**
     * The whole configuration goes out as one JSON command prefixed with "!cfg=".
     */
    public static void sendSetting() {
        sendDataToDevice("!cfg=" + DeviceData.toJSonString());
    }

    // The same text is not spoken again until lastSpeakValidRptDly_def has passed.
    private void Speak(String txtSpeak, boolean add, final Interface.SpeakCallback speakCback) {
        if (Spk != null) {

            // Different text is spoken at once. The same text is spoken again only once
            // lastSpeakValidRptDly_def has passed since it was last spoken. For example,
            // "Connected" spoken at t=0 is skipped at t=5000 and spoken again at t=10001. If Spk
            // is null nothing is spoken and lastSpeak keeps its old value.
            if(!lastSpeak.equals(txtSpeak) || (System.currentTimeMillis() > (lastSpeakValidRptDly + lastSpeakValidRptDly_def))) {

                Spk.Speak(txtSpeak, add, speakCback);
                lastSpeak = txtSpeak;
                lastSpeakValidRptDly = System.currentTimeMillis();
            }
        }
    }

    // Sends a command to the device over TCP, reconnecting first and falling back to a new connection if needed.
    public static void sendDataToDevice(String cmd) {

        // The pending command and its timestamp are recorded before the address check, so they are
        // set even when nothing is sent. The stored text is the command without the "%D" device-id
        // prefix.
        reqValidateCmd = cmd;
        sendCmdValidateDly = System.currentTimeMillis();

        // If DeviceData.deviceIp does not convert to an address, the command is silently dropped.
        deviceIpInet = SmartTransceiverUtils.toInetAddress(DeviceData.deviceIp);
        if(deviceIpInet!=null) {

            // The device id goes in front of the command only when it is known. For example,
            // deviceId "42" and "?reqsonglist" give "%D42?reqsonglist".
            if(DeviceData.deviceId!=null)
                cmd = "%D" + DeviceData.deviceId + cmd;

            if (!DeviceSearchActivity.tcpUdpClientServer.isClientConnected()) {

                // cmd was reassigned above, so the callbacks need this effectively final copy.
                final String finalMsg = cmd;
                // The existing client is tried first with a 10000 ms timeout. Only if that fails
                // is a new connection opened to the device port.
                DeviceSearchActivity.tcpUdpClientServer.reconnect(10000, new TcpUdpClientServer.Interface.TcpUdpReconnectCallback() {

                    @Override
                    public void TcpUdpReconnectCall(boolean isConnected) {

                        if (isConnected)
                            DeviceSearchActivity.tcpUdpClientServer.sendClientToTcp(finalMsg);
                        else {

                            // deviceIpInet is read from the static field when this fallback runs,
                            // not when sendDataToDevice was called. The port string is converted
                            // by SmartTransceiverUtils.getInt.
                            DeviceSearchActivity.tcpUdpClientServer.connect(10000, deviceIpInet, SmartTransceiverUtils.getInt(DeviceData.devicePort), new TcpUdpClientServer.Interface.TcpUdpConnectCallback() {

                                @Override
                                public void TcpUdpConnectCall(boolean isConnected) {

                                    // If this connection also fails, the message is dropped here
                                    // and nothing retries it.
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
     * Returns null when the name cannot be resolved. A host name rather than a literal address
     * makes InetAddress.getByName do a DNS lookup, which blocks the calling thread.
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

    public static void getSongListData(final Interface.GetSongListCallback getSongListCback) {

        // The callback is stored in a single shared slot before the request goes out, so a fast
        // reply can still find it. A second call before the reply replaces the first callback.
        Interface.getSongListCback = getSongListCback;
        sendDataToDevice("?reqsonglist");
      }

}
