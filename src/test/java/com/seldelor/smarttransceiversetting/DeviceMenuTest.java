/*
 * Walks through every item of the device screen's options menu and the messages the device pushes,
 * checking what each one sends, shows or speaks. menu clicks an item through the activity's
 * shadow, and page checks that a web item loads its address and that Back closes it. enter fills
 * the last dialog's text field and confirms it, and command clears host.lines, clicks, optionally
 * confirms, then waits for the command line and for reqValidateCmd to empty. The mode 1 items are
 * hidden at first and appear once the device has pushed devMode 1 and the menu is opened.
 */
package com.seldelor.smarttransceiversetting;

import static com.seldelor.smarttransceiversetting.SmartTransceiverSetActivity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device screen's menu, and what the device pushes to it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceMenuTest extends DeviceScreenBase {

    private void menu(int item) {
        shadowOf(act).clickMenuItem(item);
    }

    /** The menu item opens a web page at url; Back closes it. */
    private void page(int item, String url) {
        menu(item);
        // While a page is open, the web view layout is shown; Back hides it and shows Layout_Mode0
        // again.
        assertEquals(View.VISIBLE, Layout_WebView.getVisibility());
        assertEquals(url, shadowOf((WebView) act.findViewById(R.id.webview)).getLastLoadedUrl());
        act.onBackPressed();
        assertEquals(View.GONE, Layout_WebView.getVisibility());
        assertEquals(View.VISIBLE, Layout_Mode0.getVisibility());
    }

    /** Types text into the input of the dialog shown last and presses its positive button. */
    private static void enter(String text) {
        ((EditText) shadowOf(dialog()).getView()).setText(text);
        confirm();
    }

    /**
     * asks is true for items that show a confirmation dialog before they send.
     */
    private void command(int item, String cmd, boolean asks) throws InterruptedException {
        host.lines.clear();
        menu(item);
        if (asks) {
            confirm();
        }
        got(cmd);
        // An empty reqValidateCmd shows the device's answer was taken, so the next item starts
        // with nothing pending.
        waitFor(() -> reqValidateCmd.isEmpty());
    }

    @Test
    public void everyMenuItem() throws Exception {
        open();
        // Before mode 1, the device items and Exit are hidden.
        assertFalse(registerDeviceMenu.isVisible() || unregisterDeviceMenu.isVisible() || sendCmdMenu.isVisible());
        assertFalse(exitMenu.isVisible());

        menu(R.id.aboutMenu);
        // The app's own about dialog shows a name ending in " 1.0", while the device's about item
        // asks the device and fills the dialog from its answer.
        assertTrue(((TextView) dialog().findViewById(R.id.AppNameTv)).getText().toString().endsWith(" 1.0"));
        command(R.id.aboutDeviceMenu, "?reqAbout", false);
        waitFor(() -> ((TextView) dialog().findViewById(R.id.AppNameTitle)).getText().toString()
                .equals("SMART TRANSCEIVER STAND-IN"));
        assertEquals("installer version 1.0",
                ((TextView) dialog().findViewById(R.id.InstallerVerTv)).getText().toString());

        menu(R.id.settingZelloWorkMenu);
        assertEquals("Zello Work network is empty!", Phone.lastToast());
        host.push("!cfg={\"zwNet\":\"work.example\",\"devMode\":1,\"dtsts\":\"OK\"}");
        waitFor(() -> DeviceData.deviceMode == 1);
        page(R.id.settingZelloWorkMenu, "http://work.example");
        page(R.id.registerZelloWorkMenu, "http://zellowork.com");
        // A page that asks for the phone's location gets it only once the user allows it.
        menu(R.id.registerZelloWorkMenu);
        // A one-element array lets the lambda record the user's answer, and null means the user
        // has not answered yet.
        Boolean[] allowed = {null};
        shadowOf((WebView) act.findViewById(R.id.webview)).getWebChromeClient().onGeolocationPermissionsShowPrompt(
                "http://zellowork.com", (origin, allow, retain) -> allowed[0] = allow);
        // The page gets no answer until the dialog is confirmed.
        assertNull(allowed[0]);
        assertEquals("http://zellowork.com wants to use your location.", dialogTitle());
        confirm();
        assertEquals(Boolean.TRUE, allowed[0]);
        act.onBackPressed();
        // The router item first asks for confirmation and then loads the device's address; an
        // empty address typed into its dialog is refused with a toast.
        menu(R.id.settingRouterMenu);
        assertEquals("This Router address correct?", dialogTitle());
        confirm();
        page(R.id.settingRouterMenu, "http://127.0.0.1");
        menu(R.id.settingRouterMenu);
        enter("");
        assertEquals("Router Address is empty!", Phone.lastToast());

        // Mode 1: opening the menu cancels the device's waiting, and shows its items and Exit.
        host.lines.clear();
        // onMenuOpened is called directly, as opening the options panel would call it.
        act.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, shadowOf(act).getOptionsMenu());
        got("!cancelAback");
        assertTrue(registerDeviceMenu.isVisible() && sendCmdMenu.isVisible() && exitMenu.isVisible());

        menu(R.id.registerDeviceMenu);
        // A wrong password is refused on the phone with a toast, and only the right one sends
        // !regDev.
        enter("password");
        assertEquals("Password no match!", Phone.lastToast());
        host.lines.clear();
        enter("DEVICE_PASSWORD");
        got("!regDev");
        waitFor(() -> "regDev done".equals(Phone.lastToast()));
        menu(R.id.unregisterDeviceMenu);
        host.lines.clear();
        enter("DEVICE_PASSWORD");
        got("!unregDev");

        // The five items in the middle of this list ask for confirmation before sending, while the
        // check and exit items send at once.
        command(R.id.installUpdateMenu, "!installUpd", true);
        command(R.id.checkSystemUpdateMenu, "!chkUpd", false);
        command(R.id.installFromInetMenu, "!inetInstall", true);
        command(R.id.installZelloWorkMenu, "!installZw", true);
        command(R.id.restartMenu, "!restart", true);
        command(R.id.shutdownMenu, "!shutdown", true);
        command(R.id.exitMenu, "!exit=1", false);

        // A raw command the device does not answer: sent, then resent every 2 s three times.
        menu(R.id.sendCmdMenu);
        host.lines.clear();
        enter("!foo=1");
        // Runs the looper for 10 s with a condition that never holds, giving the resends time to
        // happen.
        Phone.runUntil(() -> false, 10);
        // One send plus three resends makes four identical lines.
        assertEquals(4, host.lines.stream().filter(l -> l.equals(ID + " <- !foo=1")).count());
    }

    @Test
    public void devicePushedMessagesShow() throws Exception {
        open();
        openSettings();
        speechReady();
        // !showMsg is shown as a toast, and !spk is spoken.
        host.push("!showMsg=Restart now?");
        waitFor(() -> "Restart now?".equals(Phone.lastToast()));
        host.push("!spk=Halo semua");
        waitFor(() -> "Halo semua".equals(spoken()));

        // RxTxSts 1 lights the receive label, and 2 lights the transmit label and returns receive
        // to midwhite; usrRxTxSts does the same for the user labels.
        host.push("^RxTxSts=1");
        waitFor(() -> background(ZelloRxTv) == color(R.color.lightgreen));
        host.push("^RxTxSts=2");
        waitFor(() -> background(ZelloTxTv) == color(R.color.lightgreen) && background(ZelloRxTv) == color(R.color.midwhite));
        host.push("^usrRxTxSts=1");
        waitFor(() -> background(UserZelloRxTv) == color(R.color.lightgreen));

        // Server status 0 reads as connected; after altSvrUsed=1, status 1 shows reconnecting on
        // the alternative line and plain CLOUD on the main line.
        host.push("!svrSts=0");
        waitFor(() -> ServerAddrTv.getText().toString().equals("CLOUD <---> connected."));
        host.push("!altSvrUsed=1");
        host.push("!svrSts=1");
        waitFor(() -> AltServerAddrTv.getText().toString().equals("ALT CLOUD <--- reconnecting...")
                && ServerAddrTv.getText().toString().equals("CLOUD"));

        // A client push shows the connected count [1] and makes the monitoring client view
        // visible.
        host.push("!clientData=phone-1");
        waitFor(() -> ClnConnectTitleTxt.getText().toString().equals("Client connected <--- [1]")
                && MonClientView.getVisibility() == View.VISIBLE);

        // cloudConnectionStatus follows the device's connect and disconnect pushes.
        host.push("!connect");
        waitFor(() -> cloudConnectionStatus);
        host.push("!disconnect");
        waitFor(() -> !cloudConnectionStatus);
    }
}
