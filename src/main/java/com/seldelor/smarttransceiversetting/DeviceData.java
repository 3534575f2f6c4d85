/*
 * Holds the app's copy of one transceiver's settings and status as static fields, and moves that
 * state between JSON text exchanged with the device, the fields themselves, and the widgets held
 * statically by SmartTransceiverSetActivity. Incoming text goes through putSetting into
 * writeFromJson, which overwrites only fields whose keys are present and non-null, sets
 * reqUpdateSetting, and moves some seek bars at once; updateDisplay then pushes the fields into
 * the widgets. Outgoing, readDisplay copies widget contents back into the fields and toJSonString
 * serialises them, caching the text for getSetting. The isDataSettingChange flag makes
 * updateDisplay leave editable widgets alone, and the methods that touch views must run on the
 * Android UI thread.
 */
package com.seldelor.smarttransceiversetting;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field and method is static, so the whole app shares a single device state.
 */
public class DeviceData {

    /**
     * Fixed credential pair checked by isSettingSecurityPass before the device's own values; a
     * match sets SmartTransceiverSetActivity.mMaster to true.
     */
    public static final String MASTER_USER_NAME = "master";
    public static final String MASTER_PASSWORD = "MASTER_PASSWORD_PLACEHOLDER";

    /**
     * Model-name fragment: when deviceModel contains it, the external-speaker seek bars are
     * updated and ExtSpkSwBt is enabled; otherwise those bars are left as they are and the button
     * is disabled and relabelled.
     */
    public static final String EXTSPK_SERIES = "STC-12";
    /**
     * Last raw settings text, set by putSetting before parsing (so it holds the text even when
     * parsing rejects it) and by toJSonString with its output; null until either has run.
     */
    public static String deviceSettingData;
    /**
     * Initialised from the phone's Build.BOARD value when the class is first loaded.
     */
    public  static  String masterId = android.os.Build.BOARD;


    //Device <-> App exchange status
    public static String status_OK = "OK";

    // ----------------------Device parameters-----------------
    public static int deviceMode = 0;

    /**
     * Identity strings start empty and are changed only by writeFromJson, which leaves them as
     * they are when their key is absent.
     */
    public static String deviceId = "";
    public static String deviceSer	= "";
    public static String deviceCid	= "";

    /**
     * These are edited in the UI (readDisplay) and echoed back to the device (toJSonString);
     * devUserName and devSettingPsw also gate settings access in isSettingSecurityPass.
     */
    public static String deviceName = "";
    public static String devUserName = "";
    public static String devPassword = "";
    public static String devSettingPsw = ""; // Password required to access the settings

    /**
     * Empty until a devModel key arrives; while empty, contains(EXTSPK_SERIES) is false, so every
     * external-speaker control stays untouched or disabled.
     */
    public static String deviceModel        = "";

    /**
     * Ports are kept as text exactly as typed or received; nothing here checks that they are
     * numeric.
     */
    public static String devicePort = "";
    public static String serverPort = "";
    public static String serverAddr = "";
    public static boolean serverEnabled = false;
    public static String altServerPort = "";
    public static String altServerAddr = "";
    public static boolean altServerEnabled = false;

    //read from system should be display only
    public static String deviceTemp = "";
    /**
     * deviceTime, deviceUpTime, devicePublicIp, deviceLocalIp and deviceMac, like deviceTemp
     * above, are read from incoming JSON and shown by updateDisplay, but never written by
     * toJSonString or readDisplay.
     */
    public static String deviceTime = "";
    public static String deviceUpTime = "";
    public static String devicePublicIp = "";
    public static String deviceLocalIp = "";
    public static String deviceMac = "";
    public static String deviceIp = "";
    /**
     * ssid and ssidPsw travel both ways; updateDisplay writes ssidPsw only while
     * SmartTransceiverSetActivity.ssidPswChange is false, and ssid only while the
     * isDataSettingChange flag is false.
     */
    public static String ssid = "";
    public static String ssidPsw = "";

    /**
     * Rx/Tx codes: 1 lights the receive indicator, 0 clears both, and any other value lights
     * transmit (see updRxTxStatus).
     */
    public static int RxTxStatus = 0;
    public static int userRxTxStatus = 0;
    public static int lastUserRxTxStatus = 0;
    public static int monZwChSelPos	= 0;    //Monitoring ZelloWork channel select position
    public static int monZlChSelPos	= 0;    //Monitoring Zello channel select position
    public static String monitoringCh = "";
    public static int monitoringTmOut = 0;

    /**
     * Each value/last-value pair lets code detect a change by comparing the two; among this
     * class's methods only updZelloWorkMode copies a current value into its last value.
     */
    public static boolean monitoringSts = false;
    public static boolean lastMonitoringSts = false;
    public static int extSpeakerSts = 0;
    public static int lastExtSpeakerSts = 0;
    public static int usrExtSpeakerSts = 0;
    public static int lastUsrExtSpeakerSts = 0;
    public static int usrExtSpeakerPrc    = 0;
    public static int lastUsrExtSpeakerPrc = 0;

    public static boolean remoteDeviceRespond = false;
    public static boolean chLockEnabled = false;
    public static boolean monitoringToggleMode = false;
    public static boolean miscBeepEnabled = true;
    public static boolean msgDeliveryBeepEnabled = true;
    public static boolean voiceEnabled = true;
    public static boolean usbAutoPlay = true;
    public static boolean usbAutoUpdate = false;
    public static boolean zelloWorkMode = true;
    public static boolean lastZelloWorkMode = true;
    public static String zelloNetwork   = "";
    public static String zelloWorkNetwork = "";
    public static String zelloUser  = "";
    public static String zelloPassword  = "";
    public static String zelloWorkUser  = "";
    public static String zelloWorkPassword  = "";
    public static String currentSong = "";
    /**
     * Replaced wholesale by writeFromJson rather than edited in place, so a reference taken
     * earlier still points at the old list; the copy-on-write type lets readers iterate while
     * another thread adds entries.
     */
    public static CopyOnWriteArrayList<String> zelloWork_contactsName = new CopyOnWriteArrayList<>();

    /**
     * Contact entries as StateVO objects, converted to and from JSON with Gson in toJSonString and
     * writeFromJson.
     */
    public static CopyOnWriteArrayList<StateVO> zelloContactListVOs = new CopyOnWriteArrayList<>();
    /**
     * Selected contact indexes, sent and received under the zlContactSel and zwContactSel keys.
     */
    public static int zelloContactSelPos = 0;
    public static int zelloWorkContactSelPos = 0;

    public static String routerAddr	= "";
    /**
     * Used directly as the DdnsProviderSp spinner position and passed to updateDdnsEnabled.
     */
    public static int ddnsProvider = 0;
    public static String ddnsHost = "";
    public static String ddnsUser = "";
    public static String ddnsPsw = "";
    /**
     * State codes passed to updateZwStateButton and updateZelloButtonSw on every updateDisplay.
     */
    public static int zelloWorkState = 0;
    public static int lastZelloWorkState = 0;
    public static int zelloAccountState = 0;
    public static int lastZelloAccountState = 0;

