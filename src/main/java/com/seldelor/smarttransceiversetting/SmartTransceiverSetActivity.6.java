package com.seldelor.smarttransceiversetting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import java.util.List;

/**
 * Screen for one device's settings. Other code sets the public static req* fields and DeviceData
 * values, and the loop in startMainMon() applies them to the views and then clears them.
 */
public class SmartTransceiverSetActivity extends AppCompatActivity {

    /**
     * The polling runnable takes resources from this reference, so it must be set before the loop
     * reaches a speaker or monitoring button update.
     */
    static Activity SmartTransceiverSetAct;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, which
     * is the thread the polling runnable runs on.
     */
    private Handler handlerRptMain = new Handler();
    private Runnable runnableRptMain;
    private boolean rptMainEnabled = false;

    public static LinearLayout SettingForm;
    private static MyKeyBoard keyboard;

    public static ListDialog songListDialog;
    public static ListDialog ddnsListDialog;


    public static EditText SsidEx;
    public static EditText SsidPswEx;
    public static MyTextView SongNameTv;
    public static Button MonitoringBt;

    public static Switch MiscCallSw;
    public static Switch MsgDeliverySw;

    public static Switch MonToggleModeSw;
    public static Switch ChLockSw;
    public static Button ExtSpkSwBt;
    public static Button PlayBtn;
    public static Switch VoiceSw;

    public static Switch UsbAutoPlaySw;
    public static Switch UsbAutoUpdateSw;

    public static SeekBar RxVolSb, MpVolSb, ExMstVolSb, Ex1VolSb, Ex2VolSb, ExMp1VolSb, ExMp2VolSb, ExMicVolSb;

    public static Spinner zelloWorkContactSp;
    public static Spinner zelloContactSp;

    public static ShowMessage showMessage;

    /**
     * The req* booleans are one-shot requests: the loop acts on true and resets them to false.
     */
    public static boolean reqUpdCurrentSong = false;
    public static boolean reqUpdateVol = false;

    /**
     * For the req* strings, an empty string means no request, and the loop sets them back to ""
     * after use.
     */
    public static String reqUpdateActionBarTitle = "";
    public static boolean userIsInteracting = false;

    public static boolean isSmartTransceiverSetActVisible = false;

    public static boolean reqDisplaySongList = false;
    public static boolean reqDisplayDdnsLog = false;
    /**
     * Null means no request. The loop sets it back to null after the dialog opens.
     */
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

    /**
     * Time of the last connection check. Checks run at most once every 10 s.
     */
    public static long connectionUpdRptDly = 0;
    public static boolean lastConnectionStatus = false;
    public static boolean ssidPswChange = false;

    /**
     * Both start at -1, so updateConStatus runs only after serverConStatus is first changed.
     */
    public static int lastServerConStatus = -1;
    public static int serverConStatus = -1;
    public static boolean cloudConnectionStatus = false;
    public static boolean isCloudConnectionActive = false;


    public static boolean reqChLockOnOff = false;
    public static boolean reqMonToggleModeOnOff = false;
    public static boolean reqMiscBeepOnOff = false;

    public static boolean reqMsgDeliveryBeepOnOff = false;


    public static boolean reqVoiceOnOff = false;

    public static boolean reqUsbAutoOnOff = false;
    public static boolean reqUsbAutoUpdOnOff = false;

    /**
     * A command is resent every 2 s while the delay is non-zero and reqValidateCmd is not empty.
     * It stops after 3 resends.
     */
    public static long sendCmdValidateDly = 0;
    public static String reqValidateCmd = "";
    public static int rptSendCmdLimit = 0;

    /**
     * Extension speaker commands wait this long, 10 s, before the timeout handling in the loop
     * runs. A zero timestamp means nothing is pending.
     */
    public static long extSpeakerTmOut_def = 10000;
    public static long extSpeakerTmOut = 0;

    public static long usrExtSpeakerTmOut = 0;

    public static boolean lastCursorSave = false;


