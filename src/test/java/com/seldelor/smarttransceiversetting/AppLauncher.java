/*
 * Phone starts DeviceSearchActivity under Robolectric and drives its main looper; the run then
 * reads the screen's static text views, the notifications recorded by the shadow
 * NotificationManager, and the decor view's pixels. Each step reads what the earlier looper run
 * left behind, so the order matters.
 */
package com.seldelor.smarttransceiversetting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The host's part of build-tools/start (not a test): starts the search screen with the
 * permissions granted (the store page read from sts.playStoreAddress), runs its main looper for
 * launcher.seconds, prints what the screen shows and the notifications posted, and saves the screen
 * as target/search-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void run() throws InterruptedException, IOException {
        // Keeps the field's own value when the property is unset.
        SmartTransceiverSetActivity.playStoreAddress =
                System.getProperty("sts.playStoreAddress", SmartTransceiverSetActivity.playStoreAddress);
        Phone phone = new Phone();
        DeviceSearchActivity activity = phone.startSearch();
        // Falls back to 20 when the property is missing or not a whole number.
        int seconds = Integer.getInteger("launcher.seconds", 20);
        // The condition is never true, so the looper runs for the full time instead of stopping
        // early.
        Phone.runUntil(() -> false, seconds);
        System.out.println("Search screen: device id [" + DeviceSearchActivity.DeviceIdTv.getText()
                + "] name [" + DeviceSearchActivity.DeviceNameTv.getText()
                + "] count [" + DeviceSearchActivity.DeviceCountTv.getText()
                + "] address [" + DeviceSearchActivity.DeviceAddrAtv.getText() + "]");
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // The Robolectric shadow lists every notification posted through this manager during the
        // run.
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " - " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        View screen = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes draw produce real pixels rather than a blank bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Resolved against the working directory; a missing target folder makes FileOutputStream
        // throw IOException.
        File png = new File("target/search-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + png.getAbsolutePath());
        phone.close();
    }
}