    //Update flags
    public static boolean reqUpdateZwContactSp = false;
    /**
     * writeFromJson sets the two ...Sp flags whenever a contact list arrives; nothing in this
     * class clears them or sets the ...Pos and RxTx flags.
     */
    public static boolean reqUpdateZwContactPos = false;

    public static boolean reqUpdateZlContactSp = false;
    public static boolean reqUpdateZlContactPos = false;
    public static boolean reqUpdateRxTxSts = false;

    /**
     * Player flags round-tripped through the mpPlay and mpPause keys; updateDisplay calls
     * updatePlayBtn whenever PlayBtn exists.
     */
    public static boolean mpPlay = false;
    public static boolean mpPause = false;

    /**
     * Volume defaults come from SmartTransceiverSetActivity constants read at class
     * initialisation; the other volumes start at 0 until the device reports them.
     */
    public static int rxVol = SmartTransceiverSetActivity.rxVol_def;
    public static int mpVol = 0;
    public static int exMstVol = 0;
    public static int exMp1Vol = 0;
    public static int exMp2Vol = 0;
    public static int ex1Vol = 0;
    public static int ex2Vol = 0;
    public static int exMicVol = 0;
    public static int vcVol = 0;
    /**
     * Limits are edited as plain decimal text; isDataSettingChange compares them through
     * String.valueOf, so a typed 080 differs from a stored 80.
     */
    public static int rxMaxVol  = SmartTransceiverSetActivity.rxMaxVol_def;
    public static int rxMinVol  = SmartTransceiverSetActivity.rxMinVol_def;
    public static int mpMaxVol  = SmartTransceiverSetActivity.mpMaxVol_def;
    public static int mpMinVol  = SmartTransceiverSetActivity.mpMinVol_def;

    /**
     * While true, updateDisplay skips every editable widget so device updates do not overwrite
     * pending user edits; the isDataSettingChange() method of the same name computes a difference
     * but does not set this field.
     */
    public static boolean isDataSettingChange = false;
    /**
     * Set at the end of a successful writeFromJson; nothing in this class clears it.
     */
    public static boolean reqUpdateSetting = false;

    public static MyAdapter myAdapter;
    public static MyAdapterDdns myAdapterDdns;
    /**
     * Default device port, kept as text like devicePort.
     */
    public static String devicePort_def = "54555";

    /**
     * writeFromJson sets connectedClient from clientCon and then sets lastConnectedClient to the
     * text reqUpdate, so the two differ unless the device reported exactly that text.
     */
    public static String connectedClient = "";
    public static String lastConnectedClient = "";
    /**
     * Copy-on-write list of DDNS log lines, the same list type getDdnsListJSONArray returns.
     */
    public static List<String> ddnsLog = new CopyOnWriteArrayList<String>();
    /**
     * Last status from the ddnsSts key, passed to updateDdnsStatus on every updateDisplay.
     */
    public static int lastDdnsStatus = 0;



    /**
     * Caches the raw text first, then parses it: the cache keeps the text even when writeFromJson
     * rejects it or fails to parse it, while null or empty input leaves every field unchanged.
     */
    public static void putSetting(String data) {
        deviceSettingData =  data;
        writeFromJson(data);
    }

    /**
     * Returns whichever was stored last, text passed to putSetting or the output of toJSonString;
     * null if neither has run.
     */
    public static String getSetting() {
        return deviceSettingData;
    }

    /**
     * Checks in order: with no stored user name and no stored setting password anyone passes and
     * mMaster is left as it was; the fixed master pair passes with mMaster true; otherwise each
     * stored value must match or be empty, and mMaster becomes false. Example: devUserName admin
     * with devSettingPsw empty accepts admin with any password and refuses guest.
     */
    public static boolean isSettingSecurityPass(String userName, String password) {
        if (devUserName.isEmpty() && devSettingPsw.isEmpty()) return true;
        // Checked before the device's values, so the fixed pair passes even when device
        // credentials are set.
        if (MASTER_USER_NAME.equals(userName) && MASTER_PASSWORD.equals(password)) {
            SmartTransceiverSetActivity.mMaster = true;
            return true;
        }
        if ((devUserName.equals(userName) || devUserName.isEmpty()) && (devSettingPsw.equals(password) || devSettingPsw.isEmpty()) ) {
            SmartTransceiverSetActivity.mMaster = false;
            return true;
        }
        return false;
    }
    /**
     * Builds the outgoing settings object from the fields, tags it with dtsts equal to status_OK
     * so that writeFromJson's check accepts it, caches the text in deviceSettingData and returns
     * it. Received-only values such as devTemp, devMode, extSp or mSts are not included. Contact
     * names go in as a JSONArray, StateVO entries as a Gson tree.
     */
    public static String toJSonString(){
        JSONArray zwContact = new JSONArray(zelloWork_contactsName);
        Gson gson = new Gson();
        // The TypeToken gives Gson the generic element type so each StateVO is serialised with its
        // own fields.
        JsonArray zlContact = (JsonArray) gson.toJsonTree(zelloContactListVOs, new TypeToken<CopyOnWriteArrayList<StateVO>>() {}.getType());

        JSONObject json = new JSONObject();
        try {
            json.put("devId", deviceId);
            json.put("devSer", deviceSer);
            json.put("devCid", deviceCid);

            json.put("devName", deviceName);
            json.put("devUsrName", devUserName);
            json.put("devPsw", devPassword);
            json.put("devSetPsw", devSettingPsw);

            json.put("devPort", devicePort);
            json.put("svrPort", serverPort);
            json.put("svrAddr", serverAddr);
            json.put("svrEnbl", serverEnabled);
            json.put("altSvrPort", altServerPort);
            json.put("altSvrAddr", altServerAddr);
            json.put("altSvrEnbl", altServerEnabled);
            json.put("altSvrEnbl", altServerEnabled);

            json.put("devIp", deviceIp);
            json.put("ssid", ssid);
            json.put("ssidPsw", ssidPsw);

            json.put("zwMode", zelloWorkMode);
            json.put("zwContact", zwContact);
            json.put("zlContact", zlContact);
            json.put("zwContactSel", zelloWorkContactSelPos);
            json.put("zlContactSel", zelloContactSelPos);

            json.put("crnsong", currentSong);

            json.put("mpPlay", mpPlay);
            json.put("mpPause", mpPause);

            json.put("rxVol", rxVol);
            json.put("mpVol", mpVol);
            json.put("ex1Vol", ex1Vol);
            json.put("ex2Vol", ex2Vol);
            json.put("exMp1Vol", exMp1Vol);
            json.put("exMp2Vol", exMp2Vol);
            json.put("exMicVol", exMicVol);
            json.put("vcVol", vcVol);

            json.put("routerAddr", routerAddr);
            json.put("mCh", monitoringCh);
            json.put("mTmOut", monitoringTmOut);

            json.put("rxMaxVol", rxMaxVol);
            json.put("rxMinVol", rxMinVol);
            json.put("mpMaxVol", mpMaxVol);
            json.put("mpMinVol", mpMinVol);

            json.put("chLock", chLockEnabled);
            json.put("mMode", monitoringToggleMode);
            json.put("mCall", miscBeepEnabled);
            json.put("mMDlver", msgDeliveryBeepEnabled);
            json.put("voice", voiceEnabled);
            json.put("usbAuto", usbAutoPlay);
            json.put("usbAutoUpd", usbAutoUpdate);

            json.put("zlNet", zelloNetwork);
            json.put("zlUser", zelloUser);
            json.put("zlPsw", zelloPassword);
            json.put("zwNet", zelloWorkNetwork);
            json.put("zwUser", zelloWorkUser);
            json.put("zwPsw", zelloWorkPassword);
            json.put("ddnsPrv", ddnsProvider);
            json.put("ddnsHost", ddnsHost);
            json.put("ddnsUsr", ddnsUser);
            json.put("ddnsPsw", ddnsPsw);
            // Maintenance settings live on SmartTransceiverSetActivity rather than here, but
            // travel in the same object.
            json.put("mtTime", SmartTransceiverSetActivity.maintenanceTime);
            json.put("mtSts", SmartTransceiverSetActivity.maintenanceSts);

            // Validity marker that writeFromJson requires before applying any value.
            json.put("dtsts", status_OK);
        } catch (Exception e) {

        }
        deviceSettingData = ( json.toString());
        return (json.toString());
    }

