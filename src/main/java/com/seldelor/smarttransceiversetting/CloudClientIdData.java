/*
 * Holds one device's id, name, model, external speaker status code and user string, all set by the
 * package-private constructor. The status code has no setter, so it stays as constructed, while
 * the other fields can be replaced.
 */
package com.seldelor.smarttransceiversetting;

public class CloudClientIdData
{
    private String deviceId = "";
    private String deviceName = "";
    private String deviceModel = "";
    private int extSpkSts = -1;
    private String zelloUser = "";


    CloudClientIdData(String id, String name, String model, int extSpk, String zello)
    {
        deviceId = id;
        deviceName = name;
        deviceModel = model;
        extSpkSts = extSpk;
        zelloUser = zello;
    }

    public void setId(String id) {deviceId = id;}
    public void setName(String name){deviceName = name;}
    public void setModel(String model){deviceModel = model;}
    public void setZelloUser(String zello){zelloUser = zello;}


    public String getId(){return deviceId;}
    public String getName(){return deviceName;}
    public String getModel(){return deviceModel;}
    public int getExtSpkStatus(){return extSpkSts;}
    public String getZelloUser(){return zelloUser;}

    /**
     * Matches by substring, so any model containing EXTSPK_SERIES anywhere counts. deviceModel
     * must be non-null here because contains is called on it.
     */
    public boolean isHaveExtSpkFunc(){
        // external speaker support is decided by the device model
        return deviceModel.contains(DeviceData.EXTSPK_SERIES);
    }
}
