package com.seldelor.smarttransceiversetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.esotericsoftware.kryonet.Client;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The search screen's jobs against the device stand-in on the other host of the LAN. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    private final Phone phone = new Phone();
    private DeviceHost device;

    @After
    public void tearDown() throws Exception {
        phone.close();
        if (device != null) {
            device.close();
        }
    }

    /** Starts the stand-in and the search screen, and waits for the start's discovery to list it. */
    private void discover(String... flags) throws Exception {
        device = new DeviceHost(flags);
        phone.startSearch();
        assertTrue(Phone.discoveryDone());
        // The failure message shows getDevExist, so a wrong count shows what was found.
        assertEquals(DeviceSearchActivity.getDevExist().toString(), "1", DeviceSearchActivity.DeviceCountTv.getText().toString());
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void type(AlertDialog dialog, String text) {
        ((EditText) shadowOf(dialog).getView()).setText(text);
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
    }

    @Test
    public void startDiscoveryListsDevice() throws Exception {
        discover("--id", "STC042", "--name", "Gate");
        assertEquals("STC042", DeviceSearchActivity.DeviceIdTv.getText().toString());
        assertEquals("Gate", DeviceSearchActivity.DeviceNameTv.getText().toString());
        assertEquals(DeviceHost.IP, DeviceSearchActivity.DeviceAddrAtv.getText().toString());
    }

    @Test
    public void navigationDiscoversAgainButNotWhileRunning() throws Exception {
        discover();
        View dashboard = DeviceSearchActivity.navigation.findViewById(R.id.navigation_dashboard);
        dashboard.performLongClick();
        dashboard.performClick();
        Phone.runUntil(() -> false, 1);
        assertEquals("15", DeviceSearchActivity.DeviceCountTv.getText().toString());
        dashboard.performClick();
        assertEquals("Discovery still running!", Phone.lastToast());
        assertTrue(Phone.discoveryDone());
        assertEquals("1", DeviceSearchActivity.DeviceCountTv.getText().toString());
        assertEquals("STC001", DeviceSearchActivity.DeviceIdTv.getText().toString());
    }

    @Test
    public void deviceListDialogPicksAndClears() throws Exception {
        discover("--id", "STC007", "--name", "Tower", "--port", "54556");
        // Cleared so that the address shown after the pick comes from the list.
        DeviceSearchActivity.DeviceAddrAtv.setText("");
        DeviceSearchActivity.DeviceIdTv.performClick();
        ListView list = latestDialog().getListView();
        // Picking row 0 fills the name and the address, and TestBtn shows the device's port.
        list.getAdapter().getView(0, null, list).findViewById(R.id.list_dialog_item).performClick();
        assertEquals("Tower", DeviceSearchActivity.DeviceNameTv.getText().toString());
        assertEquals(DeviceHost.IP, DeviceSearchActivity.DeviceAddrAtv.getText().toString());
        assertEquals("54556", DeviceSearchActivity.TestBtn.getText().toString());

        // Confirming the long click's dialog empties deviceList and sets the count to 0.
        DeviceSearchActivity.DeviceNameTv.performLongClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(DeviceSearchActivity.deviceList.isEmpty());
        assertEquals("0", DeviceSearchActivity.DeviceCountTv.getText().toString());
    }

    @Test
    public void testButtonReachesTypedAddressAndKeepsIt() throws Exception {
        device = new DeviceHost();
        phone.startSearch();
        // The result is ignored: the test only needs the discovery over before typing the address.
        Phone.discoveryDone();
        DeviceSearchActivity.DeviceAddrAtv.setText(DeviceHost.IP);
        DeviceSearchActivity.TestBtn.performClick();
        assertTrue(Phone.runUntil(() -> "Device reachable.".equals(Phone.lastToast()), 15));
        assertTrue(device.lines.toString(), device.waitFor("<- ?reqdcrcfg", 5000));
        Phone.runUntil(() -> DeviceSearchActivity.addrHistory.contains(DeviceHost.IP), 5);

        DeviceSearchActivity.TestBtn.performLongClick();
        // A port that is not a number is refused with a toast.
        type(latestDialog(), "ab");
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Invalid port!", Phone.lastToast());

        // A restarted screen still has the address, so addrHistory is stored. Clearing it with the
        // long click's dialog is stored the same way.
        phone.close();
        phone.startSearch();
        assertTrue(DeviceSearchActivity.addrHistory.contains(DeviceHost.IP));
        DeviceSearchActivity.DeviceAddrAtv.performLongClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(DeviceSearchActivity.addrHistory.isEmpty());

        phone.close();
        phone.startSearch();
        assertTrue(DeviceSearchActivity.addrHistory.isEmpty());
    }

    @Test
    public void typedAddressOfOpenedDeviceShowsItsPort() throws Exception {
        discover("--port", "54556");
        // Opening a device whose port is 54556 lets typing its address again show that port on
        // TestBtn.
        DeviceSearchActivity.navigation.setSelectedItemId(R.id.navigation_GotoSetting);
        assertTrue(Phone.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 15));
        DeviceSearchActivity.DeviceAddrAtv.requestFocus();
        DeviceSearchActivity.DeviceAddrAtv.setText("");
        phone.search.get().onUserInteraction();
        DeviceSearchActivity.DeviceAddrAtv.setText(DeviceHost.IP);
        assertEquals("54556", DeviceSearchActivity.TestBtn.getText().toString());
    }

    @Test
    public void testButtonTellsUnreachablePort() throws Exception {
        device = new DeviceHost();
        phone.startSearch();
        Phone.discoveryDone();
        DeviceSearchActivity.DeviceAddrAtv.setText(DeviceHost.IP);
        DeviceSearchActivity.TestBtn.performLongClick();
        type(latestDialog(), "54999");
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(Phone.runUntil(() -> "Device unreachable!".equals(Phone.lastToast()), 15));
        assertFalse(DeviceSearchActivity.addrHistory.contains(DeviceHost.IP));
    }

    @Test
    public void gotoSettingAsksLoginAndOpensDevice() throws Exception {
        discover("--user", "op", "--password", "pw");
        DeviceSearchActivity.navigation.setSelectedItemId(R.id.navigation_GotoSetting);
        Phone.answerLogin("op", "wrong");
        assertEquals("Invalid user name or password!", Phone.lastToast());

        DeviceSearchActivity.navigation.setSelectedItemId(R.id.navigation_GotoSetting);
        Phone.answerLogin("op", "pw");
        assertTrue(Phone.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 15));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SmartTransceiverSetActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("LOCAL", false));
    }

    @Test
    public void gotoSettingRefusesWithoutDevice() throws Exception {
        phone.startSearch();
        // Refused while discovery runs, then when no device is found. A hand-added SettingData is
        // refused as invalid.
        DeviceSearchActivity.navigation.setSelectedItemId(R.id.navigation_GotoSetting);
        assertEquals("Discovery still running!", Phone.lastToast());
        Phone.discoveryDone();
        DeviceSearchActivity.navigation.setSelectedItemId(R.id.navigation_GotoSetting);
        assertEquals("No device found!", Phone.lastToast());
        DeviceSearchActivity.deviceList.add(new SettingData("S1", "Heard", DeviceHost.IP, "54555"));
        DeviceSearchActivity.navigation.setSelectedItemId(R.id.navigation_GotoSetting);
        assertEquals("Invalid setting data!", Phone.lastToast());
    }

    @Test
    public void appServerTakesDeviceRequest() throws Exception {
        phone.startSearch();
        // deviceId is set to the id the request names.
        DeviceData.deviceId = "STC300";
        Client client = new Client();
        // Both message classes are registered, as Kryo on both ends needs the same registrations.
        client.getKryo().register(DataRequest.class);
        client.getKryo().register(DataResponse.class);
        client.start();
        client.connect(5000, "127.0.0.1", SmartTransceiverSetActivity.TcpPort, SmartTransceiverSetActivity.UdpPort);
        DataRequest request = new DataRequest();
        // The request carries a "!cfg=" with a new name. The screen lists STC300 as "Roof?" and
        // sets cloudConnectionStatus.
        request.msg = "%Mall%DSTC300!cfg={\"devName\":\"Roof?\",\"dtsts\":\"OK\"}";
        request.msgFrom = "STC300";
        client.sendTCP(request);
        assertTrue(Phone.runUntil(() -> "STC300".equals(DeviceSearchActivity.DeviceIdTv.getText().toString()), 15));
        client.stop();
        assertEquals("Roof?", DeviceSearchActivity.deviceList.get(0).getDeviceName());
        assertTrue(SmartTransceiverSetActivity.cloudConnectionStatus);
    }
}
