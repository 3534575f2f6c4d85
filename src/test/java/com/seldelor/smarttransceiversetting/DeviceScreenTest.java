package com.seldelor.smarttransceiversetting;

import static com.seldelor.smarttransceiversetting.SmartTransceiverSetActivity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.Window;
import android.widget.EditText;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device screen opened from the search screen, its settings form. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreenTest extends DeviceScreenBase {
    /**
     * Title colors as RGB without alpha, compared with titleColor(). Green is expected while the
     * link is up, orange while reconnecting, and red once the link has dropped.
     */
    private static final int GREEN = 0x44FF44;
    private static final int ORANGE = 0xFF846B;
    private static final int RED = 0xFF4444;

    @Test
    public void openShowsDeviceCfgInEveryView() throws Exception {
        open();
        assertEquals("Gate - STC001", title());
        assertEquals(GREEN, titleColor());
        assertEquals("02:00:00:00:00:01", DevMacMtv.getText().toString());
        assertEquals("45.0", DevTempTv.getText().toString());
        assertEquals("0d 01:00", DevUpTimeTv.getText().toString());
        assertEquals(5, RxVolSb.getProgress());
        assertEquals(5, Ex1VolSb.getProgress());
        assertEquals(View.VISIBLE, ExSpkFcnLt.getVisibility());
        assertTrue(MiscCallSw.isChecked());
        assertFalse(ChLockSw.isChecked());
        assertEquals("Team B", zelloWorkContactSp.getItemAtPosition(1));
        assertEquals(2, zelloContactSp.getCount());
        assertEquals(View.VISIBLE, Layout_Mode0.getVisibility());

        // A partial "!cfg=" carrying devMode 2 swaps the shown mode layout, hiding Layout_Mode0,
        // and updates only the fields it carries, here the temperature.
        host.push("!cfg={\"devMode\":2,\"devTemp\":\"51.5\",\"dtsts\":\"OK\"}");
        waitFor(() -> Layout_Mode2.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, Layout_Mode0.getVisibility());
        assertEquals("51.5", DevTempTv.getText().toString());
    }

    @Test
    public void monitorLoopReconnectsDroppedLink() throws Exception {
        open();
        // The device stops answering: the link drops after KryoNet's 12 s timeout, and the
        // reconnect waits for the device while the title says so.
        host.freeze(true);
        // The 20 s bound leaves room past the 12 s timeout for the looper steps that notice the
        // drop.
        assertTrue(Phone.runUntil(() -> titleColor() == RED, 20));
        waitFor(() -> title().equals("Reconnecting...") && titleColor() == ORANGE);
        // Cleared before unfreezing, so the later check sees only the "?reqcfg" that the reconnect
        // sends.
        host.lines.clear();
        host.freeze(false);
        waitFor(() -> host.lines.contains(ID + " <- ?reqcfg") && title().equals("Gate - STC001")
                && titleColor() == GREEN);
    }

    @Test
    public void settingsLoginNeedsUserAndSettingPassword() throws Exception {
        open();
        // The login PASSWORD is not the setting password, so the click is refused with a toast and
        // the form stays hidden.
        UserNameEx.setText(USER);
        ((EditText) act.findViewById(R.id.PasswordEx)).setText(PASSWORD);
        SettingsBtn.performClick();
        assertEquals("Invalid user name or setting password!", Phone.lastToast());
        assertEquals(View.GONE, SettingForm.getVisibility());

        openSettings();
        assertEquals(View.VISIBLE, SettingForm.getVisibility());
        assertEquals(View.GONE, MusicAndLoginForm.getVisibility());

        // The code's master pair opens the form too, and makes the user master.
        CloseBtn.performClick();
        assertEquals(View.GONE, SettingForm.getVisibility());
        // The master pair also opens the form, which asks the device again with "?reqcfg".
        UserNameEx.setText(DeviceData.MASTER_USER_NAME);
        ((EditText) act.findViewById(R.id.PasswordEx)).setText(DeviceData.MASTER_PASSWORD);
        tap(SettingsBtn, "?reqcfg");
        assertEquals(View.VISIBLE, SettingForm.getVisibility());
        // The item visibility is read only after onMenuOpened has run on the activity's options
        // menu.
        act.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, shadowOf(act).getOptionsMenu());
        assertTrue(registerDeviceMenu.isVisible() && sendCmdMenu.isVisible());
    }

    @Test
    public void savedSettingReachesDeviceAndComesBack() throws Exception {
        open();
        openSettings();
        MonitoringChEx.setText("Team B");
        tap(SaveBtn, "!cfg=");
        assertTrue(host.lines.get(0).contains("\"mCh\":\"Team B\""));

        // Cancel drops the emptied field and asks the device with "?reqcfg". The answer puts back
        // the saved "Team B".
        MonitoringChEx.setText("");
        tap(CancelBtn, "?reqcfg");
        waitFor(() -> MonitoringChEx.getText().toString().equals("Team B"));

        MonitoringChEx.setText("Team A");
        // Closing with an unsaved change asks first. Confirming saves "Team A", then returns to
        // MusicAndLoginForm.
        CloseBtn.performClick();
        assertEquals("Setting not saved, Save setting?", dialogTitle());
        host.lines.clear();
        confirm();
        got("!cfg=");
        assertTrue(host.lines.get(0).contains("\"mCh\":\"Team A\""));
        assertEquals(View.GONE, SettingForm.getVisibility());
        assertEquals(View.VISIBLE, MusicAndLoginForm.getVisibility());
    }

    @Test
    public void serverCheckboxesAndMaintenanceSendTheSetting() throws Exception {
        open();
        openSettings();
        // A ticked box sends the typed address and port, which stay after the device's answer.
        ServerAddrEx.setText("cloud.example.com");
        ServerPortEx.setText("7000");
        tap(ServerCb, "!cfg=");
        // The port, the address and the enable flag go out together, in this order in the JSON.
        assertTrue(host.lines.get(0).contains("\"svrPort\":\"7000\",\"svrAddr\":\"cloud.example.com\",\"svrEnbl\":true"));

        AltServerAddrEx.setText("cloud.example.com");
        AltServerPortEx.setText("7001");
        // The main and alternative servers are on different ports (7000 and 7001) but share one
        // address, and that is refused, with the box left unticked. Changing only the address lets
        // the tick through.
        AltServerCb.performClick();
        assertEquals("Alternatif server harus berbeda dari server utama!", Phone.lastToast());
        assertFalse(AltServerCb.isChecked());
        AltServerAddrEx.setText("relay.example.net");
        tap(AltServerCb, "!cfg=");
        assertTrue(host.lines.get(0).contains("\"altSvrPort\":\"7001\",\"altSvrAddr\":\"relay.example.net\",\"altSvrEnbl\":true"));
        // Once reqUpdateSetting is clear, the device's answer has been applied, so the fields
        // checked next show the state after it.
        waitFor(() -> !DeviceData.reqUpdateSetting);
        assertEquals("cloud.example.com", ServerAddrEx.getText().toString());
        assertEquals("7000", ServerPortEx.getText().toString());
        assertEquals("relay.example.net", AltServerAddrEx.getText().toString());
        assertEquals("7001", AltServerPortEx.getText().toString());

        // A device reached through the cloud keeps its active server.
        isLocalConnection = false;
        // With isLocalConnection false, unticking the active server is refused and the box stays
        // ticked.
        ServerCb.performClick();
        assertEquals("Server aktif tidak dapat dimatikan!", Phone.lastToast());
        assertTrue(ServerCb.isChecked());
        isLocalConnection = true;

        // With the port blank, moving focus from the address field to another field makes the
        // screen check the pair. It shows the toast, unticks ServerCb and sends svrEnbl false.
        ServerPortEx.setText("");
        ServerAddrEx.requestFocus();
        // Cleared between the two focus changes, so the "!cfg=" awaited by got is the one sent on
        // leaving the address field.
        host.lines.clear();
        DevNameEx.requestFocus();
        assertEquals("Server address dan port harus diisi!", Phone.lastToast());
        assertFalse(ServerCb.isChecked());
        got("!cfg=");
        assertTrue(host.lines.get(0).contains("\"svrEnbl\":false"));
        // Waits for the pending command to be validated before the maintenance step sends another.
        waitFor(() -> reqValidateCmd.isEmpty());

        // The maintenance time goes out together with mtSts true.
        MaintenanceEx.setText("04:30");
        tap(MaintenanceCb, "!cfg=");
        assertTrue(host.lines.get(0).contains("\"mtTime\":\"04:30\""));
        assertTrue(host.lines.get(0).contains("\"mtSts\":true"));
    }

    @Test
    public void leavingStoresSettingsAndComingBackReloadsThem() throws Exception {
        open();
        // Crashes on any thread are collected instead of ending the run. The earlier default
        // handler is put back in finally.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // A command still queued as the screen is left, and a UDP send, meet a closed client.
            sendDataToDevice("?reqcfg");
            // After the stop, the client is disconnected and the search screen's first device
            // holds the setting the device screen last had.
            phone.device.pause().stop();
            assertFalse(DeviceSearchActivity.tcpUdpClientServer.isClientConnected());
            assertEquals(DeviceData.getSetting(), DeviceSearchActivity.deviceList.get(0).getSetting());
            DeviceSearchActivity.tcpUdpClientServer.sendClientToUdp("?reqcfg");
            // The condition never holds, so the looper simply runs for one second.
            // awaitEarlierThreads then waits for the client's threads to end before the checks.
            Phone.runUntil(() -> false, 1);
            Phone.awaitEarlierThreads();
            // With the client closed, the UDP remote address reads as 0.0.0.0.
            assertEquals("0.0.0.0", DeviceSearchActivity.tcpUdpClientServer.getClientRemoteAddrUDP());
            assertTrue(crashes.toString(), crashes.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }

        host.lines.clear();
        // Restarting and resuming the same activity connects again and sends a new "?reqcfg",
        // after which the title turns green.
        phone.device.restart().resume();
        got("?reqcfg");
        waitFor(() -> DeviceSearchActivity.tcpUdpClientServer.isClientConnected() && titleColor() == GREEN);
    }
}
