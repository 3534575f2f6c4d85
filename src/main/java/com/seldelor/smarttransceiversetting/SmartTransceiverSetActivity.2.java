package com.seldelor.smarttransceiversetting;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmartTransceiverSetActivity extends AppCompatActivity {

    /**
     * The static update methods draw resources through these references, so they must be assigned
     * before any of those methods run.
     */
    static Activity SmartTransceiverSetAct      = null;
    static Context  SmartTransceiverSetCtx      = null;

    public static boolean userIsInteracting     = false;
    public static boolean lastConnectionStatus  = false;
    public static String actionBarTitle         = "";
    /**
     * Stays -1 until updateConStatus first records a code.
     */
    public static int lastServerConStatus       = -1;

    public static boolean altServerUsed         = false;

    public static EditText lastEditText         = null;
    public static int  lastEditTextSel          = 0;
    public static boolean lastCursorSave        = false;

    // -----------------------------------------------------------------------------------
    // TAB VIEW DETAIL.

    public static Button PlayBtn;

    public static LinearLayout MonClientView;
    public static TextView ClientConnectTv, ClnConnectTitleTxt;

    // -----------------------------------------------------------------------------------
    // TAB VIEW SETTING CHILD.

    public static EditText DevNameEx, DevUserNameEx, DevPasswordEx, DevSetPswEx, DevPortEx, ServerPortEx, ServerAddrEx, SsidEx, SsidPswEx, RouterAddrEx;
    public static EditText RxVolMaxEx, RxVolMinEx, MpVolMaxEx, MpVolMinEx, MonitoringChEx, MonitoringTmoutEx;
    public static EditText ZlUserEx, ZlPswEx, ZlNetEx, ZwUserEx, ZwPswEx, ZwNetEx;
    public static EditText DdnsHostEx, DdnsUserEx, DdnsPswEx;
    public static EditText MaintenanceEx;
    public static LinearLayout DdnsPvdLt;

    public static CheckBox ServerCb, AltServerCb;
    public static LinearLayout ServerAddrLt, AltServerAddrLt;
    public static MyTextView ServerAddrTv, AltServerAddrTv;

    public static MyTextView ZelloWorkContactTv;

    // -----------------------------------------------------------------------------------
    // TAB VIEW USER SPECIFIC.

    public static MyTextView ZelloAccSwBt, UserExtSpkSwBt;

    /// -----------------------------------------------------------------------------------

    public static void getDdnsLogData(Interface.GetDdnsLogCallback getDdnsLogCback){
        // The callback is stored before the request goes out, so the reply handler can find it. A
        // second call replaces the first callback.
        Interface.getDdnsLogCback = getDdnsLogCback;
        sendDataToDevice("?reqddnsLog");
    }

    /**
     * A title containing "Reconnecting..." is always orange, whatever the connection status.
     * Otherwise it is green when connected and red when not.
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
     * For example, title "Gate" with device id "A1" gives "  Gate - A1". An empty title gives "
     * NO NAME - A1". Only an exact "Reconnecting..." drops the id. The title must not be null.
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
     * Runs on every focus gain of the setting fields. When userIsInteracting is set, it is cleared
     * and the field and its selection end are saved 50 ms later rather than inside the focus
     * callback. When neither flag is set, the cursor is moved to the end of the text instead.
     * lastCursorSave is never cleared here, so once one position has been saved, later focus gains
     * without interaction neither save nor move the cursor.
     */
    public static void saveEditTextCursorOnFocus(final View v, final boolean hasFocus){
        if(hasFocus){
            if(userIsInteracting || lastCursorSave){
                if(userIsInteracting){
                    userIsInteracting = false;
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
     * Puts focus and the cursor back on the last saved field. It is skipped when the saved
     * position is past the current text length, because setSelection would reject an index beyond
     * the text. Setting userIsInteracting makes the focus callback from requestFocus save the
     * restored position again. If the field already had focus, no callback comes and the flag
     * stays set until the next focus gain.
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
     * Every listed field must already be bound, or this throws. One shared listener serves all of
     * them.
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

    public static void updateDdnsEnabled(int isEnable){
        // Only 0 disables the fields. Any other value enables them.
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
     * View.setBackground needs API 16, which is why these methods carry this annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static void updateDdnsStatus(int ddnsStatus){
        // With provider 0 the panel stays neutral, whatever the status. Otherwise 1 is green, -1
        // is red, and anything else is neutral.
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
     * The status code applies to whichever cloud altServerUsed marks as active: 0 is connected, 1
     * is reconnecting, 2 is disconnected, and any other code is shown as a neutral label. The
     * inactive row is reset, not left with its old status.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static void updateConStatus(int cloudStatus){
        String altServer = "";
        MyTextView tv;
        LinearLayout ll;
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
        // The raw code is stored whichever cloud it described.
        lastServerConStatus = cloudStatus;
        // Keeps the checkbox in line with the stored flag after each status update.
        ServerCb.setChecked(DeviceData.serverEnabled);
    }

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
     * Returns an empty string for a null or empty list, or for an index that is negative or too
     * large, so callers never index out of range.
     */
    public static String getZlContactUserId(int index){
        String userId = "";
        if(DeviceData.zelloContactListVOs != null && !DeviceData.zelloContactListVOs.isEmpty() && index >= 0 && DeviceData.zelloContactListVOs.size() > index){
            userId = DeviceData.zelloContactListVOs.get(index).getUserId();
        }
        return userId;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static void updateUserExtSpkSwEnabled(){
        if(isHaveExtSpkFunc(getZlContactUserId(DeviceData.zelloContactSelPos))){
            UserExtSpkSwBt.setEnabled(true);
        }else{
            UserExtSpkSwBt.setEnabled(false);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static void updateUserExtSpeakerSw(){
        // A pending step (1, 4 or 2) takes precedence over the speaker state, which is shown only
        // when no step is in progress.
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

    public static void updatePlayBtn(){
        // Playing takes precedence over paused. Grey means neither.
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
     * The count is the number of newline-separated entries. Java's split drops trailing empty
     * entries, so "a\nb\n" counts 2.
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
}
