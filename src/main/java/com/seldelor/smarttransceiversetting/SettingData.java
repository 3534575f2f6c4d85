package com.seldelor.smarttransceiversetting;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One device of DeviceSearchActivity.deviceList: its id, name, address and port, the setting JSON
 * it last sent ("!cfg=" data, keys of DeviceData.writeFromJson) and whether the user has logged in
 * to it. Any of the four constructor values may be null.
 */
public class SettingData {

    /**
     * The song list and the playing position of the device shown, shared by the whole app.
     */
    public static List<String> listAllSong = new CopyOnWriteArrayList<>();
    public static int currentSongPos = 0;

    private String deviceId;
    private String deviceName;
    private String deviceIp;
    private String devicePort;
    private String deviceSettingData = null;
    private boolean devLoggedIn = false;
    private boolean master = false;

    public SettingData(String deviceId, String deviceName, String deviceIp, String devicePort) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceIp = deviceIp;
        this.devicePort = devicePort;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public String getDevicePort() {
        return devicePort;
    }

    /**
     * Keeps the JSON as it is. When it is valid setting data ("dtsts":"OK"), the name and port it
     * holds replace the stored ones; keys it lacks leave them unchanged. The id and address stay
     * the caller's: the id is the list's key, and the address is the one the device was reached on.
     */
    public void putSetting(String data) {
        deviceSettingData = data;
        if (data == null) return;
        String[] identity = DeviceSearchActivity.getDeviceIdentify(data);
        if (identity != null) {
            if (identity[1] != null) deviceName = identity[1];
            if (identity[3] != null) devicePort = identity[3];
        }
    }

    /**
     * null until putSetting is called.
     */
    public String getSetting() {
        return deviceSettingData;
    }

    public boolean isDataValid() {
        return DeviceData.status_OK.equals(getSettingValue("dtsts"));
    }

    public boolean isDevUserNameExist() {
        return !getSettingValue("devUsrName").isEmpty();
    }

    public boolean isDevPasswordExist() {
        return !getSettingValue("devPsw").isEmpty();
    }

    /**
     * The login check of DeviceData.isSettingSecurityPass, made with the device's user name and
     * login password (not its setting password). The master pair passes and sets the master flag;
     * the device's own pair clears it. A device with neither passes and leaves the flag as it is.
     */
    public boolean isDevSecurityPass(String userName, String password) {
        String devUserName = getSettingValue("devUsrName");
        String devPassword = getSettingValue("devPsw");
        if (devUserName.isEmpty() && devPassword.isEmpty()) return true;
        if (DeviceData.MASTER_USER_NAME.equals(userName) && DeviceData.MASTER_PASSWORD.equals(password)) {
            master = true;
            return true;
        }
        if ((devUserName.equals(userName) || devUserName.isEmpty()) && (devPassword.equals(password) || devPassword.isEmpty())) {
            master = false;
            return true;
        }
        return false;
    }

    /**
     * True when the last isDevSecurityPass that passed was made with the master pair.
     */
    public boolean getMaster() {
        return master;
    }

    public boolean isDevLoggedIn() {
        return devLoggedIn;
    }

    public void setDevLoggedIn(boolean devLoggedIn) {
        this.devLoggedIn = devLoggedIn;
    }

    // The value of key in the setting JSON, or "" when there is no setting, it is not JSON or it
    // lacks the key.
    private String getSettingValue(String key) {
        if (deviceSettingData == null) return "";
        try {
            JSONObject json = new JSONObject(deviceSettingData);
            if (!json.isNull(key)) return json.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
