/*
 * Robolectric tests of the device screen's Zello controls against the device server from
 * DeviceScreenBase. host.lines holds the commands the app sent, and host.push delivers a device
 * message. Each step taps or picks a control, checks the command with got, and then waits for the
 * answer to show in the static widgets of SmartTransceiverSetActivity and DeviceData. The contact
 * tests cover adding, editing and removing a row, and a device list that empties while a row is
 * being edited.
 */
package com.seldelor.smarttransceiversetting;

import static com.seldelor.smarttransceiversetting.SmartTransceiverSetActivity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Zello buttons, spinners, channels and the contact dialog against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ZelloTest extends DeviceScreenBase {

    /** A user picks item pos of spinner; the stand-in gets cmd, and its later pick shows. */
    private void pick(Spinner spinner, int pos, String cmd) throws Exception {
        // The touch comes before setSelection, so the change counts as the user's pick and sends
        // cmd+pos.
        touch(spinner, MotionEvent.ACTION_DOWN);
        host.lines.clear();
        spinner.setSelection(pos);
        got(cmd + pos);
        // Waits until the pending command has been answered, so the pick pushed next is not taken
        // for that answer.
        waitFor(() -> SmartTransceiverSetActivity.reqValidateCmd.isEmpty());
        // A pick pushed by the device must move the spinner back to item 0 without the user.
        host.push(cmd + 0);
        waitFor(() -> spinner.getSelectedItemPosition() == 0);
    }

    @Test
    public void buttonsSpinnersAndChannelSwitches() throws Exception {
        open();
        // State 2 shows the not-signed-in text.
        host.push("!zwState=2");
        waitFor(() -> ZelloWorkContactTv.getText().toString().equals("ZELLO WORK NOT SIGNED IN"));
        tap(ZelloWorkContactTv, "!zwRecon");
        waitFor(() -> ZelloWorkContactTv.getText().toString().equals("Signing in..."));
        // The two texts follow the device's next two zwState messages.
        waitFor(() -> ZelloWorkContactTv.getText().toString().equals("ZELLO WORK CONTACT"));

        pick(zelloWorkContactSp, 1, "!zwsel=");

        // In Zello mode (the device's answer tells) the contacts and channels can be used.
        tap(ZelloAccSwBt, "!updZwMode");
        waitFor(() -> ZelloAccSwBt.getText().toString().equals("ZELLO") && !DeviceData.zelloWorkMode
                && zelloContactSp.isEnabled());
        pick(zelloContactSp, 1, "!zlsel=");
        // Builds drop-down row 1 straight from the adapter, so its switch and checkbox can be
        // tapped without opening the spinner.
        View channel = DeviceData.myAdapter.getDropDownView(1, null, zelloContactSp);
        View onOff = channel.findViewById(R.id.spinner_dropdown_item_switch);
        assertTrue(onOff.isEnabled());
        // The value is the row index and then the new state.
        tap(onOff, "!setChSw=1:false");
        waitFor(() -> !DeviceData.zelloContactListVOs.get(1).isActived());
        tap(channel.findViewById(R.id.spinner_dropdown_item_checkbox), "!setBgSw=1:true");
        waitFor(() -> DeviceData.zelloContactListVOs.get(1).isOnBackground());

        tap(ZelloAccSwBt, "!updZwMode");
        waitFor(() -> ZelloAccSwBt.getText().toString().equals("ZELLO WORK") && DeviceData.zelloWorkMode);
    }

    @Test
    public void contactDialogAddsEditsAndRemoves() throws Exception {
        open();
        tap(AddZelloContactBtn, "?reqClientIdData");
        AlertDialog add = dialog();
        assertEquals("ADD CONTACT or CHANNEL", dialogTitle());
        ((EditText) add.findViewById(R.id.get_contact_edittext)).setText("Front");
        ((EditText) add.findViewById(R.id.get_name_edittext)).setText("gate");
        // The user id is filled in from the "?reqClientIdData" answer.
        assertEquals("STC002", ((EditText) add.findViewById(R.id.get_userId_edittext)).getText().toString());
        host.lines.clear();
        confirm();
        got("!cfg=");
        // The first line sent holds the whole configuration, with the new contact in it.
        assertTrue(host.lines.get(0).contains("Front") && host.lines.get(0).contains("STC002"));
        // Three rows means the two existing rows plus the new one, and the new one at index 2 is
        // selected.
        waitFor(() -> reqValidateCmd.isEmpty() && !DeviceData.reqUpdateZlContactSp
                && zelloContactSp.getCount() == 3 && zelloContactSp.getSelectedItemPosition() == 2);

        longPressContact(2);
        assertEquals("Edit or Remove user <Front> ?", dialogTitle());
        confirm();
        assertEquals("EDIT CONTACT or CHANNEL", dialogTitle());
        ((EditText) dialog().findViewById(R.id.get_contact_edittext)).setText("Back");
        host.lines.clear();
        confirm();
        got("!cfg=");
        waitFor(() -> reqValidateCmd.isEmpty() && !DeviceData.reqUpdateZlContactSp
                && DeviceData.zelloContactListVOs.get(2).getTitle().equals("Back"));

        longPressContact(2);
        host.lines.clear();
        // The neutral button removes the row.
        press(DialogInterface.BUTTON_NEUTRAL);
        got("!cfg=");
        assertTrue(!host.lines.get(0).contains("Back"));
        waitFor(() -> zelloContactSp.getCount() == 2);

        // The device's list empties while a row is being edited: the edit saves nothing.
        longPressContact(1);
        // Opens the edit dialog; the device's empty list arrives while it is still open.
        confirm();
        host.push("!cfg={\"zlContact\":[],\"dtsts\":\"OK\"}");
        waitFor(() -> DeviceData.zelloContactListVOs.isEmpty());
        ((EditText) dialog().findViewById(R.id.get_contact_edittext)).setText("Side");
        confirm();
        assertTrue(DeviceData.zelloContactListVOs.isEmpty());
    }

    private void longPressContact(int pos) {
        // The long press goes to the closed spinner's row view from getView, not to a drop-down
        // row.
        DeviceData.myAdapter.getView(pos, null, zelloContactSp).findViewById(R.id.spinner_dropdown_item).performLongClick();
    }
}
