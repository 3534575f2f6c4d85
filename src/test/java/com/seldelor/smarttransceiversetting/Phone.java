package com.seldelor.smarttransceiversetting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the phone does for the tests: starts the app's screens and runs their main looper. */
class Phone {
    ActivityController<DeviceSearchActivity> search;
    ActivityController<SmartTransceiverSetActivity> device;

    /** The launcher, with both permissions granted. */
    DeviceSearchActivity startSearch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        search = Robolectric.buildActivity(DeviceSearchActivity.class).setup();
        return search.get();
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

    /** Starts the activity the app last asked for, as Android would. */
    SmartTransceiverSetActivity startRequestedDeviceScreen() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        device = Robolectric.buildActivity(SmartTransceiverSetActivity.class, intent).setup();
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