    /**
     * Applies a received settings object to the fields. The whole object is refused, with an error
     * message through showMessage, unless dtsts equals status_OK. After that every key is
     * optional: isNull is true for a missing key or JSON null, so such fields keep their old
     * values, which allows partial updates. A value of the wrong type throws JSONException at that
     * key: earlier keys stay applied, later ones are skipped, and reqUpdateSetting is not set.
     */
    public static void writeFromJson(String setData) {
        // Null or empty text returns at once without logging or touching any field.
        if (setData == null || setData.isEmpty()) return;
        try {
            // stat stays empty when dtsts is absent, so a missing marker fails the check below
            // just as a wrong one does.
            String stat = "";
            JSONObject json = new JSONObject(setData);

            if (!json.isNull("dtsts")) stat = json.getString("dtsts");
            if (!stat.equals(status_OK)) {
                SmartTransceiverSetActivity.showMessage.ShowMsg(true,"Setting data received error!",3000,false);
                return;
            }

            // devMode is only received, never sent; updateDisplay uses it to choose which layout
            // is visible.
            if (!json.isNull("devMode")) deviceMode = json.getInt("devMode");

            if (!json.isNull("devId")) deviceId = json.getString("devId");
            if (!json.isNull("devSer")) deviceSer = json.getString("devSer");
            if (!json.isNull("devCid")) deviceCid = json.getString("devCid");


            if (!json.isNull("devName")) deviceName = json.getString("devName");
            if (!json.isNull("devUsrName")) devUserName = json.getString("devUsrName");
            if (!json.isNull("devPsw")) devPassword = json.getString("devPsw");
            if (!json.isNull("devSetPsw")) devSettingPsw = json.getString("devSetPsw");
            if (!json.isNull("devModel")) deviceModel = json.getString("devModel");


            //Dev parameters from system
            if (!json.isNull("devTemp")) deviceTemp = json.getString("devTemp");
            if (!json.isNull("devTime")) deviceTime = json.getString("devTime");
            if (!json.isNull("devUpTime")) deviceUpTime = json.getString("devUpTime");

            if (!json.isNull("devPblIp")) devicePublicIp = json.getString("devPblIp");
            if (!json.isNull("devLclIp")) deviceLocalIp = json.getString("devLclIp");
            if (!json.isNull("devMac")) deviceMac = json.getString("devMac");

            //Update port and server addr
            if (!json.isNull("devPort")) devicePort = json.getString("devPort");
            if (!json.isNull("svrPort")) serverPort = json.getString("svrPort");
            if (!json.isNull("svrAddr")) serverAddr = json.getString("svrAddr");
            if (!json.isNull("svrEnbl")) serverEnabled = json.getBoolean("svrEnbl");
            // A reported server status also resets lastServerConStatus to -2 in the same step.
            if (!json.isNull("svrSts")) {
                SmartTransceiverSetActivity.serverConStatus = json.getInt("svrSts");
                SmartTransceiverSetActivity.lastServerConStatus = -2;
            }

            if (!json.isNull("altSvrPort")) altServerPort = json.getString("altSvrPort");
            if (!json.isNull("altSvrAddr")) altServerAddr = json.getString("altSvrAddr");
            if (!json.isNull("altSvrEnbl")) altServerEnabled = json.getBoolean("altSvrEnbl");
            // altSvrUsed is stored on the activity, not in a field of this class.
            if (!json.isNull("altSvrUsed")) SmartTransceiverSetActivity.altServerUsed = json.getBoolean("altSvrUsed");
            if (!json.isNull("clientCon")) {
                connectedClient = json.getString("clientCon");
                lastConnectedClient = "reqUpdate";
            }


            if (!json.isNull("devIp")) deviceIp = json.getString("devIp");
            if (!json.isNull("ssid")) ssid = json.getString("ssid");
            if (!json.isNull("ssidPsw")) ssidPsw = json.getString("ssidPsw");

            //Update status
            if (!json.isNull("RxTxSts")) RxTxStatus = json.getInt("RxTxSts");
            if (!json.isNull("usrRxTxSts")) userRxTxStatus = json.getInt("usrRxTxSts");
            // This only updates the field; the button changes when updateDisplay or
            // updZelloWorkMode runs.
            if (!json.isNull("zwMode")) zelloWorkMode = json.getBoolean("zwMode");
            if (!json.isNull("zlSwState")) zelloAccountState = json.getInt("zlSwState");
            if (!json.isNull("zwState")) zelloWorkState = json.getInt("zwState");

            //Update contacts

            if (!json.isNull("zwContact")) {
                // getJSonArray returns a CopyOnWriteArrayList in every case, so this cast holds; a
                // value that is not an array makes getJSONArray throw JSONException before the
                // flag is raised.
                zelloWork_contactsName = (CopyOnWriteArrayList<String>) getJSonArray(json.getJSONArray("zwContact").toString());
                reqUpdateZwContactSp = true;
            }
            if (!json.isNull("zlContact")) {
                // The contacts are read as text and handed to Gson, which builds new StateVO
                // objects in a new list that replaces the old one.
                String zlJson = json.getString("zlContact");
                Gson gson = new Gson();
                zelloContactListVOs = gson.fromJson(zlJson, new TypeToken<CopyOnWriteArrayList<StateVO>>(){}.getType());
                reqUpdateZlContactSp = true;
            }

            if (!json.isNull("ddnsSts")) lastDdnsStatus = json.getInt("ddnsSts");


            if (!json.isNull("zwContactSel")) {
                zelloWorkContactSelPos = json.getInt("zwContactSel");
            }
            if (!json.isNull("zlContactSel")) {
                zelloContactSelPos = json.getInt("zlContactSel");
            }

            if (!json.isNull("crnsong")) currentSong = json.getString("crnsong");

            if (!json.isNull("mpPlay")) mpPlay = json.getBoolean("mpPlay");
            if (!json.isNull("mpPause")) mpPause = json.getBoolean("mpPause");

            // Volumes also move their seek bars here when those views exist, so the bars follow
            // the device before updateDisplay runs; deviceModel was already updated above from the
            // same object, so a packet with a new model and new volumes is judged by the new
            // model.
            if (!json.isNull("rxVol")) {
                rxVol = json.getInt("rxVol");
                if ((SmartTransceiverSetActivity.RxVolSb)!=null) SmartTransceiverSetActivity.RxVolSb.setProgress(rxVol);
            }
            if (!json.isNull("mpVol")) {
                mpVol = json.getInt("mpVol");
                if ((SmartTransceiverSetActivity.MpVolSb)!=null) SmartTransceiverSetActivity.MpVolSb.setProgress(mpVol);
            }
            if (!json.isNull("exMstVol")) {
                exMstVol = json.getInt("exMstVol");
                if ((SmartTransceiverSetActivity.ExMstVolSb)!=null && deviceModel.contains(EXTSPK_SERIES))
                    SmartTransceiverSetActivity.ExMstVolSb.setProgress(exMstVol);
            }
            if (!json.isNull("ex1Vol")) {
                ex1Vol = json.getInt("ex1Vol");
                if ((SmartTransceiverSetActivity.Ex1VolSb)!=null && deviceModel.contains(EXTSPK_SERIES))
                    SmartTransceiverSetActivity.Ex1VolSb.setProgress(ex1Vol);
            }
            if (!json.isNull("ex2Vol")) {
                ex2Vol = json.getInt("ex2Vol");
                if ((SmartTransceiverSetActivity.Ex2VolSb)!=null && deviceModel.contains(EXTSPK_SERIES))
                    SmartTransceiverSetActivity.Ex2VolSb.setProgress(ex2Vol);
            }
            if (!json.isNull("exMp1Vol")) {
                exMp1Vol = json.getInt("exMp1Vol");
                if ((SmartTransceiverSetActivity.ExMp1VolSb)!=null && deviceModel.contains(EXTSPK_SERIES))
                    SmartTransceiverSetActivity.ExMp1VolSb.setProgress(exMp1Vol);
            }
            if (!json.isNull("exMp2Vol")) {
                exMp2Vol = json.getInt("exMp2Vol");
                if ((SmartTransceiverSetActivity.ExMp2VolSb)!=null && deviceModel.contains(EXTSPK_SERIES))
                    SmartTransceiverSetActivity.ExMp2VolSb.setProgress(exMp2Vol);
            }
            if (!json.isNull("exMicVol")) {
                exMicVol = json.getInt("exMicVol");
                if ((SmartTransceiverSetActivity.ExMicVolSb)!=null && deviceModel.contains(EXTSPK_SERIES))
                    SmartTransceiverSetActivity.ExMicVolSb.setProgress(exMicVol);
            }
            if (!json.isNull("vcVol")) {
                vcVol = json.getInt("vcVol");
                if ((SmartTransceiverSetActivity.VcVolSb)!=null) SmartTransceiverSetActivity.VcVolSb.setProgress(vcVol);
            }


            if (!json.isNull("routerAddr")) routerAddr = json.getString("routerAddr");

            if (!json.isNull("mCh")) monitoringCh = json.getString("mCh");
            if (!json.isNull("mTmOut")) monitoringTmOut = json.getInt("mTmOut");

            if (!json.isNull("rxMaxVol")) rxMaxVol = json.getInt("rxMaxVol");
            if (!json.isNull("rxMinVol")) rxMinVol = json.getInt("rxMinVol");
            if (!json.isNull("mpMaxVol")) mpMaxVol = json.getInt("mpMaxVol");
            if (!json.isNull("mpMinVol")) mpMinVol = json.getInt("mpMinVol");

            // Speaker and monitoring status are received only; toJSonString does not send them.
            if (!json.isNull("extSp")) extSpeakerSts = json.getInt("extSp");
            if (!json.isNull("usrSp")) usrExtSpeakerSts = json.getInt("usrSp");
            if (!json.isNull("mSts")) monitoringSts = json.getBoolean("mSts");

            if (!json.isNull("chLock")) chLockEnabled = json.getBoolean("chLock");
            if (!json.isNull("mMode")) monitoringToggleMode = json.getBoolean("mMode");
            if (!json.isNull("mCall")) miscBeepEnabled = json.getBoolean("mCall");
            if (!json.isNull("mMDlver")) msgDeliveryBeepEnabled = json.getBoolean("mMDlver");
            if (!json.isNull("voice")) voiceEnabled = json.getBoolean("voice");
            if (!json.isNull("usbAuto")) usbAutoPlay = json.getBoolean("usbAuto");
            if (!json.isNull("usbAutoUpd")) usbAutoUpdate = json.getBoolean("usbAutoUpd");

            if (!json.isNull("zlNet")) zelloNetwork = json.getString("zlNet");
            if (!json.isNull("zlUser")) zelloUser = json.getString("zlUser");
            if (!json.isNull("zlPsw")) zelloPassword = json.getString("zlPsw");
            if (!json.isNull("zwNet")) zelloWorkNetwork = json.getString("zwNet");
            if (!json.isNull("zwUser")) zelloWorkUser = json.getString("zwUser");
            if (!json.isNull("zwPsw")) zelloWorkPassword = json.getString("zwPsw");

            if (!json.isNull("ddnsPrv")) ddnsProvider = json.getInt("ddnsPrv");
            if (!json.isNull("ddnsHost")) ddnsHost = json.getString("ddnsHost");
            if (!json.isNull("ddnsUsr")) ddnsUser = json.getString("ddnsUsr");
            if (!json.isNull("ddnsPsw")) ddnsPsw = json.getString("ddnsPsw");

            if (!json.isNull("mtTime")) SmartTransceiverSetActivity.maintenanceTime = json.getString("mtTime");
            if (!json.isNull("mtSts"))  SmartTransceiverSetActivity.maintenanceSts = json.getBoolean("mtSts");

            // Reached only when every present key parsed; this is the one place reqUpdateSetting
            // becomes true.
            Log.d("TEST", "[DeviceData]Receaved JSon package valid!");
            reqUpdateSetting = true;
        } catch (JSONException e) {
            // Parse errors are only logged; fields set before the failing key keep their new
            // values.
            Log.d("TEST", "[DeviceData]Receaved JSon package Error!");
            e.printStackTrace();
        }
    }


