package com.seldelor.smarttransceiversetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/** WifiApManager and Function on the phone of the test LAN (its wlan0). */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.close();
    }

    @Test
    public void hotspotRefusedByAndroidReportsFailure() throws Exception {
        DeviceSearchActivity act = phone.startSearch();
        WifiManager wifi = (WifiManager) act.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The phone's saved hotspot setting, which the hotspot is turned on with.
        wifi.setWifiApConfiguration(new WifiConfiguration());
        // A one-element array, so the lambda can record what the callback reports.
        Boolean[] reported = {null};
        assertFalse(WifiApManager.isApOn(act));
        // Android refuses the hotspot, so configApState returns false, Wi-Fi stays off and the
        // callback gets FALSE. The ProgressDialog it showed is closed again.
        assertFalse(WifiApManager.configApState(act, null, true, status -> reported[0] = status));
        assertFalse(wifi.isWifiEnabled());
        assertEquals(Boolean.FALSE, reported[0]);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void clientListHoldsTheDeviceFromArpTable() throws Exception {
        // The ping makes the system resolve the device's hardware address, which puts it in the
        // ARP table that getClientList reads.
        assertTrue(InetAddress.getByName(DeviceHost.IP).isReachable(2000));
        List<ClientScanResult> clients = new ArrayList<>();
        WifiApManager.getClientList(true, 1000, clients::addAll);
        ClientScanResult device = clients.stream().filter(c -> c.getIpAddr().equals(DeviceHost.IP))
                .findFirst().orElseThrow(() -> new AssertionError("not listed: " + DeviceHost.IP));
        assertTrue(device.getHWAddr().matches("..:..:..:..:..:.."));
        assertEquals("wlan0", device.getDevice());
        assertTrue(device.isReachable());
    }

    @Test
    public void wlan0AddressAndItsBroadcast() throws Exception {
        DeviceSearchActivity act = phone.startSearch();
        // The subnet is the prefix of DeviceHost.IP up to and including its last dot.
        String subnet = DeviceHost.IP.substring(0, DeviceHost.IP.lastIndexOf('.') + 1);
        String ip = Function.getWifiApIpAddress();
        assertTrue(ip.startsWith(subnet));
        assertNotEquals(DeviceHost.IP, ip);

        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = ByteBuffer.wrap(InetAddress.getByName(ip).getAddress()).order(ByteOrder.LITTLE_ENDIAN).getInt();
        dhcp.netmask = 0x00ffffff;
        shadowOf((WifiManager) act.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        assertEquals(subnet + "255", Function.getBroadcastAddress().getHostAddress());
    }
}
