package com.seldelor.smarttransceiversetting;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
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

/**
 * Activity for one device's settings. Every view, the managers and the activity itself are kept in
 * static fields, so each onCreate overwrites the previous instance's references. Until the first
 * onCreate they are null.
 */
public class SmartTransceiverSetActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate from the application context and the activity. Null before that.
     */
    public static InputMethodManager inputManager;
    public static TelephonyManager telephonyManager;

    public static Spinner zelloWorkContactSp;
    public static Spinner zelloContactSp;
    public static Spinner DdnsProviderSp;

    public static Button SettingsBtn,SaveBtn,CancelBtn;
    public static EditText ZlNetEx,ZlUserEx,ZlPswEx,ZwNetEx,ZwUserEx,ZwPswEx,MaintenanceEx;
    public static CheckBox ServerCb, AltServerCb, MaintenanceCb;
    public static EditText UserNameEx;
    private EditText UserPswEx;
    public static EditText DevNameEx,DevUserNameEx,DevPasswordEx,DevSetPswEx,DevPortEx ;
    public static EditText MonitoringChEx,MonitoringTmoutEx;
    public static EditText RxVolMaxEx,RxVolMinEx,MpVolMaxEx,MpVolMinEx;
    public static EditText ServerPortEx,ServerAddrEx,AltServerPortEx,AltServerAddrEx,SsidEx,SsidPswEx,RouterAddrEx;
    public static EditText DdnsHostEx,DdnsUserEx,DdnsPswEx;
    public static SeekBar RxVolSb, MpVolSb, PhoneVolSb;
    public static SeekBar ExMstVolSb, ExMp1VolSb, ExMp2VolSb, Ex1VolSb, Ex2VolSb, ExMicVolSb;
    public static SeekBar VcVolSb;
    public static MyTextView ZelloWorkContactTv, SongNameTv,ServerAddrTv,AltServerAddrTv,DevPblIpMtv,DevLclIpMtv,DevMacMtv, VcTestTv;
    public static MyTextView ZelloRxTv,ZelloTxTv,UserZelloRxTv,UserZelloTxTv,ZelloAccSwBt, UserExtSpkSwBt;
    public static Button ExtSpkSwBt, MonitoringBt;

    public static LinearLayout Layout_Mode0, Layout_Mode1, Layout_Mode2, Layout_WebView, Zello_form;
    public static LinearLayout MusicAndLoginForm, SettingForm, FooterForm;
    public static Button ConnectBtn, ScanBtn;
    public static Button StopBtn,PlayBtn,RevBtn,FwdBtn;
    public static Button CloseBtn;
    public static LinearLayout ServerAddrLt,DdnsPvdLt,AltServerAddrLt;
    public static LinearLayout ExSpkFcnLt, ExMstVolLt, ExMp1VolLt, ExMp2VolLt, Ex1VolLt, Ex2VolLt, ExMicVolLt;
    public static Button AddZelloContactBtn;
    public static Switch MonToggleModeSw, MiscCallSw,ChLockSw,MsgDeliverySw,VoiceSw;
    public static Switch UsbAutoPlaySw, UsbAutoUpdateSw;

    public static LinearLayout MonClientView;
    public static ScrollView mScrollView;

    public static TextView DevTempTv,DevTimeTv,DevUpTimeTv,ClnConnectTitleTxt,ClientConnectTv;

    public static String actionBarTitle = "";

    private WebView myWebView;
    private static MyKeyBoard keyboard;

    /**
     * Set in onCreate before any system service lookup or the keyboard is built, since those lines
     * read these fields.
     */
    static Activity SmartTransceiverSetAct;
    static Context SmartTransceiverSetCtx;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before every findViewById below. Without a content view, the lookups return
        // null.
        setContentView(R.layout.activity_main);

        // DeviceData.deviceName must not be null, since isEmpty is called on it directly. For
        // example, name "Gate" and id 12 give "  Gate - 12", and an empty name gives "  NO NAME -
        // 12". Both branches keep the same two leading spaces.
        if (DeviceData.deviceName.isEmpty())
            actionBarTitle = "  NO NAME - " + DeviceData.deviceId;
        else
            actionBarTitle = "  " + DeviceData.deviceName + " - " + DeviceData.deviceId;

        // getSupportActionBar returns null when the theme has no action bar, so the activity theme
        // must supply one or these calls throw.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(actionBarTitle);
        getSupportActionBar().setIcon(R.drawable.radio40x40);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#73bde5")));
        // These two assignments must stay ahead of the next three lines, which read them through
        // the static fields rather than through this.
        SmartTransceiverSetAct = this;
        SmartTransceiverSetCtx = getApplicationContext();
        inputManager = (InputMethodManager) SmartTransceiverSetCtx.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        telephonyManager = (TelephonyManager)   SmartTransceiverSetAct.getSystemService(Context.TELEPHONY_SERVICE);
        keyboard = new MyKeyBoard(SmartTransceiverSetAct);

        Layout_Mode0 = (LinearLayout)findViewById(R.id.Layout_Mode0);
        Layout_Mode1 = (LinearLayout)findViewById(R.id.Layout_Mode1);
        Layout_Mode2 = (LinearLayout)findViewById(R.id.Layout_Mode2);
        Layout_WebView = (LinearLayout) findViewById(R.id.Layout_WebView);



        mScrollView = (ScrollView) findViewById(R.id.MusicAndLogin_scroll);

        UserNameEx = (EditText) findViewById(R.id.UserNameEx);
        UserPswEx = (EditText) findViewById(R.id.PasswordEx);
        // Each cast requires the layout element with that id to be of the cast class (or a
        // subclass). A mismatch throws ClassCastException when the activity is created.
        ZelloRxTv = (MyTextView) findViewById(R.id.ZelloRxTv);
        ZelloTxTv = (MyTextView) findViewById(R.id.ZelloTxTv);
        UserZelloRxTv = (MyTextView) findViewById(R.id.UserZelloRxTv);
        UserZelloTxTv = (MyTextView) findViewById(R.id.UserZelloTxTv);

        ZelloAccSwBt = (MyTextView) findViewById(R.id.ZelloAccSwBt);

        UserExtSpkSwBt = (MyTextView) findViewById(R.id.UserExtSpkSwBt);

        ExtSpkSwBt = (Button) findViewById(R.id.ExtSpkSwBt);

        MonitoringBt = (Button) findViewById(R.id.MonitoringBt);

        ZelloWorkContactTv = (MyTextView) findViewById(R.id.ZelloWorkContactTv);

        SongNameTv = (MyTextView) findViewById(R.id.SongNameTv);

        ServerAddrTv = (MyTextView) findViewById(R.id.ServerAddrTv);
        AltServerAddrTv = (MyTextView) findViewById(R.id.AltServerAddrTv);
        DevPblIpMtv = (MyTextView) findViewById(R.id.DevPblIpMtv);
        DevLclIpMtv = (MyTextView) findViewById(R.id.DevLclIpMtv);
        DevMacMtv = (MyTextView) findViewById(R.id.DevMacMtv);


        MusicAndLoginForm = (LinearLayout) findViewById(R.id.MusicAndLogin_form);
        SettingForm = (LinearLayout) findViewById(R.id.SettingForm);
        FooterForm = (LinearLayout) findViewById(R.id.FooterForm);

        Zello_form = (LinearLayout) findViewById(R.id.Zello_form);

        DdnsPvdLt = (LinearLayout) findViewById(R.id.DdnsPvdLt);
        ServerAddrLt = (LinearLayout) findViewById(R.id.ServerAddrLt);
        AltServerAddrLt = (LinearLayout) findViewById(R.id.AltServerAddrLt);
        MonClientView = (LinearLayout) findViewById(R.id.MonClientView);

        ExSpkFcnLt = (LinearLayout) findViewById(R.id.ExSpkFcnLt);
        ExMstVolLt = (LinearLayout) findViewById(R.id.ExMstVolLt);
        ExMp1VolLt = (LinearLayout) findViewById(R.id.ExMp1VolLt);
        ExMp2VolLt = (LinearLayout) findViewById(R.id.ExMp2VolLt);
        Ex1VolLt = (LinearLayout) findViewById(R.id.Ex1VolLt);
        Ex2VolLt = (LinearLayout) findViewById(R.id.Ex2VolLt);
        ExMicVolLt = (LinearLayout) findViewById(R.id.ExMicVolLt);

        SettingsBtn = (Button) findViewById(R.id.settings_button);
        CloseBtn = (Button) findViewById(R.id.CloseBtn);
        CancelBtn = (Button) findViewById(R.id.CancelBtn);
        SaveBtn = (Button) findViewById(R.id.SaveBtn);
        ScanBtn = (Button) findViewById(R.id.ScanBtn);
        ConnectBtn = (Button) findViewById(R.id.ConnectBtn);
        StopBtn = (Button) findViewById(R.id.StopBtn);
        PlayBtn = (Button) findViewById(R.id.PlayBtn);
        RevBtn = (Button) findViewById(R.id.RevBtn);
        FwdBtn = (Button) findViewById(R.id.FwdBtn);

        // The field names and layout ids differ in word order (RxVolSb and VolRxSb), so match them
        // by the id, not the name.
        RxVolSb = (SeekBar) findViewById(R.id.VolRxSb);
        MpVolSb = (SeekBar) findViewById(R.id.VolMusicSb);
        PhoneVolSb = (SeekBar) findViewById(R.id.VolPhoneSb);

        DevNameEx = (EditText) findViewById(R.id.DevNameEx);
        DevUserNameEx = (EditText) findViewById(R.id.DevUserNameEx);
        DevPasswordEx = (EditText) findViewById(R.id.DevPasswordEx);
        DevSetPswEx = (EditText) findViewById(R.id.DevSetPswEx);

        DevTempTv= (TextView) findViewById(R.id.DevTempTv);
        DevTimeTv = (TextView) findViewById(R.id.DevTimeTv);
        DevUpTimeTv = (TextView) findViewById(R.id.DevUpTimeTv);
        ClnConnectTitleTxt = (TextView) findViewById(R.id.ClnConnectTitleTxt);
        ClientConnectTv = (TextView) findViewById(R.id.ClientConnectTv);

        DevPortEx = (EditText) findViewById(R.id.DevPortEx);

        ServerPortEx = (EditText) findViewById(R.id.ServerPortEx);
        ServerAddrEx = (EditText) findViewById(R.id.ServerAddrEx);
        AltServerPortEx = (EditText) findViewById(R.id.AltServerPortEx);
        AltServerAddrEx = (EditText) findViewById(R.id.AltServerAddrEx);

        SsidEx = (EditText) findViewById(R.id.SsidEx);
        SsidPswEx = (EditText) findViewById(R.id.SsidPswEx);
        RouterAddrEx = (EditText) findViewById(R.id.RouterAddrEx);
        MonitoringChEx = (EditText) findViewById(R.id.MonitoringChEx);
        MonitoringTmoutEx = (EditText) findViewById(R.id.MonitoringTmoutEx);

        RxVolMaxEx = (EditText) findViewById(R.id.RxVolMaxEx);
        RxVolMinEx = (EditText) findViewById(R.id.RxVolMinEx);
        MpVolMaxEx = (EditText) findViewById(R.id.MpVolMaxEx);
        MpVolMinEx = (EditText) findViewById(R.id.MpVolMinEx);

        DdnsHostEx = (EditText) findViewById(R.id.DdnsHostEx);
        DdnsUserEx = (EditText) findViewById(R.id.DdnsUserEx);
        DdnsPswEx = (EditText) findViewById(R.id.DdnsPswEx);


        ExMstVolSb = (SeekBar) findViewById(R.id.VolExMstSb);
        ExMp1VolSb = (SeekBar) findViewById(R.id.VolExMp1Sb);
        ExMp2VolSb = (SeekBar) findViewById(R.id.VolExMp2Sb);
        Ex1VolSb = (SeekBar) findViewById(R.id.VolEx1Sb);
        Ex2VolSb = (SeekBar) findViewById(R.id.VolEx2Sb);
        ExMicVolSb = (SeekBar) findViewById(R.id.MicVolExSb);
        VcVolSb = (SeekBar) findViewById(R.id.VolVcSb);
        VcTestTv = (MyTextView) findViewById(R.id.VcTestTv);

        ZlNetEx = (EditText) findViewById(R.id.ZlNetEx);
        ZlUserEx = (EditText) findViewById(R.id.ZlUserEx);
        ZlPswEx = (EditText) findViewById(R.id.ZlPswEx);

        ZwNetEx = (EditText) findViewById(R.id.ZwNetEx);
        ZwUserEx = (EditText) findViewById(R.id.ZwUserEx);
        ZwPswEx = (EditText) findViewById(R.id.ZwPswEx);

        MaintenanceEx = (EditText) findViewById(R.id.MaintenanceEx);


        zelloWorkContactSp = (Spinner) findViewById(R.id.ZlWorkContactSp);
        zelloContactSp = (Spinner) findViewById(R.id.ZelloContactSp);
        DdnsProviderSp = (Spinner) findViewById(R.id.DdnsProviderSp);



        // The id ends in Sp, but the element must still be a Button for this cast to succeed.
        AddZelloContactBtn = (Button) findViewById(R.id.AddZelloContactSp);

        ServerCb = (CheckBox) findViewById(R.id.ServerCb);
        AltServerCb = (CheckBox) findViewById(R.id.AltServerCb);
        MaintenanceCb = (CheckBox) findViewById(R.id.MaintenanceCb);
        myWebView = (WebView) findViewById(R.id.webview);

        ChLockSw = (Switch) findViewById(R.id.ChLockSw);
        MonToggleModeSw = (Switch) findViewById(R.id.MonToggleModeSw);
        MiscCallSw = (Switch) findViewById(R.id.MiscCallSw);
        MsgDeliverySw = (Switch) findViewById(R.id.MsgDeliverySw);
        VoiceSw = (Switch) findViewById(R.id.VoiceSw);

        UsbAutoPlaySw = (Switch) findViewById(R.id.UsbAutoPlaySw);
        UsbAutoUpdateSw = (Switch) findViewById(R.id.UsbAutoUpdateSw);


        // The client id request must only go out over an established connection. With no client
        // yet, the request is deferred to the init callback. Otherwise it is sent at once.
        if(DeviceSearchActivity.tcpUdpClientServer == null)
        {
            // The callback runs inside an anonymous class, so it reaches the sender through the
            // static method rather than an instance.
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
        // Called in both branches without waiting for the init callback, so startApp cannot assume
        // the client id request has been sent.
        startApp();
    }



}