    /**
     * Shows the account mode on ZelloAccSwBt: blue drawable and one label when zelloWorkMode is
     * true, yellow drawable and another label when false, then copies zelloWorkMode into
     * lastZelloWorkMode so a later comparison sees no pending change. ZelloAccSwBt is used without
     * a null check, so the button must exist; View.setBackground needs API 16, which the
     * annotation states.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static void updZelloWorkMode() {
        Log.d("TEST", "UPDATE ZELLO WORK MODE!");
        if (zelloWorkMode) {
            SmartTransceiverSetActivity.ZelloAccSwBt.setBackground(SmartTransceiverSetActivity.SmartTransceiverSetAct.getResources().getDrawable(R.drawable.btn_blue));
            SmartTransceiverSetActivity.ZelloAccSwBt.setText("ZELLO WORK");
        } else {
            SmartTransceiverSetActivity.ZelloAccSwBt.setBackground(SmartTransceiverSetActivity.SmartTransceiverSetAct.getResources().getDrawable(R.drawable.btn_yellow));
            SmartTransceiverSetActivity.ZelloAccSwBt.setText("ZELLO");
        }
        lastZelloWorkMode = zelloWorkMode;
    }

    /**
     * Colours the receive and transmit indicators for a code: 1 makes receive lightgreen, 0 makes
     * both midwhite, and anything else, such as 2 or -1, makes transmit lightgreen; the other
     * indicator is reset to midwhite each time. Does nothing unless both views exist.
     */
    public static void updRxTxStatus(int rxTxSts) {
        // Update Rx Tx status indicators if visible
        if (SmartTransceiverSetActivity.ZelloRxTv != null && SmartTransceiverSetActivity.ZelloTxTv != null) {
            switch (rxTxSts) {
                //Receaved
                case 1:
                    SmartTransceiverSetActivity.ZelloRxTv.setBackgroundColor(SmartTransceiverSetActivity.SmartTransceiverSetAct.getResources().getColor(R.color.lightgreen));
                    SmartTransceiverSetActivity.ZelloTxTv.setBackgroundColor(SmartTransceiverSetActivity.SmartTransceiverSetAct.getResources().getColor(R.color.midwhite));
                    break;
                //No data send/receaved
                case 0:
                    SmartTransceiverSetActivity.ZelloRxTv.setBackgroundColor(SmartTransceiverSetActivity.SmartTransceiverSetAct.getResources().getColor(R.color.midwhite));
                    SmartTransceiverSetActivity.ZelloTxTv.setBackgroundColor(SmartTransceiverSetActivity.SmartTransceiverSetAct.getResources().getColor(R.color.midwhite));
                    break;
                //Transmitted
                default:
                    SmartTransceiverSetActivity.ZelloTxTv.setBackgroundColor(SmartTransceiverSetActivity.SmartTransceiverSetAct.getResources().getColor(R.color.lightgreen));
                    SmartTransceiverSetActivity.ZelloRxTv.setBackgroundColor(SmartTransceiverSetActivity.SmartTransceiverSetAct.getResources().getColor(R.color.midwhite));
                    break;
            }
        }
    }

