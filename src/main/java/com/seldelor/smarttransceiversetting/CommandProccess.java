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

public class CommandProccess {
    public static void prcReceavedData(InetAddress src, String data, String zlCh, String zlUsr, String data_type) {
        Log.d("TEST2","DATA FROM:"+data+" zlCh:"+zlCh+" zlUsr:"+zlUsr);
        if ((!src.getHostAddress().equals(SmartTransceiverUtils.getLocalIp()))&&(!data_type.contains("%")&&!data_type.contains("@")||data_type.contains("%M")&&(data_type.contains("%M"+DeviceData.masterId)||data_type.contains("%Mall")))){
            data_type=data_type.replace("%Mall","");
            int sPos=StringUtils.indexOfAny(data_type,"?!^~");
            if (sPos==-1) return;
            if (sPos>0) data_type=data_type.substring(sPos,data_type.length());

            DeviceData.deviceIp=src.getHostAddress();
            if (!SmartTransceiverSetActivity.reqValidateCmd.isEmpty()){
                int cPos=SmartTransceiverSetActivity.reqValidateCmd.indexOf("=");
                String valCmd;
                if (cPos>0) valCmd=SmartTransceiverSetActivity.reqValidateCmd.substring(1,cPos);
                else valCmd=SmartTransceiverSetActivity.reqValidateCmd.substring(1);
                valCmd=valCmd.replace("req","");
                if (data_type.toLowerCase().contains(valCmd.toLowerCase())){
                    SmartTransceiverSetActivity.reqValidateCmd="";
                    SmartTransceiverSetActivity.sendCmdValidateDly=0;
                    SmartTransceiverSetActivity.rptSendCmdLimit=0;
                }
            }
            if(data_type.contains("!cfg=")){
                DeviceData.writeFromJson(data_type.replace("!cfg=",""));
                DeviceData.reqUpdateSetting=true;
            }
            try {
            if(data_type.contains("!clientIdData=")){
                data_type=data_type.replace("!clientIdData=","");
                Gson gson= new Gson();
                Type type = new TypeToken<CopyOnWriteArrayList<CloudClientIdData>>(){}.getType();
                SmartTransceiverSetActivity.listCloudClientIdData = gson.fromJson(data_type, type);
                String sClIg= SmartTransceiverSetActivity.getZlContactUserId(DeviceData.zelloContactSelPos);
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
            }else if(data_type.contains("^RxTxSts=")){
                data_type=data_type.replace("^RxTxSts=","");
                DeviceData.RxTxStatus=SmartTransceiverUtils.getInt(data_type);
                DeviceData.reqUpdateRxTxSts=true;
                Log.d("TEST","RxTxStatus --> "+DeviceData.RxTxStatus);
            }else if(data_type.contains("^usrRxTxSts=")){
                data_type=data_type.replace("^usrRxTxSts=","");
                DeviceData.userRxTxStatus=SmartTransceiverUtils.getInt(data_type);
                Log.d("TEST","userRxTxStatus --> "+DeviceData.userRxTxStatus);
            }else if(data_type.contains("!songlist=")){
                data_type=data_type.replace("!songlist=","");
                SettingData.listAllSong=DeviceData.getSongListJSONString(data_type);
                if (Interface.getSongListCback!=null) Interface.getSongListCback.GetSongListCall(SettingData.listAllSong);
                Log.d("TEST","listAllSong: "+SettingData.listAllSong.size()+" MSG: "+data_type);
            }else if(data_type.contains("!ddnsLog=")){
                data_type=data_type.replace("!ddnsLog=","");
                DeviceData.ddnsLog=DeviceData.getDdnsListJSONArray(URLDecoder.decode(data_type));
                if (Interface.getDdnsLogCback!=null) Interface.getDdnsLogCback.GetDdnsLogCall(DeviceData.ddnsLog);
                Log.d("TEST","ddnsLog: "+DeviceData.ddnsLog.size()+" MSG: "+data_type);
            }else if(data_type.contains("!songplayed=")){
                DeviceData.currentSong=data_type.replace("!songplayed=","");
                SmartTransceiverSetActivity.reqUpdCurrentSong=true;
            }else if(data_type.contains("!setRxVol=")){
                DeviceData.rxVol=Integer.parseInt(data_type.replace("!setRxVol="  ,""));
                SmartTransceiverSetActivity.reqUpdateVol=true;
            }else if(data_type.contains("!setExMicVol=")){
                DeviceData.exMicVol=Integer.parseInt(data_type.replace("!setExMicVol=",""));
                SmartTransceiverSetActivity.reqUpdateVol=true;
            }else if(data_type.contains("!setExMstVol=")){
                DeviceData.exMstVol=Integer.parseInt(data_type.replace("!setExMstVol=",""));
                SmartTransceiverSetActivity.reqUpdateVol=true;
            }else if(data_type.contains("!setExMp1Vol=")){
                DeviceData.exMp1Vol=Integer.parseInt(data_type.replace("!setExMp1Vol=",""));
                SmartTransceiverSetActivity.reqUpdateVol=true;
            }else if(data_type.contains("!setExMp2Vol=")){
                DeviceData.exMp2Vol=Integer.parseInt(data_type.replace("!setExMp2Vol=",""));
                SmartTransceiverSetActivity.reqUpdateVol=true;
            }else if(data_type.contains("!setEx1Vol=")){
                DeviceData.ex1Vol=Integer.parseInt(data_type.replace("!setEx1Vol=",""));
                SmartTransceiverSetActivity.reqUpdateVol=true;
            }else if(data_type.contains("!setEx2Vol=")){
                DeviceData.ex2Vol=Integer.parseInt(data_type.replace("!setEx2Vol=",""));
                SmartTransceiverSetActivity.reqUpdateVol=true;
            }else if(data_type.contains("!setMpVol=")){
                DeviceData.mpVol=Integer.parseInt(data_type.replace("!setMpVol=",""));
                SmartTransceiverSetActivity.reqUpdateVol=true;
            }else if(data_type.contains("!setVcVol=")){
                DeviceData.vcVol=Integer.parseInt(data_type.replace("!setVcVol=",""));
                SmartTransceiverSetActivity.reqUpdateVol=true;
            }else if(data_type.contains("!zwsel=")){
                DeviceData.zelloWorkContactSelPos=Integer.parseInt(data_type.replace("!zwsel=",""));
                DeviceData.reqUpdateZwContactPos=true;
            }else if(data_type.contains("!zlsel=")){
                DeviceData.zelloContactSelPos=Integer.parseInt(data_type.replace("!zlsel=",""));
                DeviceData.reqUpdateZlContactPos=true;
            }else if(data_type.contains("!zlSwState=")){
                data_type=data_type.replace("!zlSwState=","");
                DeviceData.zelloAccountState=Integer.parseInt(data_type);
            }else if(data_type.contains("!zwState=")){
                DeviceData.zelloWorkState=Integer.parseInt(data_type.replace("!zwState=",""));
            }else if(data_type.contains("!setChSw=")){
                data_type=data_type.replace("!setChSw=","");
                if (data_type.contains(":")) SmartTransceiverSetActivity.reqUpdateZlChannelSw=data_type;
            }else if(data_type.contains("!setBgSw=")){
                data_type=data_type.replace("!setBgSw=","");
                if (data_type.contains(":")) SmartTransceiverSetActivity.reqUpdateZlChannelBgSw=data_type;
            }else if(data_type.contains("!wifiList=")){
                if (Interface.scanDeviceWifiCallback!=null) {
                    data_type=data_type.replace("!wifiList=","");
                    Gson gson= new Gson();
                    Type type = new TypeToken<CopyOnWriteArrayList<ScanResult>>(){}.getType();
                    CopyOnWriteArrayList<ScanResult> listData = gson.fromJson(data_type, type);
                    Interface.scanDeviceWifiCallback.ScanDeviceWifiCall(listData);
                }
            }else if(data_type.contains("!showMsg=")){
                data_type=data_type.replace("!showMsg=","");
                SmartTransceiverSetActivity.reqShowMsg=data_type;
            }else if(data_type.contains("!ssidPsw=")){
                SmartTransceiverSetActivity.reqUpdateSsidPsw=data_type.replace("!ssidPsw=","");
                if (SmartTransceiverSetActivity.reqUpdateSsidPsw.isEmpty()) SmartTransceiverSetActivity.reqClearSsidPsw=true;
            }else if(data_type.contains("!wifi=")){
                SmartTransceiverSetActivity.reqUpdateWifi=data_type.replace("!wifi=","");
            }else if(data_type.contains("!spk=")){
                if (SmartTransceiverSetActivity.Spk!=null)SmartTransceiverSetActivity.Spk.Speak(data_type.replace("!spk=",""),true,null);
            }else if(data_type.contains("^extSp=")){
                DeviceData.extSpeakerSts=Integer.parseInt(data_type.replace("^extSp=",""));
                SmartTransceiverSetActivity.extSpeakerTmOut=0;
                DeviceData.lastExtSpeakerSts=3;
                if (DeviceData.extSpeakerSts==2) SmartTransceiverSetActivity.extSpeakerTmOut=System.currentTimeMillis();
            }else if(data_type.contains("^usrSp=")){
                DeviceData.usrExtSpeakerSts=Integer.parseInt(data_type.replace("^usrSp=",""));
                SmartTransceiverSetActivity.usrExtSpeakerTmOut=0;
                DeviceData.remoteDeviceRespond=true;
                if (DeviceData.usrExtSpeakerSts==2) {
                    DeviceData.usrExtSpeakerPrc =2;
                    SmartTransceiverSetActivity.usrExtSpeakerTmOut=System.currentTimeMillis();
                }else DeviceData.usrExtSpeakerPrc=0;
            }else if(data_type.contains("^usrSpPrc=")){
                DeviceData.usrExtSpeakerPrc=Integer.parseInt(data_type.replace("^usrSpPrc=",""));
                SmartTransceiverSetActivity.usrExtSpeakerTmOut=0;
                DeviceData.remoteDeviceRespond=true;
                if (DeviceData.usrExtSpeakerPrc!=0) SmartTransceiverSetActivity.usrExtSpeakerTmOut=System.currentTimeMillis();
            }else if(data_type.contains("!mSts=")){
                data_type=data_type.replace("!mSts=","");
                if (data_type.equals("1")) DeviceData.monitoringSts=true;
                else DeviceData.monitoringSts=false;
            }else if(data_type.contains("!chLock=")){
                data_type=data_type.replace("!chLock=","");
                if (data_type.equals("1"))DeviceData.chLockEnabled=true;
                else DeviceData.chLockEnabled=false;
                SmartTransceiverSetActivity.reqChLockOnOff=true;
            }else if(data_type.contains("!mMode=")){
                data_type=data_type.replace("!mMode=","");
                if (data_type.equals("1"))DeviceData.monitoringToggleMode=true;
                else DeviceData.monitoringToggleMode=false;
                SmartTransceiverSetActivity.reqMonToggleModeOnOff=true;
            }else if(data_type.contains("!mCall=")){
                data_type=data_type.replace("!mCall=","");
                if (data_type.equals("1"))DeviceData.miscBeepEnabled=true;
                else DeviceData.miscBeepEnabled=false;
                SmartTransceiverSetActivity.reqMiscBeepOnOff=true;
            }else if(data_type.contains("!mMDlver=")){
                data_type=data_type.replace("!mMDlver=","");
                if (data_type.equals("1"))DeviceData.msgDeliveryBeepEnabled=true;
                else DeviceData.msgDeliveryBeepEnabled=false;
                SmartTransceiverSetActivity.reqMsgDeliveryBeepOnOff=true;
            }else if(data_type.contains("!voice=")){
                data_type=data_type.replace("!voice=","");
                if (data_type.equals("1"))DeviceData.voiceEnabled=true;
                else DeviceData.voiceEnabled=false;
                SmartTransceiverSetActivity.reqVoiceOnOff=true;
            }else if(data_type.contains("!usbAuto=")){
                data_type=data_type.replace("!usbAuto=","");
                if (data_type.equals("1"))DeviceData.usbAutoPlay=true;
                else DeviceData.usbAutoPlay=false;
                SmartTransceiverSetActivity.reqUsbAutoOnOff=true;
            }else if(data_type.contains("!usbAutoUpd=")){
                data_type=data_type.replace("!usbAutoUpd=","");
                if (data_type.equals("1"))DeviceData.usbAutoUpdate=true;
                else DeviceData.usbAutoUpdate=false;
                SmartTransceiverSetActivity.reqUsbAutoUpdOnOff=true;
            }else if(data_type.contains("!mpPlay")){
                DeviceData.mpPlay=true;
                DeviceData.mpPause=false;
                SmartTransceiverSetActivity.reqUpdatePlayBtn=true;
            }else if(data_type.contains("!mpPause")){
                DeviceData.mpPlay=false;
                DeviceData.mpPause=true;
                SmartTransceiverSetActivity.reqUpdatePlayBtn=true;
            }else if(data_type.contains("!mpStop")){
                DeviceData.mpPlay=false;
                DeviceData.mpPause=false;
                SmartTransceiverSetActivity.reqUpdatePlayBtn=true;
                SmartTransceiverSetActivity.reqUpdCurrentSong=true;
            }else if(data_type.contains("!about=")){
                SmartTransceiverSetActivity.reqDisplayAboutDevice=data_type.replace("!about=","");
            }else if(data_type.contains("!svrSts=")){
                SmartTransceiverSetActivity.serverConStatus=SmartTransceiverUtils.getInt(data_type.replace("!svrSts=",""));
                SmartTransceiverSetActivity.lastServerConStatus=-2;
            }else if(data_type.contains("!altSvrUsed=")){
                data_type=data_type.replace("!altSvrUsed=","");
                if (data_type.equals("1")) SmartTransceiverSetActivity.altServerUsed=true;
                else SmartTransceiverSetActivity.altServerUsed=false;
                SmartTransceiverSetActivity.lastServerConStatus=-2;
            }else if(data_type.contains("!connect")){
                SmartTransceiverSetActivity.cloudConnectionStatus=true;
            }else if(data_type.contains("!disconnect")){
                SmartTransceiverSetActivity.cloudConnectionStatus=false;
            }else if(data_type.contains("!clientData=")){
                DeviceData.connectedClient=data_type.replace("!clientData=","");
            }
            } catch (NumberFormatException | JsonSyntaxException e) {
                Log.d("TEST","Invalid number or JSON in message: "+data_type);
            }

        }
    }
    public static void prcReceavedData2(InetAddress src, String data, String zlCh, String zlUsr, String data_type){
        Log.d("TEST2","DATA FROM:"+data+" zlCh:"+zlCh+" zlUsr:"+zlUsr);
        if ((!src.getHostAddress().equals(SmartTransceiverUtils.getLocalIp()))&&(data_type.contains("%M")||data_type.contains("@M"))){
            data_type=data_type.replace("%Mall","");
            // ignore the same message repeated within the gap delay
            if (DeviceSearchActivity.lastMsg.equals(data_type)&&System.currentTimeMillis()<DeviceSearchActivity.repeateGapDly+DeviceSearchActivity.repeateGapDly_def) return;
            Log.d("TEST","prcReceavedData2: "+data_type);
            DeviceSearchActivity.lastMsg=data_type;
            DeviceSearchActivity.repeateGapDly=System.currentTimeMillis();
            String devId="";
            String devIp="";
            int sPos=StringUtils.indexOfAny(data_type,"?!");
            if (sPos==-1) return;
            if (sPos>0){
                if (sPos>2)devId=data_type.substring(2,sPos);
                data_type=data_type.substring(sPos,data_type.length());
                devIp=src.getHostAddress();
            }
            Log.d("TEST","isDeviceIdExist: ["+DeviceSearchActivity.isDevIdExist(devId)+"] ["+devId+"] "+String.valueOf(DeviceSearchActivity.isDevIdExist(devId)));
            if (devId.isEmpty()||DeviceSearchActivity.isDevIdExist(devId)!=-1){
                fixDeviceList();
                if(DeviceSearchActivity.isDevIdExist(devId)!=-1){
                    DeviceSearchActivity.devPos=DeviceSearchActivity.isDevIdExist(devId);
                    DeviceSearchActivity.reqUpdateDevList=true;
                }
            }else{
                DeviceSearchActivity.deviceList.add(new SettingData(devId, DeviceData.deviceName, devIp,DeviceData.devicePort));
                fixDeviceList();
                DeviceSearchActivity.devPos=DeviceSearchActivity.deviceList.size()-1;
                DeviceSearchActivity.reqUpdateDevList=true;
                Log.d("TEST","Add Device: [" + DeviceSearchActivity.devPos + "] [" + devId + "] Name: " + DeviceData.deviceName+" ["+DeviceData.devicePort + "] Count: " + DeviceSearchActivity.deviceList.size());
            }
            if(data_type.contains("!cfg=")&&DeviceSearchActivity.getDevicePosById(devId)!=-1){
                Log.d("TEST","Replace config Device: [" + DeviceSearchActivity.getDevicePosById(devId) + "] [" + devId + "] Name: "+DeviceData.deviceName);
                DeviceSearchActivity.deviceList.get(DeviceSearchActivity.getDevicePosById(devId)).putSetting(data_type.replace("!cfg=",""));
                DeviceSearchActivity.deviceList.get(DeviceSearchActivity.getDevicePosById(devId)).setDeviceIp(devIp);
            }

    }
    }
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
    public static void displayDeviceList(){
        Log.d("TEST","DEVICE LIST");
        int i=0;
        for (SettingData ds:DeviceSearchActivity.deviceList){
            Log.d("TEST","LIST ---> ["+i+"] ["+ds.getDeviceId()+"] ["+ds.getDeviceName()+"] ["+ds.getDeviceIp()+"]");
            i++;
        }
    }

}
