package com.seldelor.smarttransceiversetting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.function.BooleanSupplier;

/**
 * The device screen's job tests: one device stand-in for the class (a user name, a login and a
 * setting password), the screen opened as a user opens it, and what a user does on it.
 */
abstract class DeviceScreenBase {
    static final String ID = "STC001";
    static final String USER = "admin";
    static final String PASSWORD = "pw1";
    static final String SETTING_PASSWORD = "set1";

    static DeviceHost host;
    final Phone phone = new Phone();
    SmartTransceiverSetActivity act;

    @BeforeClass
    public static void startDevice() throws Exception {
        host = new DeviceHost("--id", ID, "--name", "Gate", "--user", USER, "--password", PASSWORD,
                "--setting-password", SETTING_PASSWORD);
    }

    @AfterClass
    public static void stopDevice() throws Exception {
        host.close();
    }

    // What a test may leave in the app's static state, as a new app process starts it. (With the
    // device's id known, its announcement to the app's server would set the cloud flag.)
    @Before
    public void freshApp() {
        DeviceData.deviceId = "";
        DeviceData.isDataSettingChange = false;
        SmartTransceiverSetActivity.isCloudConnectionActive = false;
        SmartTransceiverSetActivity.lastSpeak = "";
    }

    @After
    public void tearDown() throws Exception {
        host.freeze(false);
        phone.close();
    }

    /** The device screen, logged in at GotoSetting with the device's user and password. */
    SmartTransceiverSetActivity open(String user, String password) throws InterruptedException {
        act = phone.openDeviceScreen(host, ID, user, password);
        return act;
    }

    SmartTransceiverSetActivity open() throws InterruptedException {
        return open(USER, PASSWORD);
    }

    /** Logs in to the settings form with the device's user and setting password. */
    void openSettings() throws InterruptedException {
        SmartTransceiverSetActivity.UserNameEx.setText(USER);
        ((EditText) act.findViewById(R.id.PasswordEx)).setText(SETTING_PASSWORD);
        tap(SmartTransceiverSetActivity.SettingsBtn, "?reqcfg");
    }

    /** Clicks view, waits until the stand-in got cmd and the app took its answer. */
    void tap(View view, String cmd) throws InterruptedException {
        host.lines.clear();
        view.performClick();
        got(cmd);
        waitFor(() -> SmartTransceiverSetActivity.reqValidateCmd.isEmpty());
    }

    /** Waits until the stand-in got a command starting with cmd. */
    static void got(String cmd) throws InterruptedException {
        waitFor(() -> host.lines.stream().anyMatch(l -> l.startsWith(ID + " <- " + cmd)));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        assertTrue(Phone.runUntil(done, 15));
    }

    /** A finger on view: the activity sees the interaction, the view the touch. */
    void touch(View view, int action) {
        if (action == MotionEvent.ACTION_DOWN) {
            act.onUserInteraction();
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** Drags seekBar to progress and lets go of it. */
    static void slide(android.widget.SeekBar seekBar, int progress) {
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    /** The phone's speech engine, the device screen's last, reports itself ready. */
    static void speechReady() throws InterruptedException {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        Phone.runUntil(() -> false, 3);
    }

    static String spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The title of the dialog shown last, "" for none (the search screen's progress dialog). */
    static String dialogTitle() {
        TextView title = dialog() == null ? null : (TextView) shadowOf(dialog()).getCustomTitleView();
        return title == null ? "" : title.getText().toString();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
    }

    static void confirm() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** The rows of the list dialog shown last. */
    static ListView listRows() {
        return dialog().getListView();
    }

    /** Taps row pos of the list dialog shown last. */
    static void pickRow(int pos) {
        ListView list = listRows();
        list.getAdapter().getView(pos, null, list).findViewById(R.id.list_dialog_item).performClick();
    }

    String title() {
        return act.getSupportActionBar().getTitle().toString().replace('\u00A0', ' ').trim();
    }

    int titleColor() {
        Spanned title = (Spanned) act.getSupportActionBar().getTitle();
        return title.getSpans(0, title.length(), ForegroundColorSpan.class)[0].getForegroundColor() & 0xFFFFFF;
    }

    int color(int colorRes) {
        return act.getResources().getColor(colorRes);
    }

    static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    static int drawable(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}
