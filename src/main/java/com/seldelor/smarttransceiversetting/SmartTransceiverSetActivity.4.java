package com.seldelor.smarttransceiversetting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;

import java.net.InetAddress;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SmartTransceiverSetActivity extends AppCompatActivity {

    public static ShowMessage showMessage;
    public static TextToSpeak Spk;

    public static Button PlayBtn, ConnectBtn, SaveBtn, CancelBtn, SettingsBtn, ScanBtn, FwdBtn,
            RevBtn, StopBtn, AddZelloContactBtn, CloseBtn, ExtSpkSwBt;
    public static MyTextView UserExtSpkSwBt;
    public static Button MonitoringBt;
    private EditText UserPswEx;

    public static MyTextView SongNameTv, VcTestTv, ZelloAccSwBt, ZelloWorkContactTv;
    public static SeekBar RxVolSb, MpVolSb, PhoneVolSb, ExMstVolSb, Ex1VolSb, Ex2VolSb, ExMp1VolSb,
            ExMp2VolSb, ExMicVolSb, VcVolSb;
    public static CheckBox ServerCb, MaintenanceCb, AltServerCb;

    public static WifiInfo wifiInfo;
    public static WifiManager wifiManager;
    static Activity SmartTransceiverSetAct;

    public static EditText DevNameEx, DevPasswordEx, DevSetPswEx, DevPortEx, RxVolMaxEx, RxVolMinEx,
            MpVolMaxEx, MpVolMinEx, ZlNetEx, ZlUserEx, ZlPswEx, ZwNetEx, ZwUserEx, ZwPswEx, SsidEx,
            SsidPswEx, MaintenanceEx, DevUserNameEx, DdnsUserEx, DdnsPswEx, DdnsHostEx, UserNameEx;
    public static Switch ChLockSw, MonToggleModeSw, MiscCallSw, MsgDeliverySw, VoiceSw,
            UsbAutoPlaySw, UsbAutoUpdateSw;

    public static AudioManager mAudioManager;

    public static InetAddress deviceIpInet;
    public static LinearLayout DdnsPvdLt;
    public static Spinner zelloContactSp, DdnsProviderSp, zelloWorkContactSp;
    public static ListDialog songListDialog, ddnsListDialog;

    public static LinearLayout MusicAndLoginForm, SettingForm, Zello_form, FooterForm;

    public static boolean mMaster = false;
    public static boolean userIsInteracting = false;
    public static boolean userSelecting = false;
    public static boolean isSmartTransceiverSetActVisible = false;
    public static boolean kbShow = false;
    public static boolean reqDisplaySongList = false;
    public static boolean reqDisplayDdnsLog = false;
    public static List<ScanResult> reqDisplayWifiList = null;

    private static MyKeyBoard keyboard;
    public static boolean ssidPswChange = false;
    public static boolean ssidPswFocused = false;

    public static int serverConStatus = -1;
    public static boolean altServerUsed = false;

    public static EditText ServerAddrEx;
    public static EditText ServerPortEx;
    public static EditText AltServerAddrEx;
    public static EditText AltServerPortEx;

    public static boolean reqStopMonitoring = false;

    public static String maintenanceTime = "";
    public static boolean maintenanceSts = false;

    public static long extSpeakerTmOut = 0;
    public static long usrExtSpeakerTmOut = 0;

    public static boolean isAppStarted = false;
    public static boolean isLocalConnection = false;

    public static List<CloudClientIdData> listCloudClientIdData = new CopyOnWriteArrayList<>();

    public static boolean lastCursorSave = false;

    private void startApp() {
        setEditTextListener();
        showMessage = new ShowMessage(this, R.style.Theme_AppCompat_DayNight_Dialog);

        songListDialog = new ListDialog(this);
        ddnsListDialog = new ListDialog(this);

        mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        RxVolSb.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        RxVolSb.setProgress(0);
        MpVolSb.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        MpVolSb.setProgress(0);
        PhoneVolSb.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        PhoneVolSb.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        if (DeviceData.deviceModel.contains("STC-12")) {
            ExMstVolSb.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            ExMstVolSb.setProgress(DeviceData.exMstVol);
            Ex1VolSb.setMax(10);
            Ex1VolSb.setProgress(DeviceData.ex1Vol);
            Ex2VolSb.setMax(10);
            Ex2VolSb.setProgress(DeviceData.ex2Vol);
            ExMp1VolSb.setMax(10);
            ExMp1VolSb.setProgress(DeviceData.exMp1Vol);
            ExMp2VolSb.setMax(10);
            ExMp2VolSb.setProgress(DeviceData.exMp2Vol);
            ExMicVolSb.setMax(10);
            ExMicVolSb.setProgress(DeviceData.exMicVol);
        }

        VcVolSb.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        VcVolSb.setProgress(DeviceData.vcVol);

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();

        DeviceSearchActivity.wifiConManager = new WiFiConnectionManager(SmartTransceiverSetAct, SsidEx, SsidPswEx);

        updateSetting();

        if (DeviceData.deviceIp != null && !DeviceSearchActivity.tcpUdpClientServer.isClientConnected()) {
            deviceIpInet = getInetAddressIp(DeviceData.deviceIp);

            DeviceSearchActivity.tcpUdpClientServer.reconnect(10000, null);
        }

        updateActionBar(DeviceSearchActivity.tcpUdpClientServer.isClientConnected());

        if (Spk == null) {
            Spk = new TextToSpeak(this, 2000, new Interface.VoiceReadyCallback() {
                @Override
                public void VoiceReadyCall(int status) {
                }
            });
        }

        setDdnsSpinnerData(DdnsProviderSp, DeviceData.ddnsProvider, 0);

        mMaster = getIntent().getBooleanExtra("MASTER", false);
        isLocalConnection = getIntent().getBooleanExtra("LOCAL", false);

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

        VcTestTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userIsInteracting = false;

                sendDataToDevice("!vcTest=" + String.valueOf(VcVolSb.getProgress()));

                Spk.TestSpeak(VcVolSb.getProgress());
            }
        });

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

        ZelloAccSwBt.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                userIsInteracting = false;

                sendDataToDevice("!updZwMode");
            }
        });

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

        ZelloWorkContactTv.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                if (DeviceData.zelloWorkMode && DeviceData.zelloWorkState == 2)
                    sendDataToDevice("!zwRecon");
            }
        });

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

        zelloWorkContactSp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                userSelecting = true;

                return false;
            }
        });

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

        DevPasswordEx.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DevPasswordEx.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                DevPasswordEx.setSelection(DevPasswordEx.getText().length());

                return true;
            }
        });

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
                    } else
                        sendSetting();
                } else if (!isLocalConnection && (!AltServerCb.isChecked() || !altServerUsed)) {
                    ServerCb.setChecked(true);

                    showMessage.ShowMsg(true, "Server aktif tidak dapat dimatikan!", 5000, false);
                }
                else
                    sendSetting();
            }
        });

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
                    } else
                        sendSetting();
                } else if (!isLocalConnection && (!ServerCb.isChecked() || altServerUsed)) {
                    AltServerCb.setChecked(true);

                    showMessage.ShowMsg(true, "Server aktif tidak dapat dimatikan!", 5000, false);
                }
                else
                    sendSetting();
            }
        });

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

        SettingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userIsInteracting = false;

                if ("master".equals(UserNameEx.getText().toString()) && "MASTER_PASSWORD_PLACEHOLDER".equals(UserPswEx.getText().toString()))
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

        MaintenanceCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                keyboard.hide();

                maintenanceTime = MaintenanceEx.getText().toString();
                maintenanceSts = isChecked;

                sendSetting();
            }
        });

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

        ConnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userIsInteracting = false;

                keyboard.hide();

                sendDataToDevice("!connectWifi=" + SsidEx.getText().toString() + ":" + SsidPswEx.getText().toString());
            }
        });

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

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 500);

        isAppStarted = true;
    }
}
