/*
 * Turns text messages received from transceiver devices into updates of shared static state in
 * DeviceData, SettingData, SmartTransceiverSetActivity and DeviceSearchActivity, and raises
 * request flags there for other code to act on. prcReceavedData serves the settings screen: it
 * filters by sender and address prefix, trims the text to its first command marker, clears a
 * pending validation request when the reply matches it, then applies the first matching command
 * key. prcReceavedData2 serves device discovery: it suppresses repeats, extracts a device id from
 * the prefix, and adds or selects entries in DeviceSearchActivity.deviceList. After each change to
 * that list it calls fixDeviceList, which removes duplicate entries.
 */
package com.seldelor.smarttransceiversetting;

import android.net.wifi.ScanResult;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import org.apache.commons.lang3.StringUtils;

import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static-only helper; every method reads or writes static fields of other classes, so calls from
 * several threads share that state without any locking here.
 */
public class CommandProccess {
    /**
     * msgFrom, zlCh and zlUsr are only logged; the source address and msg text decide everything
     * else.
     */
    public static void prcReceavedData(InetAddress src, String msgFrom, String zlCh, String zlUsr, String msg) {
        Log.d("TEST2","DATA FROM:"+msgFrom+" zlCh:"+zlCh+" zlUsr:"+zlUsr);
        // Because && binds tighter than ||, a message is accepted when it comes from another host
        // and either has no '%' and no '@' at all, or contains "%M" followed by
        // DeviceData.masterId or by "all".
        if ((!src.getHostAddress().equals(SmartTransceiverUtils.getLocalIp()))&&(!msg.contains("%")&&!msg.contains("@")||msg.contains("%M")&&(msg.contains("%M"+DeviceData.masterId)||msg.contains("%Mall")))){
            // Only the broadcast prefix is removed here; a master-id prefix is discarded by the
            // substring cut below.
            msg=msg.replace("%Mall","");
            // Finds the first command marker; for "%M12!setRxVol=5" sPos is 4 and msg becomes
            // "!setRxVol=5".
            int sPos=StringUtils.indexOfAny(msg,"?!^~");
            // Messages with no '?', '!', '^' or '~' are dropped before any state changes.
            if (sPos==-1) return;
            if (sPos>0) msg=msg.substring(sPos,msg.length());

            // Every accepted message with a marker updates the stored device address, even if no
            // branch below matches it.
            DeviceData.deviceIp=src.getHostAddress();
            // reqValidateCmd holds the last sent command still waiting for an echo; a matching
            // reply ends the wait.
            if (!SmartTransceiverSetActivity.reqValidateCmd.isEmpty()){
                int cPos=SmartTransceiverSetActivity.reqValidateCmd.indexOf("=");
                String valCmd;
                // The command name lies between the leading marker and '='; for "!setRxVol=5",
                // cPos is 9 and valCmd is "setRxVol". A one-character pending command gives an
                // empty valCmd, which every message contains.
                if (cPos>0) valCmd=SmartTransceiverSetActivity.reqValidateCmd.substring(1,cPos);
                else valCmd=SmartTransceiverSetActivity.reqValidateCmd.substring(1);
                // Strips "req" so a request such as "?reqCfg" is matched by its reply: valCmd
                // becomes "Cfg" and matches "!cfg=..." case-insensitively.
                valCmd=valCmd.replace("req","");
                if (msg.toLowerCase().contains(valCmd.toLowerCase())){
                    // Clearing the command and zeroing the delay and retry limit stops further
                    // resends of it.
                    SmartTransceiverSetActivity.reqValidateCmd="";
                    SmartTransceiverSetActivity.sendCmdValidateDly=0;
                    SmartTransceiverSetActivity.rptSendCmdLimit=0;
                }
            }
            // Runs before and apart from the else-if chain, and msg is left unchanged, so a config
            // message is still tested against the branches below.
            if(msg.contains("!cfg=")){
                DeviceData.writeFromJson(msg.replace("!cfg=",""));
                DeviceData.reqUpdateSetting=true;
            }
            // Keys are matched with contains, not as a prefix, so the first branch whose key
            // appears anywhere in msg wins, and branch order matters.
            try {
            if(msg.contains("!clientIdData=")){
                msg=msg.replace("!clientIdData=","");
                Gson gson= new Gson();
                Type type = new TypeToken<CopyOnWriteArrayList<CloudClientIdData>>(){}.getType();
                // Replaces the whole client list with the decoded one; the checks below read from
                // it.
                SmartTransceiverSetActivity.listCloudClientIdData = gson.fromJson(msg, type);
                String sClIg= SmartTransceiverSetActivity.getZlContactUserId(DeviceData.zelloContactSelPos);
                // No client id for the selected contact forces an "on" (1) external speaker status
                // back to 0; so does a client that is not connected to the cloud. Otherwise, if
                // the client has the external speaker function, its status is copied.
                if (sClIg==null||sClIg.isEmpty()){
                    if (DeviceData.usrExtSpeakerSts==1){
                        DeviceData.usrExtSpeakerSts=0;
                    }
                }else{
                    if (DeviceData.usrExtSpeakerSts==1&&!SmartTransceiverSetActivity.isClientConnectedToCloud(sClIg)){
                        DeviceData.usrExtSpeakerSts=0;
                    }else{
                        boolean hfunc=SmartTransceiverSetActivity.isHaveExtSpkFunc(sClIg);
                        if (hfunc) DeviceData.usrExtSpeakerSts=SmartTransceiverSetActivity.getExtSpkStatus(sClIg);
                    }
                }
            }else if(msg.contains("^RxTxSts=")){
                msg=msg.replace("^RxTxSts=","");
                DeviceData.RxTxStatus=SmartTransceiverUtils.getInt(msg);
                DeviceData.reqUpdateRxTxSts=true;
                Log.d("TEST","RxTxStatus --> "+DeviceData.RxTxStatus);
            }else if(msg.contains("^usrRxTxSts=")){
                msg=msg.replace("^usrRxTxSts=","");
                DeviceData.userRxTxStatus=SmartTransceiverUtils.getInt(msg);
                Log.d("TEST","userRxTxStatus --> "+DeviceData.userRxTxStatus);
            }else if(msg.contains("!songlist=")){
                msg=msg.replace("!songlist=","");
                // The decoded list goes to the song-list callback only when one is registered.
                SettingData.listAllSong=DeviceData.getSongListJSONString(msg);
                if (Interface.getSongListCback!=null) Interface.getSongListCback.GetSongListCall(SettingData.listAllSong);
                Log.d("TEST","listAllSong: "+SettingData.listAllSong.size()+" MSG: "+msg);
            }else if(msg.contains("!ddnsLog=")){
                msg=msg.replace("!ddnsLog=","");
                // The payload is URL-decoded before it is parsed as a JSON array.
                DeviceData.ddnsLog=DeviceData.getDdnsListJSONArray(URLDecoder.decode(msg));
                if (Interface.getDdnsLogCback!=null) Interface.getDdnsLogCback.GetDdnsLogCall(DeviceData.ddnsLog);
                Log.d("TEST","ddnsLog: "+DeviceData.ddnsLog.size()+" MSG: "+msg);
            }else if(msg.contains("!songplayed=")){
                DeviceData.currentSong=msg.replace("!songplayed=","");
                SmartTransceiverSetActivity.reqUpdCurrentSong=true;
            }else if(msg.contains("!setRxVol=")){
                // Each volume branch parses the rest of msg as an int; text that is not a number
                // raises NumberFormatException, which the catch below logs and skips. A valid
                // value sets reqUpdateVol.
                DeviceData.rxVol=Integer.parseInt(msg.replace("!setRxVol="  ,""));
                SmartTransceiverSetActivity.reqUpdateVol=true;
            }else if(msg.contains("!setExMicVol=")){
                DeviceData.exMicVol=Integer.parseInt(msg.replace("!setExMicVol=",""));
                SmartTransceiverSetActivity.reqUpdateVol=true;
            }else if(msg.contains("!setExMstVol=")){
                DeviceData.exMstVol=Integer.parseInt(msg.replace("!setExMstVol=",""));
                SmartTransceiverSetActivity.reqUpdateVol=true;
            }else if(msg.contains("!setExMp1Vol=")){
                DeviceData.exMp1Vol=Integer.parseInt(msg.replace("!setExMp1Vol=",""));
                SmartTransceiverSetActivity.reqUpdateVol=true;
            }else if(msg.contains("!setExMp2Vol=")){
                DeviceData.exMp2Vol=Integer.parseInt(msg.replace("!setExMp2Vol=",""));
                SmartTransceiverSetActivity.reqUpdateVol=true;
            }else if(msg.contains("!setEx1Vol=")){
                DeviceData.ex1Vol=Integer.parseInt(msg.replace("!setEx1Vol=",""));
                SmartTransceiverSetActivity.reqUpdateVol=true;
            }else if(msg.contains("!setEx2Vol=")){
                DeviceData.ex2Vol=Integer.parseInt(msg.replace("!setEx2Vol=",""));
                SmartTransceiverSetActivity.reqUpdateVol=true;
            }else if(msg.contains("!setMpVol=")){
                DeviceData.mpVol=Integer.parseInt(msg.replace("!setMpVol=",""));
                SmartTransceiverSetActivity.reqUpdateVol=true;
            }else if(msg.contains("!setVcVol=")){
                DeviceData.vcVol=Integer.parseInt(msg.replace("!setVcVol=",""));
                SmartTransceiverSetActivity.reqUpdateVol=true;
            }else if(msg.contains("!zwsel=")){
                // Selection positions for the two contact lists each raise their own update flag.
                DeviceData.zelloWorkContactSelPos=Integer.parseInt(msg.replace("!zwsel=",""));
                DeviceData.reqUpdateZwContactPos=true;
            }else if(msg.contains("!zlsel=")){
                DeviceData.zelloContactSelPos=Integer.parseInt(msg.replace("!zlsel=",""));
                DeviceData.reqUpdateZlContactPos=true;
            }else if(msg.contains("!zlSwState=")){
                msg=msg.replace("!zlSwState=","");
                DeviceData.zelloAccountState=Integer.parseInt(msg);
            }else if(msg.contains("!zwState=")){
                DeviceData.zelloWorkState=Integer.parseInt(msg.replace("!zwState=",""));
            }else if(msg.contains("!setChSw=")){
                msg=msg.replace("!setChSw=","");
                // A switch value is stored only when it contains ':'; otherwise it is ignored.
                if (msg.contains(":")) SmartTransceiverSetActivity.reqUpdateZlChannelSw=msg;
            }else if(msg.contains("!setBgSw=")){
                msg=msg.replace("!setBgSw=","");
                if (msg.contains(":")) SmartTransceiverSetActivity.reqUpdateZlChannelBgSw=msg;
            }else if(msg.contains("!wifiList=")){
                // Wi-Fi scan results are decoded only when a callback is registered to receive
                // them, and are otherwise dropped.
                if (Interface.scanDeviceWifiCallback!=null) {
                    msg=msg.replace("!wifiList=","");
                    Gson gson= new Gson();
                    Type type = new TypeToken<CopyOnWriteArrayList<ScanResult>>(){}.getType();
                    CopyOnWriteArrayList<ScanResult> listData = gson.fromJson(msg, type);
                    Interface.scanDeviceWifiCallback.ScanDeviceWifiCall(listData);
                }
            }else if(msg.contains("!showMsg=")){
                msg=msg.replace("!showMsg=","");
                SmartTransceiverSetActivity.reqShowMsg=msg;
            }else if(msg.contains("!ssidPsw=")){
                SmartTransceiverSetActivity.reqUpdateSsidPsw=msg.replace("!ssidPsw=","");
                // An empty payload also sets reqClearSsidPsw, so the screen can tell "clear" from
                // "no update".
                if (SmartTransceiverSetActivity.reqUpdateSsidPsw.isEmpty()) SmartTransceiverSetActivity.reqClearSsidPsw=true;
            }else if(msg.contains("!wifi=")){
                SmartTransceiverSetActivity.reqUpdateWifi=msg.replace("!wifi=","");
            }else if(msg.contains("!spk=")){
                // Speaks the payload only when a Spk instance exists.
                if (SmartTransceiverSetActivity.Spk!=null)SmartTransceiverSetActivity.Spk.Speak(msg.replace("!spk=",""),true,null);
            }else if(msg.contains("^extSp=")){
                // Any new status resets the timeout to 0 and sets lastExtSpeakerSts to 3; only
                // status 2 starts a timer from the current time.
                DeviceData.extSpeakerSts=Integer.parseInt(msg.replace("^extSp=",""));
                SmartTransceiverSetActivity.extSpeakerTmOut=0;
                DeviceData.lastExtSpeakerSts=3;
                if (DeviceData.extSpeakerSts==2) SmartTransceiverSetActivity.extSpeakerTmOut=System.currentTimeMillis();
            }else if(msg.contains("^usrSp=")){
                // Status 2 marks the process as 2 and starts the timer; any other status sets the
                // process to 0. remoteDeviceRespond is raised either way.
                DeviceData.usrExtSpeakerSts=Integer.parseInt(msg.replace("^usrSp=",""));
                SmartTransceiverSetActivity.usrExtSpeakerTmOut=0;
                DeviceData.remoteDeviceRespond=true;
                if (DeviceData.usrExtSpeakerSts==2) {
                    DeviceData.usrExtSpeakerPrc =2;
                    SmartTransceiverSetActivity.usrExtSpeakerTmOut=System.currentTimeMillis();
                }else DeviceData.usrExtSpeakerPrc=0;
            }else if(msg.contains("^usrSpPrc=")){
                DeviceData.usrExtSpeakerPrc=Integer.parseInt(msg.replace("^usrSpPrc=",""));
                SmartTransceiverSetActivity.usrExtSpeakerTmOut=0;
                DeviceData.remoteDeviceRespond=true;
                // Any nonzero process value restarts the timer; 0 leaves it at 0.
                if (DeviceData.usrExtSpeakerPrc!=0) SmartTransceiverSetActivity.usrExtSpeakerTmOut=System.currentTimeMillis();
            }else if(msg.contains("!mSts=")){
                msg=msg.replace("!mSts=","");
                // Only the exact text "1" means true; "0", "01", " 1" or an empty payload all give
                // false. The same rule holds for each on/off branch below.
                if (msg.equals("1")) DeviceData.monitoringSts=true;
                else DeviceData.monitoringSts=false;
            }else if(msg.contains("!chLock=")){
                msg=msg.replace("!chLock=","");
                if (msg.equals("1"))DeviceData.chLockEnabled=true;
                else DeviceData.chLockEnabled=false;
                SmartTransceiverSetActivity.reqChLockOnOff=true;
            }else if(msg.contains("!mMode=")){
                msg=msg.replace("!mMode=","");
                if (msg.equals("1"))DeviceData.monitoringToggleMode=true;
                else DeviceData.monitoringToggleMode=false;
                SmartTransceiverSetActivity.reqMonToggleModeOnOff=true;
            }else if(msg.contains("!mCall=")){
                msg=msg.replace("!mCall=","");
                if (msg.equals("1"))DeviceData.miscBeepEnabled=true;
                else DeviceData.miscBeepEnabled=false;
                SmartTransceiverSetActivity.reqMiscBeepOnOff=true;
            }else if(msg.contains("!mMDlver=")){
                msg=msg.replace("!mMDlver=","");
                if (msg.equals("1"))DeviceData.msgDeliveryBeepEnabled=true;
                else DeviceData.msgDeliveryBeepEnabled=false;
                SmartTransceiverSetActivity.reqMsgDeliveryBeepOnOff=true;
            }else if(msg.contains("!voice=")){
                msg=msg.replace("!voice=","");
                if (msg.equals("1"))DeviceData.voiceEnabled=true;
                else DeviceData.voiceEnabled=false;
                SmartTransceiverSetActivity.reqVoiceOnOff=true;
            }else if(msg.contains("!usbAuto=")){
                msg=msg.replace("!usbAuto=","");
                if (msg.equals("1"))DeviceData.usbAutoPlay=true;
                else DeviceData.usbAutoPlay=false;
                SmartTransceiverSetActivity.reqUsbAutoOnOff=true;
            }else if(msg.contains("!usbAutoUpd=")){
                msg=msg.replace("!usbAutoUpd=","");
                if (msg.equals("1"))DeviceData.usbAutoUpdate=true;
                else DeviceData.usbAutoUpdate=false;
                SmartTransceiverSetActivity.reqUsbAutoUpdOnOff=true;
            }else if(msg.contains("!mpPlay")){
                // Play, pause and stop set mpPlay and mpPause so that at most one of them is true.
                DeviceData.mpPlay=true;
                DeviceData.mpPause=false;
                SmartTransceiverSetActivity.reqUpdatePlayBtn=true;
            }else if(msg.contains("!mpPause")){
                DeviceData.mpPlay=false;
                DeviceData.mpPause=true;
                SmartTransceiverSetActivity.reqUpdatePlayBtn=true;
            }else if(msg.contains("!mpStop")){
                DeviceData.mpPlay=false;
                DeviceData.mpPause=false;
                SmartTransceiverSetActivity.reqUpdatePlayBtn=true;
                SmartTransceiverSetActivity.reqUpdCurrentSong=true;
            }else if(msg.contains("!about=")){
                SmartTransceiverSetActivity.reqDisplayAboutDevice=msg.replace("!about=","");
            }else if(msg.contains("!svrSts=")){
                SmartTransceiverSetActivity.serverConStatus=SmartTransceiverUtils.getInt(msg.replace("!svrSts=",""));
                // Both server branches set lastServerConStatus to -2 after changing server state.
                SmartTransceiverSetActivity.lastServerConStatus=-2;
            }else if(msg.contains("!altSvrUsed=")){
                msg=msg.replace("!altSvrUsed=","");
                if (msg.equals("1")) SmartTransceiverSetActivity.altServerUsed=true;
                else SmartTransceiverSetActivity.altServerUsed=false;
                SmartTransceiverSetActivity.lastServerConStatus=-2;
            }else if(msg.contains("!connect")){
                // The bare "!connect" and "!disconnect" keys carry no value and only switch
                // cloudConnectionStatus.
                SmartTransceiverSetActivity.cloudConnectionStatus=true;
            }else if(msg.contains("!disconnect")){
                SmartTransceiverSetActivity.cloudConnectionStatus=false;
            }else if(msg.contains("!clientData=")){
                DeviceData.connectedClient=msg.replace("!clientData=","");
            }
            } catch (NumberFormatException | JsonSyntaxException e) {
                Log.d("TEST","Invalid number or JSON in message: "+msg);
            }

        }
    }
    public static void prcReceavedData2(InetAddress src, String msgFrom, String zlCh, String zlUsr, String msg){
        Log.d("TEST2","DATA FROM:"+msgFrom+" zlCh:"+zlCh+" zlUsr:"+zlUsr);
        if ((!src.getHostAddress().equals(SmartTransceiverUtils.getLocalIp()))&&(msg.contains("%M")||msg.contains("@M"))){
            msg=msg.replace("%Mall","");
            // ignore the same message repeated within the gap delay
            if (DeviceSearchActivity.lastMsg.equals(msg)&&System.currentTimeMillis()<DeviceSearchActivity.repeateGapDly+DeviceSearchActivity.repeateGapDly_def) return;
            Log.d("TEST","prcReceavedData2: "+msg);
            // Records the message and its arrival time, used by the repeat check above on the next
            // call.
            DeviceSearchActivity.lastMsg=msg;
            DeviceSearchActivity.repeateGapDly=System.currentTimeMillis();
            String devId="";
            String devIp="";
            // Unlike the settings path, only '?' and '!' count as command markers here.
            int sPos=StringUtils.indexOfAny(msg,"?!");
            if (sPos==-1) return;
            if (sPos>0){
                // The device id is the text between the two-character prefix and the marker; for
                // "%MAB12!cfg={...}" sPos is 6, devId is "AB12" and msg becomes "!cfg={...}". When
                // the marker is at position 0, the id and IP both stay empty.
                if (sPos>2)devId=msg.substring(2,sPos);
                msg=msg.substring(sPos,msg.length());
                devIp=src.getHostAddress();
            }
            Log.d("TEST","isDeviceIdExist: ["+DeviceSearchActivity.isDevIdExist(devId)+"] ["+devId+"] "+String.valueOf(DeviceSearchActivity.isDevIdExist(devId)));
            // An empty or already known id does not add an entry; a known id only becomes the
            // selected position.
            if (devId.isEmpty()||DeviceSearchActivity.isDevIdExist(devId)!=-1){
                fixDeviceList();
                if(DeviceSearchActivity.isDevIdExist(devId)!=-1){
                    DeviceSearchActivity.devPos=DeviceSearchActivity.isDevIdExist(devId);
                    DeviceSearchActivity.reqUpdateDevList=true;
                }
            }else{
                // A new entry takes its name and port from the current DeviceData values, not from
                // the message.
                DeviceSearchActivity.deviceList.add(new SettingData(devId, DeviceData.deviceName, devIp,DeviceData.devicePort));
                fixDeviceList();
                // Selects the last index after fixDeviceList, which may already have removed one
                // entry.
                DeviceSearchActivity.devPos=DeviceSearchActivity.deviceList.size()-1;
                DeviceSearchActivity.reqUpdateDevList=true;
                Log.d("TEST","Add Device: [" + DeviceSearchActivity.devPos + "] [" + devId + "] Name: " + DeviceData.deviceName+" ["+DeviceData.devicePort + "] Count: " + DeviceSearchActivity.deviceList.size());
            }
            // A config payload is stored on the entry with this id, and that entry's IP is
            // updated; the position is looked up again for each step.
            if(msg.contains("!cfg=")&&DeviceSearchActivity.getDevicePosById(devId)!=-1){
                Log.d("TEST","Replace config Device: [" + DeviceSearchActivity.getDevicePosById(devId) + "] [" + devId + "] Name: "+DeviceData.deviceName);
                DeviceSearchActivity.deviceList.get(DeviceSearchActivity.getDevicePosById(devId)).putSetting(msg.replace("!cfg=",""));
                DeviceSearchActivity.deviceList.get(DeviceSearchActivity.getDevicePosById(devId)).setDeviceIp(devIp);
            }

    }
    }
    /**
     * Runs compareDevList for each entry and keeps the last non-negative result, then removes that
     * one position after the loop, so at most one duplicate goes per call. With entries [A, B, A],
     * both A entries report index 2, and index 2 is removed.
     */
    public static void fixDeviceList(){
        int doublePos=-1;
        if (DeviceSearchActivity.deviceList!=null&&DeviceSearchActivity.deviceList.size()>0){
            for (SettingData ds:DeviceSearchActivity.deviceList){
                int pos=compareDevList(ds.getDeviceId(),ds.getDeviceName(),ds.getDeviceIp());
                if (pos!=-1) doublePos=pos;
            }
            if (doublePos!=-1)DeviceSearchActivity.deviceList.remove(doublePos);
        }
    }
    /**
     * Counts entries equal to the given id, name and IP; an entry with a null IP never matches.
     * The first match is kept. Returns the index of the last later match, or -1 when there are
     * fewer than two matches.
     */
    private static int compareDevList(String devId,String devName,String devIp){
        int num=0;
        int doublePos=-1;
        int i=0;
        for (SettingData ds:DeviceSearchActivity.deviceList){
            if (ds.getDeviceId().equals(devId)&&ds.getDeviceName().equals(devName)&&ds.getDeviceIp()!=null&&ds.getDeviceIp().equals(devIp)){
                if (num>0) {
                    Log.d("TEST","FOUND DOUBLE DATA AT "+i+" ["+devName+"]");
                    doublePos=i;
                }
                num++;
            }
            i++;
        }
        return doublePos;
    }
    /**
     * Logs each device-list entry with its index, id, name and IP.
     */
    public static void displayDeviceList(){
        Log.d("TEST","DEVICE LIST");
        int i=0;
        for (SettingData ds:DeviceSearchActivity.deviceList){
            Log.d("TEST","LIST ---> ["+i+"] ["+ds.getDeviceId()+"] ["+ds.getDeviceName()+"] ["+ds.getDeviceIp()+"]");
            i++;
        }
    }

}
