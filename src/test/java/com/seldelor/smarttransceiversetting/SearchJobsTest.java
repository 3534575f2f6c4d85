package com.seldelor.smarttransceiversetting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The search screen's jobs against the device stand-in on the other host of the LAN. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    private ActivityController<DeviceSearchActivity> search;
    private DeviceHost device;

    @After
    public void tearDown() throws Exception {
        if (search != null) {
            search.pause().stop().destroy();
        }
        if (device != null) {
            device.close();
        }
    }

    private void startSearch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        search = Robolectric.buildActivity(DeviceSearchActivity.class).setup();
    }

    /** Runs the main looper, as the phone would, until done says so or seconds pass. */
    static boolean runUntil(BooleanSupplier done, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 20 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    @Test
    public void startDiscoveryListsDevice() throws Exception {
        device = new DeviceHost("--id", "STC042", "--name", "Gate");
        startSearch();
        runUntil(() -> "1".equals(DeviceSearchActivity.DeviceCountTv.getText().toString()), 30);
        assertEquals("STC042", DeviceSearchActivity.DeviceIdTv.getText().toString());
        assertEquals("Gate", DeviceSearchActivity.DeviceNameTv.getText().toString());
        assertEquals(DeviceHost.IP, DeviceSearchActivity.DeviceAddrAtv.getText().toString());
    }
}
