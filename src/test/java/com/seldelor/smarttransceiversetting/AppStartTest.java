/*
 * Starts the app's search screen and its device screen under Robolectric and checks that each
 * comes up with its title, menu and bound views, and that refusing the audio permission closes the
 * app. startSearch grants RECORD_AUDIO and coarse location before building the search screen,
 * while refusedPermissionEndsTheApp grants nothing and so sees the screen ask for RECORD_AUDIO.
 * The search controller is kept in a field so that tearDown can pause, stop and destroy it after
 * each test.
 */
package com.seldelor.smarttransceiversetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Controller of the search screen the current test built, or null when none was built, which
     * tearDown checks before shutting it down.
     */
    private ActivityController<DeviceSearchActivity> search;

    @After
    public void tearDown() {
        if (search != null) {
            search.pause().stop().destroy();
        }
    }

    /**
     * Both permissions are granted on the application's shadow before setup runs the activity
     * through its start-up lifecycle, so the screen starts already holding them.
     */
    private DeviceSearchActivity startSearch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        search = Robolectric.buildActivity(DeviceSearchActivity.class).setup();
        return search.get();
    }

    @Test
    public void searchScreenStarts() {
        DeviceSearchActivity act = startSearch();
        // The expected title has two leading spaces, so it is compared exactly as the screen sets
        // it.
        assertEquals("  SMART TRANSCEIVER SETTING", act.getSupportActionBar().getTitle());
        // navigation and tcpUdpClientServer are static fields, read through the class rather than
        // the instance, and are set while the screen starts.
        assertNotNull(DeviceSearchActivity.navigation.getMenu().findItem(R.id.navigation_GotoSetting));
        assertNotNull(DeviceSearchActivity.tcpUdpClientServer.getServer());
    }

    @Test
    public void refusedPermissionEndsTheApp() {
        // Nothing is granted here, so the screen's first permission request names RECORD_AUDIO.
        search = Robolectric.buildActivity(DeviceSearchActivity.class).setup();
        DeviceSearchActivity act = search.get();
        assertEquals(android.Manifest.permission.RECORD_AUDIO, shadowOf(act).getLastRequestedPermission().requestedPermissions[0]);
        // The result callback is called directly with a denial, as the system would call it after
        // the user refuses.
        act.onRequestPermissionsResult(DeviceSearchActivity.PERMISSIONS_REQUEST_CODE_RECORD_AUDIO,
                new String[]{android.Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("This app requires RECORD AUDIO permissions!", Phone.lastToast());
        assertTrue(act.isFinishing());
    }

    @Test
    public void deviceScreenOpensWithViewsBound() {
        startSearch();
        SettingData device = new SettingData("7", "Gate", "127.0.0.1", "54555");
        device.putSetting("{\"devId\":\"7\",\"devName\":\"Gate\",\"devModel\":\"STC-10\",\"dtsts\":\"OK\"}");
        // The device goes into both the search screen's static list and DeviceData before the
        // device screen is built.
        DeviceSearchActivity.deviceList.add(device);
        DeviceData.putSetting(device.getSetting());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmartTransceiverSetActivity.class)
                .putExtra("MASTER", device.getMaster()).putExtra("LOCAL", false);
        ActivityController<SmartTransceiverSetActivity> set =
                Robolectric.buildActivity(SmartTransceiverSetActivity.class, intent).setup();
        // The title ends with the device's name and id, here " Gate - 7".
        assertTrue(set.get().getSupportActionBar().getTitle().toString().endsWith(" Gate - 7"));
        assertNotNull(SmartTransceiverSetActivity.SettingForm);
        assertNotNull(SmartTransceiverSetActivity.RxVolSb);
        // This controller is local to the test, so it is shut down here rather than in tearDown.
        set.pause().stop().destroy();
    }
}
