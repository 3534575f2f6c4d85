package com.seldelor.smarttransceiversetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.widget.ListAdapter;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.Arrays;

import stubs.store.StoreStandIn;

/** The phone's Wi-Fi scan, the volume slider, Back, and the update check. */
@RunWith(RobolectricTestRunner.class)
public class PhoneJobsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own Phone.
     */
    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.close();
    }

    @Test
    public void scanButtonSwitchesWifiOnAndPickFillsSsid() throws Exception {
        WifiManager wifi = wifi();
        // Wi-Fi starts off, so the scan button has to switch it on before scanning.
        wifi.setWifiEnabled(false);
        // Four results with a duplicate "Home" and an empty SSID. The dialog lists only two,
        // "Home" then "Office", so duplicates and the blank are dropped and the first order is
        // kept.
        shadowOf(wifi).setScanResults(Arrays.asList(network("Home"), network("Office"), network("Home"), network("")));
        phone.startSearch();
        DeviceSearchActivity.scanWiFi.performClick();
        assertTrue(Phone.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5));
        assertTrue(wifi.isWifiEnabled());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter networks = dialog.getListView().getAdapter();
        assertEquals(2, networks.getCount());
        assertEquals("Home", networks.getItem(0));
        // Clicking the row view of item 1 is what the list reacts to, and it fills SsidEx with
        // "Office".
        networks.getView(1, null, dialog.getListView()).findViewById(R.id.list_dialog_item).performClick();
        assertEquals("Office", DeviceSearchActivity.SsidEx.getText().toString());
    }

    @Test
    public void scanGivesUpWaitingForWifiThenForResults() throws Exception {
        WifiManager wifi = wifi();
        wifi.setWifiEnabled(false);
        phone.startSearch();
        DeviceSearchActivity.scanWiFi.performClick();
        // The state is forced to disabled after the click, so Wi-Fi never comes on. The scan waits
        // at least 10 s for it before WfiScanStart becomes true.
        shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_DISABLED);
        long clicked = System.currentTimeMillis();
        assertTrue(Phone.runUntil(() -> SmartTransceiverSetActivity.WfiScanStart, 15));
        assertTrue(System.currentTimeMillis() - clicked >= 10000);
        // Advancing looper time by ScanWifiTmOut_def with no results arriving ends the scan, with
        // the failure toast.
        idle(SmartTransceiverSetActivity.ScanWifiTmOut_def);
        assertFalse(SmartTransceiverSetActivity.WfiScanStart);
        assertEquals("WiFi scan failed!", Phone.lastToast());
    }

    @Test
    public void volumeSliderSetsMusicVolume() throws Exception {
        DeviceSearchActivity act = phone.startSearch();
        AudioManager audio = (AudioManager) act.getSystemService(Context.AUDIO_SERVICE);
        // The slider's maximum is the music stream's maximum, and a progress of 2 sets the stream
        // volume to 2.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), DeviceSearchActivity.DosVolSb.getMax());
        DeviceSearchActivity.DosVolSb.setProgress(2);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void backOffersKillOrExitAndKillEndsProcess() throws Exception {
        DeviceSearchActivity act = phone.startSearch();
        act.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The neutral button is the kill choice. It ends the process, shows the toast and finishes
        // the activity.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertTrue(Phone.runUntil(() -> ShadowProcess.wasKilled(Process.myPid()), 3));
        assertEquals("SMART TRANSCEIVER SETTING Killed", Phone.lastToast());
        assertTrue(act.isFinishing());
    }

    @Test
    public void newerStoreVersionPostsUpdateNotification() throws Exception {
        HttpServer store = StoreStandIn.serve(0, "1.1");
        String storeAddress = SmartTransceiverSetActivity.playStoreAddress;
        try {
            SmartTransceiverSetActivity.playStoreAddress = "http://127.0.0.1:" + store.getAddress().getPort()
                    + "/store/apps/details?id=com.seldelor.smarttransceiversetting";
            phone.startSearch();
            NotificationManager notes = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // The generous bound covers the background fetch of the store page.
            assertTrue(Phone.runUntil(() -> !shadowOf(notes).getAllNotifications().isEmpty(), 30));
            Notification note = shadowOf(notes).getAllNotifications().get(0);
            assertEquals("New update", note.tickerText.toString());
            assertEquals("The new version 1.1 is already available.",
                    note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        } finally {
            SmartTransceiverSetActivity.playStoreAddress = storeAddress;
            store.stop(0);
        }
    }

    @Test
    public void updateIsNeededOnlyForNewerVersions() {
        DeviceSearchActivity act = Robolectric.buildActivity(DeviceSearchActivity.class).get();
        // sVersion keeps only digits, at most four: "v1.2.03-beta" gives "1203", and "1.2.3.4.5"
        // gives "1234".
        assertEquals("1203", act.sVersion("v1.2.03-beta"));
        assertEquals("1234", act.sVersion("1.2.3.4.5"));
        // An update is needed only for a newer number. "1.0.9" to "1.1" counts, while a trailing
        // ".0", a "-beta" suffix and text without digits do not.
        assertTrue(act.isNeedUpdate("1.0", "1.1"));
        assertTrue(act.isNeedUpdate("1.0", "1.0.1"));
        assertTrue(act.isNeedUpdate("1.0.9", "1.1"));
        assertFalse(act.isNeedUpdate("1.1", "1.0.9"));
        assertFalse(act.isNeedUpdate("1.0", "1.0.0"));
        assertFalse(act.isNeedUpdate("1.0", "1.0-beta"));
        assertFalse(act.isNeedUpdate("2.0", "1.9.9"));
        assertFalse(act.isNeedUpdate("1.0", "Varies with device"));
    }

    private static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Advances the main looper's clock without sleeping.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Only the SSID is set; the scan list reads nothing else.
     */
    private static ScanResult network(String ssid) {
        ScanResult network = new ScanResult();
        network.SSID = ssid;
        return network;
    }
}