    /**
     * Same colouring as updRxTxStatus for the user indicators, with the code taken from the
     * userRxTxStatus field.
     */
    public static void updUserRxTxStatus(int RxTxSts) {
        // Update user Rx Tx status indicators if visible
        if (SmartTransceiverSetActivity.UserZelloRxTv != null && SmartTransceiverSetActivity.UserZelloTxTv != null) {
            switch (userRxTxStatus) {
                //Receaved
                case 1:
                    SmartTransceiverSetActivity.UserZelloRxTv.setBackgroundColor(SmartTransceiverSetActivity.SmartTransceiverSetAct.getResources().getColor(R.color.lightgreen));
                    SmartTransceiverSetActivity.UserZelloTxTv.setBackgroundColor(SmartTransceiverSetActivity.SmartTransceiverSetAct.getResources().getColor(R.color.midwhite));
                    break;
                //No data send/receaved
                case 0:
                    SmartTransceiverSetActivity.UserZelloRxTv.setBackgroundColor(SmartTransceiverSetActivity.SmartTransceiverSetAct.getResources().getColor(R.color.midwhite));
                    SmartTransceiverSetActivity.UserZelloTxTv.setBackgroundColor(SmartTransceiverSetActivity.SmartTransceiverSetAct.getResources().getColor(R.color.midwhite));
                    break;
                //Transmitted
                default:
                    SmartTransceiverSetActivity.UserZelloTxTv.setBackgroundColor(SmartTransceiverSetActivity.SmartTransceiverSetAct.getResources().getColor(R.color.lightgreen));
                    SmartTransceiverSetActivity.UserZelloRxTv.setBackgroundColor(SmartTransceiverSetActivity.SmartTransceiverSetAct.getResources().getColor(R.color.midwhite));
                    break;
            }
        }
    }

