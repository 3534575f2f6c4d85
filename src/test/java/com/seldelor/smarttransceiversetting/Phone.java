package com.seldelor.smarttransceiversetting;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** What the phone does for the tests: starts the app's screens and runs their main looper. */
class Phone {
    ActivityController<DeviceSearchActivity> search;
    ActivityController<SmartTransceiverSetActivity> device;

    /** The launcher, with both permissions granted, once an earlier one's network threads are over. */
    DeviceSearchActivity startSearch() throws InterruptedException {
        awaitEarlierThreads();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        search = Robolectric.buildActivity(DeviceSearchActivity.class).setup();
        return search.get();
    }

    /**
     * Waits until no thread of an earlier TcpUdpClientServer (a discovery round, a connect) is
     * left, then gives the search's discovery state the values a new app process has. Such a
     * round's callback sets that static state: it would add a round that overlaps the new
     * screen's own, so that the discovery looks over while a round still runs, and that round's
     * end closes the connection the device screen opens.
     */
    static void awaitEarlierThreads() throws InterruptedException {
        String threadClass = TcpUdpClientServer.class.getName() + "$";
        // Not the main looper's: an earlier screen's posted work would run without its objects.
        for (int i = 0; i < 400 && Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(frame -> frame.getClassName().startsWith(threadClass)); i++) {
            Thread.sleep(50);
        }
        DeviceSearchActivity.discoveryRepeat = 0;
        DeviceSearchActivity.reqStartDiscovery = -1;
        DeviceSearchActivity.reqUpdateDevList = false;
    }

    /** Runs the main looper, in steps of 50 ms, until done says so or seconds pass. */
    static boolean runUntil(BooleanSupplier done, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 20 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    /** Runs the main looper until the search screen's discovery, with its repeats, is over. */
    static boolean discoveryDone() throws InterruptedException {
        return runUntil(() -> DeviceSearchActivity.discoveryRepeat == 0 && DeviceSearchActivity.reqStartDiscovery < 0
                && !DeviceSearchActivity.tcpUdpClientServer.isDiscoveryStart() && !DeviceSearchActivity.reqUpdateDevList, 40);
    }

    /** Starts the activity the app last asked for, as Android would: the search screen pauses first. */
    SmartTransceiverSetActivity startRequestedDeviceScreen() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        search.pause();
        device = Robolectric.buildActivity(SmartTransceiverSetActivity.class, intent).setup();
        search.stop();
        return device.get();
    }

    /** Answers the search screen's LOGIN dialog with user and password. */
    static void answerLogin(String user, String password) {
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) login.findViewById(R.id.get_contact_edittext)).setText(user);
        ((EditText) login.findViewById(R.id.get_name_edittext)).setText(password);
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The device screen, reached as a user reaches it: the search screen's discovery lists the
     * device, GotoSetting, the LOGIN dialog answered with user and password when the device asks
     * for it (user null: no dialog expected); then the device screen, until the device has
     * answered its "?reqcfg".
     */
    SmartTransceiverSetActivity openDeviceScreen(DeviceHost host, String id, String user, String password)
            throws InterruptedException {
        startSearch();
        // The last discovery round has ended once the device's name replaces "Searching...".
        runUntil(() -> id.equals(DeviceSearchActivity.DeviceIdTv.getText().toString())
                && !DeviceSearchActivity.DeviceNameTv.getText().toString().endsWith("...")
                && DeviceSearchActivity.reqStartDiscovery < 0
                && !DeviceSearchActivity.tcpUdpClientServer.isDiscoveryStart(), 40);
        DeviceSearchActivity.navigation.setSelectedItemId(R.id.navigation_GotoSetting);
        if (user != null) {
            answerLogin(user, password);
        }
        Application app = RuntimeEnvironment.getApplication();
        runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 15);
        host.lines.clear();
        startRequestedDeviceScreen();
        runUntil(() -> host.lines.stream().anyMatch(l -> l.endsWith("?reqcfg"))
                && SmartTransceiverSetActivity.reqValidateCmd.isEmpty(), 15);
        return device.get();
    }

    /** The text of the toast shown last (ShowMessage puts it in a custom view). */
    static String lastToast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        View view = ShadowToast.getLatestToast().getView();
        return ((TextView) view.findViewById(R.id.text)).getText().toString();
    }

    void close() {
        if (device != null) {
            device.pause().stop().destroy();
        }
        if (search != null) {
            search.pause().stop().destroy();
        }
    }
}
