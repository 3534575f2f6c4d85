package com.seldelor.smarttransceiversetting;

import static com.seldelor.smarttransceiversetting.SmartTransceiverSetActivity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rules the device screen's jobs rest on: DeviceData's reading and writing of the setting,
 * the login check, and CommandProccess's addressing and resend rule. The screen is shown for a
 * device (model STC-10) that is not there.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceRulesTest {
    /**
     * The setting is for device 7 of model STC-10, with user admin, setting password set1,
     * monitoring channel Team A and timeout 30; writeFromJson rejects data that lacks the dtsts
     * key.
     */
    private static final String CFG = "{\"devId\":\"7\",\"devName\":\"Gate\",\"devModel\":\"STC-10\","
            + "\"devUsrName\":\"admin\",\"devSetPsw\":\"set1\",\"devIp\":\"127.0.0.1\",\"devPort\":\"1\","
            + "\"mCh\":\"Team A\",\"mTmOut\":30,\"zwContact\":[\"Team A\"],\"dtsts\":\"OK\"}";
    /**
     * Phone owns the activities this test builds and is closed in tearDown.
     */
    private final Phone phone = new Phone();
    private InetAddress device;

    @Before
    public void showScreen() throws Exception {
        phone.startSearch();
        SettingData gate = new SettingData("7", "Gate", "127.0.0.1", "1");
        gate.putSetting(CFG);
        DeviceSearchActivity.deviceList.add(gate);
        DeviceData.putSetting(CFG);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmartTransceiverSetActivity.class);
        phone.device = Robolectric.buildActivity(SmartTransceiverSetActivity.class, intent).setup();
        // The sender used by receive, an address other than the phone's own, since a line from the
        // phone's own address is not taken.
        device = InetAddress.getByName("192.168.213.2");
    }

    @After
    public void tearDown() {
        phone.close();
    }

    private void receive(String msg) {
        CommandProccess.prcReceavedData(device, "7", "", "", msg);
    }

    @Test
    public void otherModelsHideTheExtensionSliders() {
        // For model STC-10 the extension section is hidden, and the speaker button stays disabled
        // on INT SPEAKER.
        assertEquals(View.GONE, ExSpkFcnLt.getVisibility());
        assertFalse(ExtSpkSwBt.isEnabled());
        assertEquals("INT SPEAKER", ExtSpkSwBt.getText().toString());
    }

    @Test
    public void writeFromJsonTakesOnlyValidDataAndKeepsAbsentKeys() {
        // Without dtsts the data is refused with a toast and the name stays Gate; broken JSON is
        // ignored the same way.
        DeviceData.writeFromJson("{\"devName\":\"Other\"}");
        assertEquals("Gate", DeviceData.deviceName);
        assertEquals("Setting data received error!", Phone.lastToast());
        DeviceData.writeFromJson("{\"devName\":\"Other\",");
        assertEquals("Gate", DeviceData.deviceName);

        // The app sends its contacts as a string, the device may send an array: both read.
        String contact = "{\"title\":\"Gate\",\"name\":\"gate\",\"chUserId\":\"STC002\"}";
        // Here zlContact is a string holding an escaped JSON array, while zwContact is a real,
        // empty array.
        DeviceData.writeFromJson("{\"devName\":\"Gate 2\",\"zlContact\":\"[" + contact.replace("\"", "\\\"")
                + "]\",\"zwContact\":[],\"dtsts\":\"OK\"}");
        assertEquals("Gate 2", DeviceData.deviceName);
        // mCh is absent from this JSON, so the channel keeps Team A.
        assertEquals("Team A", DeviceData.monitoringCh);
        assertEquals("STC002", DeviceData.zelloContactListVOs.get(0).getUserId());
        assertTrue(DeviceData.zelloWork_contactsName.isEmpty());
        // The array form with two contacts gives two entries.
        DeviceData.writeFromJson("{\"zlContact\":[" + contact + "," + contact + "],\"dtsts\":\"OK\"}");
        assertEquals(2, DeviceData.zelloContactListVOs.size());
    }

    @Test
    public void readDisplayTakesTheFormAndAnEmptiedNumberAsZero() {
        MonitoringChEx.setText("Team B");
        RxVolMaxEx.setText("9");
        // An emptied number field is read as 0, and toJSonString writes mCh followed by mTmOut.
        MonitoringTmoutEx.setText("");
        ChLockSw.setChecked(true);
        DeviceData.readDisplay();
        assertEquals("Team B", DeviceData.monitoringCh);
        assertEquals(9, DeviceData.rxMaxVol);
        assertEquals(0, DeviceData.monitoringTmOut);
        assertTrue(DeviceData.toJSonString().contains("\"mCh\":\"Team B\",\"mTmOut\":0"));
    }

    @Test
    public void isDataSettingChangeSeesEditedFields() {
        // The check compares the form with DeviceData, so setting Team A back makes it false
        // again.
        assertFalse(DeviceData.isDataSettingChange());
        MonitoringChEx.setText("Team B");
        assertTrue(DeviceData.isDataSettingChange());
        MonitoringChEx.setText("Team A");
        assertFalse(DeviceData.isDataSettingChange());
        // A switch applies at once: it leaves nothing unsaved.
        ChLockSw.performClick();
        assertFalse(DeviceData.isDataSettingChange());
        DdnsHostEx.setText("gate.example");
        assertTrue(DeviceData.isDataSettingChange());
    }

    @Test
    public void isSettingSecurityPassNeedsTheDevicePairOrTheMaster() {
        // Only the stored pair admin/set1 or the master pair passes, and the master pair also sets
        // mMaster.
        assertFalse(DeviceData.isSettingSecurityPass("admin", "pw1"));
        assertFalse(DeviceData.isSettingSecurityPass("guest", "set1"));
        assertTrue(DeviceData.isSettingSecurityPass("admin", "set1"));
        assertFalse(mMaster);
        assertTrue(DeviceData.isSettingSecurityPass(DeviceData.MASTER_USER_NAME, DeviceData.MASTER_PASSWORD));
        assertTrue(mMaster);
        // With the stored pair emptied, empty input passes.
        DeviceData.devUserName = "";
        DeviceData.devSettingPsw = "";
        assertTrue(DeviceData.isSettingSecurityPass("", ""));
    }

    @Test
    public void commandProccessTakesOnlyMessagesAddressedToThisPhone() throws Exception {
        // Reset so that the asserts below see only the lines that were taken.
        reqShowMsg = "";
        receive("%Mother!showMsg=a");
        receive("!showMsg=50%");
        CommandProccess.prcReceavedData(InetAddress.getByName(SmartTransceiverUtils.getLocalIp()), "7", "", "", "!showMsg=b");
        // None of the three lines above is taken, so reqShowMsg is still empty.
        assertEquals("", reqShowMsg);
        // %M with this phone's masterId and %D with device id 7 address the line here, and all in
        // place of the master id works as well.
        receive("%M" + DeviceData.masterId + "%D7!showMsg=c");
        assertEquals("c", reqShowMsg);
        receive("%Mall%D7!showMsg=d");
        assertEquals("d", reqShowMsg);
        // The command starts at its first mark, whatever follows it.
        receive("!showMsg=Restart now?");
        assertEquals("Restart now?", reqShowMsg);
        // A truncated list is dropped, and the messages after it are still taken.
        receive("!clientIdData=[{\"id\":\"STC002\"");
        receive("!showMsg=e");
        assertEquals("e", reqShowMsg);
    }

    @Test
    public void speechCallbacksFollowTheTextsSpoken() throws Exception {
        List<String> finished = new ArrayList<>();
        // Before the engine is ready nothing is spoken, so nothing will finish.
        Spk.Speak("early", true, id -> finished.add("early"));
        DeviceScreenBase.speechReady();
        Spk.Speak("later", true, id -> finished.add("later"));
        // The completion reaches only the callback of the text that was actually spoken.
        Spk.onUtteranceCompleted("finished!");
        assertEquals(Collections.singletonList("later"), finished);
    }

    @Test
    public void answerHoldingTheCommandsNameEndsItsResending() {
        // sendDataToDevice leaves the command pending in reqValidateCmd: an unrelated answer keeps
        // it, while an answer holding its name clears it, in either letter case.
        sendDataToDevice("?reqcfg");
        receive("!showMsg=busy");
        assertEquals("?reqcfg", reqValidateCmd);
        receive("!cfg=" + CFG);
        assertEquals("", reqValidateCmd);
        sendDataToDevice("!setRxVol=5");
        receive("!SETRXVOL=5");
        assertEquals("", reqValidateCmd);
    }

    @Test
    public void listAnswersReachOnlyTheirOwnRequest() {
        List<List<String>> songs = new ArrayList<>();
        // A registered song list callback does not receive a DDNS log answer, which goes to
        // DeviceData.ddnsLog instead.
        Interface.getSongListCback = songs::add;
        receive("%Mall!ddnsLog=%5B%22boot%22%5D");
        assertTrue(songs.isEmpty());
        assertEquals("boot", DeviceData.ddnsLog.get(0));

        // Tapping the song name requests the list; an empty list shows a toast and clears the
        // callback.
        SongNameTv.performClick();
        receive("!songlist={\"list\":[],\"pos\":0}");
        assertEquals("Tidak ada lagu.", Phone.lastToast());
        assertNull(Interface.getSongListCback);
    }
}