    /**
     * Pushes the fields into the activity's widgets. It shows exactly one of three mode layouts:
     * deviceMode 1 or 2 selects its own, any other value, including 0, selects Layout_Mode0.
     * Status indicators, volume bars and read-only texts are refreshed each time; editable texts,
     * switches and checkboxes only while the isDataSettingChange flag is false, so pending edits
     * survive. It ends by refreshing the DDNS and account-state controls and, when lastCursorSave
     * is set, restoring the edit cursor.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static void updateDisplay() {
        //Set flag User not touch data
        SmartTransceiverSetActivity.userIsInteracting = false;

        // All three are hidden first so the switch below leaves exactly one visible; the layouts
        // are used without null checks, so they must exist.
        SmartTransceiverSetActivity.Layout_Mode0.setVisibility(View.GONE);
        SmartTransceiverSetActivity.Layout_Mode1.setVisibility(View.GONE);
        SmartTransceiverSetActivity.Layout_Mode2.setVisibility(View.GONE);

        switch (deviceMode) {
            case 1: {
                SmartTransceiverSetActivity.Layout_Mode1.setVisibility(View.VISIBLE);
                break;
            }

            case 2: {
                SmartTransceiverSetActivity.Layout_Mode2.setVisibility(View.VISIBLE);
                break;
            }
            default: {
                SmartTransceiverSetActivity.Layout_Mode0.setVisibility(View.VISIBLE);
                break;
            }
        }


        //Update Rx Tx indicators
        updRxTxStatus (RxTxStatus);
        // Both indicator pairs are recoloured on every refresh, whatever changed.
        updUserRxTxStatus (userRxTxStatus);
        //Update Zello work mode
        updZelloWorkMode();
//----------
        if (SmartTransceiverSetActivity.ZelloAccSwBt!=null){
            if (lastZelloWorkMode != zelloWorkMode) updZelloWorkMode();
        }
//----------
        //Display current song name if needed
        if (SmartTransceiverSetActivity.SongNameTv!=null){
            // The text is replaced only when it differs, so an unchanged song name is not set
            // again on each refresh.
            String disp = SmartTransceiverSetActivity.SongNameTv.getText().toString();
            if (!disp.equals(currentSong))
                SmartTransceiverSetActivity.SongNameTv.setText(currentSong);
        }
//---------------
        // Update Ssid password if changed
        if (SmartTransceiverSetActivity.SsidPswEx!=null && !SmartTransceiverSetActivity.ssidPswChange) {
            // ssidPsw has its own guard: it is overwritten only while ssidPswChange is false,
            // independent of the isDataSettingChange flag.
            SmartTransceiverSetActivity.SsidPswEx.setText(ssidPsw);
        }
//--------------
        //Play and Pause button
        if (SmartTransceiverSetActivity.PlayBtn!=null)SmartTransceiverSetActivity.updatePlayBtn();

        // These bars are set outside the edit guard, so the device's volumes apply even while
        // edits are pending; VcVolSb, by contrast, is set inside it.
        if ((SmartTransceiverSetActivity.RxVolSb)!=null) SmartTransceiverSetActivity.RxVolSb.setProgress(rxVol);
        if ((SmartTransceiverSetActivity.ExMstVolSb)!=null && deviceModel.contains(EXTSPK_SERIES)) SmartTransceiverSetActivity.ExMstVolSb.setProgress(exMstVol);
        if ((SmartTransceiverSetActivity.Ex1VolSb)!=null && deviceModel.contains(EXTSPK_SERIES)) SmartTransceiverSetActivity.Ex1VolSb.setProgress(ex1Vol);
        if ((SmartTransceiverSetActivity.Ex2VolSb)!=null && deviceModel.contains(EXTSPK_SERIES)) SmartTransceiverSetActivity.Ex2VolSb.setProgress(ex2Vol);
        if ((SmartTransceiverSetActivity.ExMp1VolSb)!=null && deviceModel.contains(EXTSPK_SERIES)) SmartTransceiverSetActivity.ExMp1VolSb.setProgress(exMp1Vol);
        if ((SmartTransceiverSetActivity.ExMp2VolSb)!=null && deviceModel.contains(EXTSPK_SERIES)) SmartTransceiverSetActivity.ExMp2VolSb.setProgress(exMp2Vol);
        if ((SmartTransceiverSetActivity.ExMicVolSb)!=null && deviceModel.contains(EXTSPK_SERIES)) SmartTransceiverSetActivity.ExMicVolSb.setProgress(exMicVol);
        if ((SmartTransceiverSetActivity.MpVolSb)!=null) SmartTransceiverSetActivity.MpVolSb.setProgress(mpVol);

        // Read-only device values, shown whenever their views exist.
        if ((SmartTransceiverSetActivity.DevTempTv)!=null) SmartTransceiverSetActivity.DevTempTv.setText(deviceTemp);
        if ((SmartTransceiverSetActivity.DevTimeTv)!=null) SmartTransceiverSetActivity.DevTimeTv.setText(deviceTime);
        if ((SmartTransceiverSetActivity.DevPblIpMtv)!=null) SmartTransceiverSetActivity.DevPblIpMtv.setText(devicePublicIp);
        if ((SmartTransceiverSetActivity.DevLclIpMtv)!=null) SmartTransceiverSetActivity.DevLclIpMtv.setText(deviceLocalIp);
        if ((SmartTransceiverSetActivity.DevMacMtv)!=null) SmartTransceiverSetActivity.DevMacMtv.setText(deviceMac);

        // Everything in this block is user-editable; skipping it while edits are pending keeps
        // typed values from being replaced by the device's copy.
        if (! isDataSettingChange) {
            if ((SmartTransceiverSetActivity.SsidEx) != null) SmartTransceiverSetActivity.SsidEx.setText(ssid);
            if ((SmartTransceiverSetActivity.RouterAddrEx) != null)
                SmartTransceiverSetActivity.RouterAddrEx.setText(routerAddr);
            if ((SmartTransceiverSetActivity.MonitoringChEx) != null)
                SmartTransceiverSetActivity.MonitoringChEx.setText(monitoringCh);
            if ((SmartTransceiverSetActivity.MonitoringTmoutEx) != null)
                SmartTransceiverSetActivity.MonitoringTmoutEx.setText(String.valueOf(monitoringTmOut));

            if ((SmartTransceiverSetActivity.RxVolMaxEx) != null)
                SmartTransceiverSetActivity.RxVolMaxEx.setText(String.valueOf(rxMaxVol));
            if ((SmartTransceiverSetActivity.RxVolMinEx) != null)
                SmartTransceiverSetActivity.RxVolMinEx.setText(String.valueOf(rxMinVol));
            if ((SmartTransceiverSetActivity.MpVolMaxEx) != null)
                SmartTransceiverSetActivity.MpVolMaxEx.setText(String.valueOf(mpMaxVol));
            if ((SmartTransceiverSetActivity.MpVolMinEx) != null)
                SmartTransceiverSetActivity.MpVolMinEx.setText(String.valueOf(mpMinVol));

            if ((SmartTransceiverSetActivity.VcVolSb)!=null) SmartTransceiverSetActivity.VcVolSb.setProgress(vcVol);

            if ((SmartTransceiverSetActivity.ChLockSw) != null) SmartTransceiverSetActivity.ChLockSw.setChecked(chLockEnabled);
            if ((SmartTransceiverSetActivity.MonToggleModeSw)!=null) SmartTransceiverSetActivity.MonToggleModeSw.setChecked(monitoringToggleMode);
            if ((SmartTransceiverSetActivity.MiscCallSw)!=null) SmartTransceiverSetActivity.MiscCallSw.setChecked(miscBeepEnabled);
            if ((SmartTransceiverSetActivity.MsgDeliverySw)!=null) SmartTransceiverSetActivity.MsgDeliverySw.setChecked(msgDeliveryBeepEnabled);
            if ((SmartTransceiverSetActivity.VoiceSw)!=null) SmartTransceiverSetActivity.VoiceSw.setChecked(voiceEnabled);
            if ((SmartTransceiverSetActivity.UsbAutoPlaySw)!=null) SmartTransceiverSetActivity.UsbAutoPlaySw.setChecked(usbAutoPlay);
            if ((SmartTransceiverSetActivity.UsbAutoUpdateSw)!=null) SmartTransceiverSetActivity.UsbAutoUpdateSw.setChecked(usbAutoUpdate);

            if ((SmartTransceiverSetActivity.ZlNetEx) != null) SmartTransceiverSetActivity.ZlNetEx.setText(zelloNetwork);
            if ((SmartTransceiverSetActivity.ZlUserEx) != null) SmartTransceiverSetActivity.ZlUserEx.setText(zelloUser);
            if ((SmartTransceiverSetActivity.ZlPswEx) != null) SmartTransceiverSetActivity.ZlPswEx.setText(zelloPassword);
            if ((SmartTransceiverSetActivity.ZwNetEx) != null) SmartTransceiverSetActivity.ZwNetEx.setText(zelloWorkNetwork);
            if ((SmartTransceiverSetActivity.ZwUserEx) != null) SmartTransceiverSetActivity.ZwUserEx.setText(zelloWorkUser);
            if ((SmartTransceiverSetActivity.ZwPswEx) != null) SmartTransceiverSetActivity.ZwPswEx.setText(zelloWorkPassword);

            if ((SmartTransceiverSetActivity.DevPortEx) != null) SmartTransceiverSetActivity.DevPortEx.setText(devicePort);
            if ((SmartTransceiverSetActivity.DevNameEx) != null) SmartTransceiverSetActivity.DevNameEx.setText(deviceName);
            if ((SmartTransceiverSetActivity.DevUserNameEx) != null) SmartTransceiverSetActivity.DevUserNameEx.setText(devUserName);
            if ((SmartTransceiverSetActivity.DevPasswordEx) != null) SmartTransceiverSetActivity.DevPasswordEx.setText(devPassword);
            if ((SmartTransceiverSetActivity.DevSetPswEx) != null) SmartTransceiverSetActivity.DevSetPswEx.setText(devSettingPsw);
            if ((SmartTransceiverSetActivity.DevUpTimeTv)!=null) SmartTransceiverSetActivity.DevUpTimeTv.setText(deviceUpTime);
            if ((SmartTransceiverSetActivity.ServerPortEx) != null) SmartTransceiverSetActivity.ServerPortEx.setText(serverPort);
            if ((SmartTransceiverSetActivity.ServerAddrEx) != null) SmartTransceiverSetActivity.ServerAddrEx.setText(serverAddr);
            if ((SmartTransceiverSetActivity.ServerCb) != null) SmartTransceiverSetActivity.ServerCb.setChecked(serverEnabled);

            if ((SmartTransceiverSetActivity.AltServerPortEx) != null) SmartTransceiverSetActivity.AltServerPortEx.setText(altServerPort);
            if ((SmartTransceiverSetActivity.AltServerAddrEx) != null) SmartTransceiverSetActivity.AltServerAddrEx.setText(altServerAddr);
            if ((SmartTransceiverSetActivity.AltServerCb) != null) SmartTransceiverSetActivity.AltServerCb.setChecked(altServerEnabled);

            // ddnsProvider is used directly as the spinner position, so provider codes must match
            // the spinner's item order.
            if ((SmartTransceiverSetActivity.DdnsProviderSp) != null) SmartTransceiverSetActivity.DdnsProviderSp.setSelection(ddnsProvider);
            if ((SmartTransceiverSetActivity.DdnsHostEx) != null) SmartTransceiverSetActivity.DdnsHostEx.setText(ddnsHost);
            if ((SmartTransceiverSetActivity.DdnsUserEx) != null) SmartTransceiverSetActivity.DdnsUserEx.setText(ddnsUser);
            if ((SmartTransceiverSetActivity.DdnsPswEx) != null) SmartTransceiverSetActivity.DdnsPswEx.setText(ddnsPsw);

            if ((SmartTransceiverSetActivity.MaintenanceEx) != null) SmartTransceiverSetActivity.MaintenanceEx.setText(SmartTransceiverSetActivity.maintenanceTime);
            if ((SmartTransceiverSetActivity.MaintenanceCb) != null) SmartTransceiverSetActivity.MaintenanceCb.setChecked(SmartTransceiverSetActivity.maintenanceSts);

            // For models without EXTSPK_SERIES in their name, including an empty deviceModel, the
            // speaker button is disabled and relabelled; for other models it is only enabled and
            // its label is left unchanged here.
            if ((SmartTransceiverSetActivity.ExtSpkSwBt)!=null){
                if (!(deviceModel.contains(EXTSPK_SERIES))) {
                    SmartTransceiverSetActivity.ExtSpkSwBt.setEnabled(false);
                    SmartTransceiverSetActivity.ExtSpkSwBt.setText("INT SPEAKER");
                } else SmartTransceiverSetActivity.ExtSpkSwBt.setEnabled(true);
            }

            // updateDdnsEnabled runs only inside the guard, with the stored provider code.
            SmartTransceiverSetActivity.updateDdnsEnabled(ddnsProvider);
        }
            // These calls run on every refresh regardless of the edit flag.
            SmartTransceiverSetActivity.updateDdnsStatus(lastDdnsStatus);

            SmartTransceiverSetActivity.updateZelloButtonSw(zelloAccountState);
            SmartTransceiverSetActivity.updateZwStateButton(zelloWorkState);

            // Done last because the setText calls above reset an EditText's cursor.
            if (SmartTransceiverSetActivity.lastCursorSave) SmartTransceiverSetActivity.restoreEditTextCursor();

    }
    /**
     * Copies the editable widgets back into the fields, the reverse of updateDisplay's guarded
     * block. Each widget is dereferenced without a null check, so all of them must exist or a
     * NullPointerException is thrown; numeric fields go through SmartTransceiverUtils.getInt.
     */
    public static void readDisplay(){
        //Dev parameters
        deviceName = SmartTransceiverSetActivity.DevNameEx.getText().toString();
        devUserName = SmartTransceiverSetActivity.DevUserNameEx.getText().toString();
        devPassword = SmartTransceiverSetActivity.DevPasswordEx.getText().toString();
        devSettingPsw = SmartTransceiverSetActivity.DevSetPswEx.getText().toString();
        devicePort = SmartTransceiverSetActivity.DevPortEx.getText().toString();

        serverPort = SmartTransceiverSetActivity.ServerPortEx.getText().toString();
        serverAddr = SmartTransceiverSetActivity.ServerAddrEx.getText().toString();
        serverEnabled = SmartTransceiverSetActivity.ServerCb.isChecked();

        altServerPort = SmartTransceiverSetActivity.AltServerPortEx.getText().toString();
        altServerAddr = SmartTransceiverSetActivity.AltServerAddrEx.getText().toString();
        altServerEnabled = SmartTransceiverSetActivity.AltServerCb.isChecked();

        //Settings
        ssid = SmartTransceiverSetActivity.SsidEx.getText().toString();
        ssidPsw = SmartTransceiverSetActivity.SsidPswEx.getText().toString();

        routerAddr = SmartTransceiverSetActivity.RouterAddrEx.getText().toString();
        monitoringCh = SmartTransceiverSetActivity.MonitoringChEx.getText().toString();
        monitoringTmOut = SmartTransceiverUtils.getInt(SmartTransceiverSetActivity.MonitoringTmoutEx.getText().toString());

        rxMaxVol = SmartTransceiverUtils.getInt(SmartTransceiverSetActivity.RxVolMaxEx.getText().toString());
        rxMinVol = SmartTransceiverUtils.getInt(SmartTransceiverSetActivity.RxVolMinEx.getText().toString());
        mpMaxVol = SmartTransceiverUtils.getInt(SmartTransceiverSetActivity.MpVolMaxEx.getText().toString());
        mpMinVol = SmartTransceiverUtils.getInt(SmartTransceiverSetActivity.MpVolMinEx.getText().toString());

        zelloNetwork = SmartTransceiverSetActivity.ZlNetEx.getText().toString();
        zelloUser = SmartTransceiverSetActivity.ZlUserEx.getText().toString();
        zelloPassword = SmartTransceiverSetActivity.ZlPswEx.getText().toString();
        zelloWorkNetwork = SmartTransceiverSetActivity.ZwNetEx.getText().toString();
        zelloWorkUser = SmartTransceiverSetActivity.ZwUserEx.getText().toString();
        zelloWorkPassword = SmartTransceiverSetActivity.ZwPswEx.getText().toString();

        ddnsHost = SmartTransceiverSetActivity.DdnsHostEx.getText().toString();
        ddnsUser = SmartTransceiverSetActivity.DdnsUserEx.getText().toString();
        ddnsPsw = SmartTransceiverSetActivity.DdnsPswEx.getText().toString();

        // Maintenance values are written back to the activity's own fields, the same place
        // toJSonString reads them from.
        SmartTransceiverSetActivity.maintenanceTime = SmartTransceiverSetActivity.MaintenanceEx.getText().toString();
        SmartTransceiverSetActivity.maintenanceSts = SmartTransceiverSetActivity.MaintenanceCb.isChecked();
    }