    // Polls the shared state every 100 ms and refreshes the screen from it.
    public void startMainMon(){
        // This must be true before the first post, because the runnable only reposts itself while
        // the flag is set.
        rptMainEnabled = true;

        runnableRptMain = new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                if (showMessage != null) {
                    showMessage.updateShowMsg();
                }

                if(isSmartTransceiverSetActVisible) {
                    // The timestamp is updated whether or not a reconnect starts, so the next
                    // check comes 10 s later even if a reconnect is still under way.
                    if (System.currentTimeMillis() > connectionUpdRptDly + 10000) {

                        if (!DeviceSearchActivity.tcpUdpClientServer.isClientConnected()) {
                            reqUpdateActionBarTitle = "Reconnecting...";
                            Log.d("TEST", "Reconnecting...");

                            // Keep-alive is off during the reconnect. It is set back to 10000 only
                            // on success.
                            DeviceSearchActivity.tcpUdpClientServer.setClientKeepAliveTCP(0);
                            DeviceSearchActivity.tcpUdpClientServer.clientDisconnect();

                            reqClearRxTxTv = true;

                            DeviceSearchActivity.tcpUdpClientServer.reconnect(10000, new TcpUdpClientServer.Interface.TcpUdpReconnectCallback() {
                                @Override
                                public void TcpUdpReconnectCall(boolean lastConnectionStatus) {
                                    if (lastConnectionStatus) {
                                        DeviceSearchActivity.tcpUdpClientServer.setClientKeepAliveTCP(10000);
                                        sendDataToDevice("?reqcfg");
                                    } else {
                                        cloudConnectionStatus = false;
                                    }
                                    SmartTransceiverSetActivity.lastConnectionStatus = lastConnectionStatus;
                                    reqUpdateActionBarTitle = DeviceData.deviceName;
                                }
                            });
                        }

                        connectionUpdRptDly = System.currentTimeMillis();
                    }
                }

                // Title changes go through this string, so the reconnect callback changes the
                // title only by setting the request.
                if (!reqUpdateActionBarTitle.isEmpty()) {
                    updateActionBarTitle(reqUpdateActionBarTitle);
                    reqUpdateActionBarTitle = "";
                }

                // In cloud mode the connection state comes from cloudConnectionStatus instead of
                // the TCP client, and every change also requests the configuration again.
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

                if(DeviceData.lastUserRxTxStatus != DeviceData.userRxTxStatus){
                    DeviceData.lastUserRxTxStatus = DeviceData.userRxTxStatus;
                    DeviceData.updUserRxTxStatus(DeviceData.userRxTxStatus);
                }

                // This runs before reqUpdateRxTxSts, so a clear and a status update in the same
                // tick end with the device-reported status shown.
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

                // Example: a command sent at t is resent at about t+2 s, t+4 s and t+6 s. After
                // the third resend the request is dropped.
                if(sendCmdValidateDly != 0 && !reqValidateCmd.isEmpty() && System.currentTimeMillis() > sendCmdValidateDly + 2000){
                    sendDataToDevice(reqValidateCmd);
                    sendCmdValidateDly = System.currentTimeMillis();
                    Log.d("TEST","Resend Command [" + rptSendCmdLimit + "] --> " + reqValidateCmd);

                    rptSendCmdLimit++;
                    if(rptSendCmdLimit >= 3){
                        reqValidateCmd = "";
                        sendCmdValidateDly = 0;
                        rptSendCmdLimit = 0;
                        Log.d("TEST","Repeat sendClient command stoped!");
                    }
                }

                if (DeviceData.reqUpdateSetting) {
                    DeviceData.reqUpdateSetting = false;
                    DeviceData.updateDisplay();
                    updateActionBarTitle(DeviceData.deviceName);
                }

                if(reqDisplayDdnsLog){
                    reqDisplayDdnsLog = false;
                    ddnsListDialog.ListDialog("LIST OF DDNS EVENT LOG", DeviceData.ddnsLog, -1, null);
                }

                if (reqUpdCurrentSong) {
                    reqUpdCurrentSong = false;

                    SongNameTv.setText(DeviceData.currentSong);

                    // The song list is fetched again only while its dialog is open. The callback
                    // clears Interface.getSongListCback after it runs.
                    if(songListDialog.isListDialogShown()){
                        getSongListData(new Interface.GetSongListCallback() {
                            @Override
                            public void GetSongListCall(List<String> listAllSong) {
                                Interface.getSongListCback = null;
                                SettingData.listAllSong = listAllSong;
                                if(SettingData.listAllSong != null && !SettingData.listAllSong.isEmpty()) {
                                    int songPos = -1;
                                    // Position -1 is passed when the player is neither playing nor
                                    // paused.
                                    if (DeviceData.mpPlay || DeviceData.mpPause) {
                                        songPos = SettingData.currentSongPos;
                                    }
                                    songListDialog.updateListDialog(songPos, DeviceData.mpPlay || DeviceData.mpPause);
                                }
                            }
                        });
                    }
                }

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

                if (reqUpdateVol) {
                    reqUpdateVol = false;

                    RxVolSb.setProgress(DeviceData.rxVol);

                    // The extension sliders are set only for models whose name contains "STC-12".
                    if (DeviceData.deviceModel.contains("STC-12")) {
                        ExMstVolSb.setProgress(DeviceData.exMstVol);
                        Ex1VolSb.setProgress(DeviceData.ex1Vol);
                        Ex2VolSb.setProgress(DeviceData.ex2Vol);

                        ExMp1VolSb.setProgress(DeviceData.exMp1Vol);
                        ExMp2VolSb.setProgress(DeviceData.exMp2Vol);
                        ExMicVolSb.setProgress(DeviceData.exMicVol);
                    }

                    MpVolSb.setProgress(DeviceData.mpVol);
                }

                if (reqChLockOnOff) {
                    reqChLockOnOff = false;
                    ChLockSw.setChecked(DeviceData.chLockEnabled);
                }

                if (reqMonToggleModeOnOff) {
                    reqMonToggleModeOnOff = false;
                    MonToggleModeSw.setChecked(DeviceData.monitoringToggleMode);
                }

                // If usrExtSpeakerPrc is still 2 when the timeout ends, the status is requested
                // again and the shown state is set to the opposite of the last one. If it is 4,
                // the last status is restored. In both cases the process value then goes back to
                // 0.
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

                // The last* copies are updated after the redraw, so each change is drawn once. A
                // status of -1 resets both values to 0 before drawing.
                if(DeviceData.usrExtSpeakerPrc != DeviceData.lastUsrExtSpeakerPrc || DeviceData.usrExtSpeakerSts != DeviceData.lastUsrExtSpeakerSts){
                    if(DeviceData.usrExtSpeakerSts == -1){
                        DeviceData.usrExtSpeakerSts = 0;
                        DeviceData.usrExtSpeakerPrc = 0;
                    }
                    updateUserExtSpeakerSw();
                    DeviceData.lastUsrExtSpeakerPrc = DeviceData.usrExtSpeakerPrc;
                    DeviceData.lastUsrExtSpeakerSts = DeviceData.usrExtSpeakerSts;
                }

                // A status still at 2 after the timeout is set to the opposite of the last
                // confirmed status. Any other status sets lastExtSpeakerSts to 4, which forces a
                // button redraw below unless the status is also 4.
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

                // While the status is 2, lastExtSpeakerSts keeps the value from before processing.
                // The timeout code above relies on that value.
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

                // This assumes DeviceData.lastConnectedClient is not null, because equals is
                // called on it.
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

                if(DeviceData.reqUpdateZwContactSp) {
                    DeviceData.reqUpdateZwContactSp = false;
                    setZelloWorkContactSp();
                }

                if(DeviceData.reqUpdateZwContactPos) {
                    DeviceData.reqUpdateZwContactPos = false;

                    // The selection is applied only when the index is below the spinner's item
                    // count.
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

                    // The ext speaker switch state is refreshed only when the selection was
                    // applied.
                    if(DeviceData.zelloContactSelPos < zelloContactSp.getCount()){
                        zelloContactSp.setSelection(DeviceData.zelloContactSelPos);
                        updateUserExtSpkSwEnabled();
                    }
                }

                // The format is "<index>:<flag>", where the index points into zelloContactListVOs.
                // Boolean.parseBoolean gives true only for "true", ignoring case.
                if(!reqUpdateZlChannelSw.isEmpty()){
                    String[] pars = reqUpdateZlChannelSw.split(":");
                    final int modifId = SmartTransceiverUtils.getInt(pars[0]);
                    final boolean modifyActive = Boolean.parseBoolean(pars[1]);

                    DeviceData.zelloContactListVOs.get(modifId).setActived(modifyActive);

                    setZelloContactSp(!DeviceData.zelloWorkMode);
                    reqUpdateZlChannelSw = "";
                }

                // Same "<index>:<flag>" format, but it sets the background flag instead of the
                // active flag.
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

                if (reqShowMsg != null) {
                    if (!reqShowMsg.isEmpty()) {
                        showMessage.ShowMsg(true, reqShowMsg, 0, false);
                        reqShowMsg = "";
                    }
                }

                if (reqUpdateSsidPsw != null) {
                    if (!reqUpdateSsidPsw.isEmpty()) {
                        // If the user is editing, or the form is hidden, the request is still
                        // cleared, so the value is dropped rather than retried.
                        if (SsidPswEx != null && ! ssidPswChange && SettingForm.isShown()) {
                            // After user input the saved cursor is discarded. The cursor then goes
                            // to the end of the text and the keyboard opens.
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

                if (reqUpdateWifi != null) {
                    if (!reqUpdateWifi.isEmpty()) {
                        // The format is "ssid:password". split drops trailing empty parts, so
                        // "home:" gives one part and leaves the password field unchanged. In
                        // "a:b:c" only "b" reaches the password field.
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

                if(lastServerConStatus != serverConStatus){
                    lastServerConStatus = serverConStatus;
                    updateConStatus(serverConStatus);
                }

                // Each tick is posted 100 ms after the previous one finishes, so the period is 100
                // ms plus the run time. Clearing rptMainEnabled stops the loop after the current
                // tick.
                if(rptMainEnabled) {
                    handlerRptMain.postDelayed(runnableRptMain, 100);
                }
            }
        };

        // First tick. Every later tick is posted by the runnable itself.
        handlerRptMain.postDelayed(runnableRptMain, 100);
        Log.d("TEST","Main Timer Started!");
    }
}
