/*
 * Drives the device screen's controls against the device process run by DeviceHost and checks both
 * directions: a user action must reach the device as a command line, and the device's answer or
 * push must change the screen. Every test opens the screen through DeviceScreenBase, and most then
 * log in to the settings form. tap clicks a view, waits until host.lines holds the command, and
 * then waits until reqValidateCmd is empty, which shows the answer was taken. Each wait runs the
 * phone's main looper, so clearing host.lines before an action makes got match only lines printed
 * after it.
 */
package com.seldelor.smarttransceiversetting;

import static com.seldelor.smarttransceiversetting.SmartTransceiverSetActivity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What a user changes on the device screen reaches the device, its answer the screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlsTest extends DeviceScreenBase {

    @Test
    public void slidersSendVolumesAndVoiceTestSpeaks() throws Exception {
        open();
        openSettings();
        speechReady();
        // Cleared after the login, so got can match only what the slider sends.
        host.lines.clear();
        // slide ends the drag through the listener's onStopTrackingTouch, and the value 8 arrives
        // at the device as !setRxVol=8.
        slide(RxVolSb, 8);
        got("!setRxVol=8");
        waitFor(() -> DeviceData.rxVol == 8);
        slide(Ex1VolSb, 3);
        got("!setEx1Vol=3");

        // The phone volume slider acts on the phone itself: progress 4 becomes STREAM_MUSIC volume
        // 4, and no command is awaited from the device.
        PhoneVolSb.setProgress(4);
        AudioManager audio = (AudioManager) act.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The voice level is read when the test text is tapped: level 6 is sent as !vcTest=6 and
        // spoken with the same number.
        VcVolSb.setProgress(6);
        tap(VcTestTv, "!vcTest=6");
        assertEquals("Ini adalah contoh suara level 6", spoken());
        waitFor(() -> "vcTest=6 done".equals(Phone.lastToast()));
    }

    @Test
    public void switchesSendTheirStateAndFollowTheDevice() throws Exception {
        open();
        openSettings();
        // The two arrays are parallel: switch i sends names[i] followed by 1 when it turns on and
        // 0 when it turns off.
        CompoundButton[] switches = {ChLockSw, MonToggleModeSw, MiscCallSw, MsgDeliverySw, VoiceSw,
                UsbAutoPlaySw, UsbAutoUpdateSw};
        String[] names = {"!chLock=", "!mMode=", "!mCall=", "!mMDlver=", "!voice=", "!usbAuto=", "!usbAutoUpd="};
        for (int i = 0; i < switches.length; i++) {
            CompoundButton sw = switches[i];
            // The expected state is the opposite of the current one, so the loop holds whatever
            // the device's stored setting was.
            boolean on = !sw.isChecked();
            tap(sw, names[i] + (on ? 1 : 0));
            // The device then pushes the opposite value, and the switch must follow it, ending
            // unequal to the state the tap set.
            host.push(names[i] + (on ? 0 : 1));
            waitFor(() -> sw.isChecked() != on);
        }
    }

    @Test
    public void musicButtonsAndSongList() throws Exception {
        open();
        // The device's player holds three songs: from Song One, reverse wraps to Song Three, and
        // forward goes back to One and then to Two.
        tap(PlayBtn, "!mpPlay");
        waitFor(() -> SongNameTv.getText().toString().equals("Song One.mp3")
                && drawable(PlayBtn) == R.drawable.button_green);
        tap(RevBtn, "!mpRev");
        waitFor(() -> SongNameTv.getText().toString().equals("Song Three.mp3"));
        tap(FwdBtn, "!mpFwd");
        waitFor(() -> SongNameTv.getText().toString().equals("Song One.mp3"));
        tap(FwdBtn, "!mpFwd");
        waitFor(() -> SongNameTv.getText().toString().equals("Song Two.mp3"));
        // A second !mpPlay turns the play button from green to orange.
        tap(PlayBtn, "!mpPlay");
        waitFor(() -> drawable(PlayBtn) == R.drawable.button_orange);

        // Tapping the song name asks for the list, and the dialog shows 3 rows with row 1, the
        // current Song Two, drawn as selected.
        tap(SongNameTv, "?reqsonglist");
        waitFor(() -> dialogTitle().equals("LIST OF AVAILABLE SONGS"));
        assertEquals(3, listRows().getCount());
        View marked = listRows().getAdapter().getView(1, null, listRows()).findViewById(R.id.list_dialog_layout);
        assertEquals(R.drawable.box_layout_selected, drawable(marked));
        host.lines.clear();
        // Picking row 2 sends that zero-based index, and the screen then shows Song Three with the
        // button green.
        pickRow(2);
        got("!songpos=2");
        waitFor(() -> SongNameTv.getText().toString().equals("Song Three.mp3")
                && drawable(PlayBtn) == R.drawable.button_green);

        tap(StopBtn, "!mpStop");
        waitFor(() -> drawable(PlayBtn) == R.drawable.button_grey);
    }

    @Test
    public void speakersAndMonitoringButton() throws Exception {
        open();
        speechReady();
        host.lines.clear();
        // The button text walks through the request's stages: SENDING straight after the click,
        // then PROCESSING, then back to EXT SPEAKER.
        ExtSpkSwBt.performClick();
        assertEquals("SENDING", ExtSpkSwBt.getText().toString());
        got("!extSp=1");
        waitFor(() -> ExtSpkSwBt.getText().toString().equals("PROCESSING"));
        waitFor(() -> ExtSpkSwBt.getText().toString().equals("EXT SPEAKER"));

        // The test waits until the user speaker button is enabled before clicking it, and its
        // stages add WAITING.
        waitFor(() -> UserExtSpkSwBt.isEnabled());
        UserExtSpkSwBt.performClick();
        for (String step : new String[]{"SENDING", "WAITING", "PROCESSING", "EXT SPEAKER"}) {
            waitFor(() -> UserExtSpkSwBt.getText().toString().equals(step));
        }
        got("!usrSp=1");

        host.lines.clear();
        // Hold mode: pressing sends !mSts=1 and turns the button red, and releasing sends !mSts=0
        // and turns it green.
        touch(MonitoringBt, MotionEvent.ACTION_DOWN);
        got("!mSts=1");
        waitFor(() -> drawable(MonitoringBt) == R.drawable.button_red);
        touch(MonitoringBt, MotionEvent.ACTION_UP);
        got("!mSts=0");
        waitFor(() -> drawable(MonitoringBt) == R.drawable.button_green);

        // Toggle mode: the first press starts monitoring, the second stops it.
        MonToggleModeSw.performClick();
        got("!mMode=1");
        host.lines.clear();
        touch(MonitoringBt, MotionEvent.ACTION_DOWN);
        touch(MonitoringBt, MotionEvent.ACTION_UP);
        got("!mSts=1");
        waitFor(() -> DeviceData.monitoringSts);
        // In toggle mode, the release after the first press sends no stop command.
        assertFalse(host.lines.contains(ID + " <- !mSts=0"));
        touch(MonitoringBt, MotionEvent.ACTION_DOWN);
        touch(MonitoringBt, MotionEvent.ACTION_UP);
        got("!mSts=0");
        waitFor(() -> drawable(MonitoringBt) == R.drawable.button_green);

        // The device stops answering: after 10 s the failure is spoken.
        host.freeze(true);
        ExtSpkSwBt.performClick();
        waitFor(() -> "Perintah gagal... perangkat tidak merespon!".equals(spoken()));
    }

    @Test
    public void deviceWifiScanListsItsNetworks() throws Exception {
        open();
        openSettings();
        // The device's networks come back as a list dialog, and picking the Office row fills the
        // SSID field and moves focus to the password field.
        tap(ScanBtn, "?scanWifi");
        waitFor(() -> dialogTitle().equals("LIST OF AVAILABLE WIFI"));
        assertEquals("Office", listRows().getAdapter().getItem(1));
        pickRow(1);
        assertEquals("Office", SsidEx.getText().toString());
        assertTrue(SsidPswEx.hasFocus());
    }

    @Test
    public void deviceWifiConnectAndPasswordLookUp() throws Exception {
        open();
        openSettings();
        // Moving focus from the SSID field to the password field sends a lookup of the typed name,
        // and the device's answer fills the password.
        SsidEx.requestFocus();
        SsidEx.setText("HomeWifi");
        host.lines.clear();
        SsidPswEx.requestFocus();
        got("?ssidPsw=HomeWifi");
        waitFor(() -> SsidPswEx.getText().toString().equals("home1234"));

        SsidEx.setText("Office");
        SsidPswEx.setText("office99");
        // Connect sends the SSID and password joined by a colon, and the device's later !wifi push
        // in the same form overwrites both fields.
        tap(ConnectBtn, "!connectWifi=Office:office99");
        host.push("!wifi=Guest:guest1");
        waitFor(() -> SsidEx.getText().toString().equals("Guest")
                && SsidPswEx.getText().toString().equals("guest1"));
    }

    @Test
    public void ddnsProviderLogAndClearing() throws Exception {
        open();
        openSettings();
        // With provider 0 the DDNS host field is disabled; the touch is dispatched before the
        // selection, as a user's finger would be.
        assertFalse(DdnsHostEx.isEnabled());
        touch(DdnsProviderSp, MotionEvent.ACTION_DOWN);
        DdnsProviderSp.setSelection(1);
        waitFor(() -> DdnsHostEx.isEnabled() && DeviceData.ddnsProvider == 1);

        tap(DdnsPvdLt, "?reqddnsLog");
        waitFor(() -> dialogTitle().equals("LIST OF DDNS EVENT LOG"));
        assertEquals("2018-03-05 10:00:00 DDNS update OK", listRows().getAdapter().getItem(0));

        // A long click asks to clear the log, and after confirming, the next log request ends in
        // the data error toast.
        DdnsPvdLt.performLongClick();
        assertEquals("Clear DDNS event log?", dialogTitle());
        host.lines.clear();
        confirm();
        got("!clrDdnsLog");
        tap(DdnsPvdLt, "?reqddnsLog");
        waitFor(() -> "Receved data error!".equals(Phone.lastToast()));

        // A pushed setting with provider 1 and status 1 colours the provider row light green.
        host.push("!cfg={\"ddnsPrv\":1,\"ddnsSts\":1,\"dtsts\":\"OK\"}");
        waitFor(() -> background(DdnsPvdLt) == color(R.color.lightgreenwhite));
    }
}