    /**
     * Reports whether any compared widget differs from its stored value, returning at the first
     * difference. Text is compared exactly, so a trailing space counts; numbers are compared as
     * String.valueOf text, e.g. a stored monitoringTmOut of 30 equals a field showing 30, while
     * 030 or an empty field counts as a change. Like readDisplay, it needs every widget it reads
     * to exist.
     */
    public static boolean isDataSettingChange(){
        if (!monitoringCh.equals(SmartTransceiverSetActivity.MonitoringChEx.getText().toString())) return true;
        if (!String.valueOf(monitoringTmOut).equals(SmartTransceiverSetActivity.MonitoringTmoutEx.getText().toString())) return true;

        if (!String.valueOf(rxMaxVol).equals(SmartTransceiverSetActivity.RxVolMaxEx.getText().toString())) return true;
        if (!String.valueOf(rxMinVol).equals(SmartTransceiverSetActivity.RxVolMinEx.getText().toString())) return true;
        if (!String.valueOf(mpMaxVol).equals(SmartTransceiverSetActivity.MpVolMaxEx.getText().toString())) return true;
        if (!String.valueOf(mpMinVol).equals(SmartTransceiverSetActivity.MpVolMinEx.getText().toString())) return true;

        if (!deviceName.equals(SmartTransceiverSetActivity.DevNameEx.getText().toString())) return true;
        if (!devUserName.equals(SmartTransceiverSetActivity.DevUserNameEx.getText().toString())) return true;
        if (!devPassword.equals(SmartTransceiverSetActivity.DevPasswordEx.getText().toString())) return true;
        if (!devSettingPsw.equals(SmartTransceiverSetActivity.DevSetPswEx.getText().toString())) return true;
        if (!devicePort.equals(SmartTransceiverSetActivity.DevPortEx.getText().toString())) return true;
        if (!serverPort.equals(SmartTransceiverSetActivity.ServerPortEx.getText().toString())) return true;
        if (!serverAddr.equals(SmartTransceiverSetActivity.ServerAddrEx.getText().toString())) return true;
        if (!(serverEnabled == SmartTransceiverSetActivity.ServerCb.isChecked())) return true;

        if (!altServerPort.equals(SmartTransceiverSetActivity.AltServerPortEx.getText().toString())) return true;
        if (!altServerAddr.equals(SmartTransceiverSetActivity.AltServerAddrEx.getText().toString())) return true;
        if (!(altServerEnabled == SmartTransceiverSetActivity.AltServerCb.isChecked())) return true;

        if (!(chLockEnabled == SmartTransceiverSetActivity.ChLockSw.isChecked())) return true;
        if (!(monitoringToggleMode == SmartTransceiverSetActivity.MonToggleModeSw.isChecked())) return true;
        if (!(miscBeepEnabled == SmartTransceiverSetActivity.MiscCallSw.isChecked())) return true;
        if (!(msgDeliveryBeepEnabled == SmartTransceiverSetActivity.MsgDeliverySw.isChecked())) return true;
        if (!(voiceEnabled == SmartTransceiverSetActivity.VoiceSw.isChecked())) return true;
        if (!(usbAutoPlay == SmartTransceiverSetActivity.UsbAutoPlaySw.isChecked())) return true;
        if (!(usbAutoUpdate == SmartTransceiverSetActivity.UsbAutoUpdateSw.isChecked())) return true;

        if (!zelloNetwork.equals(SmartTransceiverSetActivity.ZlNetEx.getText().toString())) return true;
        if (!zelloUser.equals(SmartTransceiverSetActivity.ZlUserEx.getText().toString())) return true;
        if (!zelloPassword.equals(SmartTransceiverSetActivity.ZlPswEx.getText().toString())) return true;
        if (!zelloWorkNetwork.equals(SmartTransceiverSetActivity.ZwNetEx.getText().toString())) return true;
        if (!zelloWorkUser.equals(SmartTransceiverSetActivity.ZwUserEx.getText().toString())) return true;
        if (!zelloWorkPassword.equals(SmartTransceiverSetActivity.ZwPswEx.getText().toString())) return true;
        if (!routerAddr.equals(SmartTransceiverSetActivity.RouterAddrEx.getText().toString())) return true;

        if (!ddnsHost.equals(SmartTransceiverSetActivity.DdnsHostEx.getText().toString())) return true;
        if (!ddnsUser.equals(SmartTransceiverSetActivity.DdnsUserEx.getText().toString())) return true;
        if (!ddnsPsw.equals(SmartTransceiverSetActivity.DdnsPswEx.getText().toString())) return true;

        if (!SmartTransceiverSetActivity.maintenanceTime.equals(SmartTransceiverSetActivity.MaintenanceEx.getText().toString())) return true;
        if (!(SmartTransceiverSetActivity.maintenanceSts == SmartTransceiverSetActivity.MaintenanceCb.isChecked())) return true;

        return false;
    }


