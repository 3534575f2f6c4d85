package com.seldelor.smarttransceiversetting;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    @Test
    public void startDiscoveryListsDevice() throws Exception {
        device = new DeviceHost("--id", "STC042", "--name", "Gate");
        phone.startSearch();
        Phone.runUntil(() -> "1".equals(DeviceSearchActivity.DeviceCountTv.getText().toString()), 30);
        assertEquals("STC042", DeviceSearchActivity.DeviceIdTv.getText().toString());
        assertEquals("Gate", DeviceSearchActivity.DeviceNameTv.getText().toString());
        assertEquals(DeviceHost.IP, DeviceSearchActivity.DeviceAddrAtv.getText().toString());
    }
}