    /**
     * Parses JSON array text into a CopyOnWriteArrayList of strings, one entry per element, with
     * non-string elements converted by JSONArray.getString, e.g. ["x", 5] gives x and 5. Any
     * failure, including null or non-array text, yields a new empty list instead of an exception,
     * so callers never receive null.
     */
    public static List<String> getJSonArray(String jsonString) {
        try {
            // Each element of the JSON array is one entry, whatever commas or quotes it holds.
            JSONArray array = new JSONArray(jsonString);
            List<String> list = new CopyOnWriteArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(array.getString(i));
            return list;
        } catch (Exception e) {
            return new CopyOnWriteArrayList<>();
        }
    }

    /**
     * Alias of getJSonArray for DDNS log lists, with the same empty-list fallback.
     */
    public static List<String> getDdnsListJSONArray(String jsonString) {
        return getJSonArray(jsonString);
    }

    /**
     * Reads an object with the song list under list and optionally its index under pos. When list
     * is present, pos (if any) goes to SettingData.currentSongPos, the registered callback
     * receives one parsed copy and the caller gets a separately parsed copy, so changing one
     * leaves the other alone. When list is missing or null, or parsing throws, the callback (if
     * registered) and the caller both get empty lists; pos may already have been stored by then.
     */
    public static List<String> getSongListJSONString (String jsonString) {

        try   {
            JSONObject json = new JSONObject(jsonString);

            if (!json.isNull("list")) {
                if (!json.isNull("pos")) {
                    SettingData.currentSongPos = json.getInt("pos");
                }
                    JSONArray songs = json.getJSONArray("list");
                if (Interface.getSongListCback!= null)
                    Interface.getSongListCback.GetSongListCall(getJSonArray(songs.toString()));
                return getJSonArray(songs.toString());
            }
        } catch (Exception e) { }
        // Failure also reaches the callback, as an empty list rather than no call.
        if (Interface.getSongListCback!= null) Interface.getSongListCback.GetSongListCall(new CopyOnWriteArrayList<String>());
            return new CopyOnWriteArrayList<>();
    }
}
