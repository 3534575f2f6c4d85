/*
 * Builds and shows themed AlertDialogs that collect text from the user and report the outcome
 * through the callbacks in Interface. ConfirmDialog shows one EditText and can check it against an
 * expected string or ask for a second value in the same field. The GetStringDialog overloads
 * inflate a layout with up to three fields and a checkbox. The dialogs share static state. Values
 * staged with the put methods prefill the three-field dialog and are cleared once used.
 * ConfirmDialog writes its entries back into textInput1 and textInput2. holder keeps the latest
 * inflated fields, so the setTextInput methods can change them while that dialog is open. In
 * ConfirmDialog and both GetStringDialog overloads, the positive button gets its own click
 * listener after show, so the dialog stays open until the code dismisses it.
 */
package com.seldelor.smarttransceiversetting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class ConfirmDialog {

    private static AlertDialog listDialog;
    /**
     * Staged checkbox state for the three-field GetStringDialog, applied to its checkbox and reset
     * to false once that dialog is built.
     */
    private static boolean checkbox;
    /**
     * Staged and last-entered texts. The three-field GetStringDialog prefills its fields from
     * these and then clears them. ConfirmDialog's positive button stores a first-step entry in
     * textInput1 and a second-step entry in textInput2.
     */
    private static String textInput1="";
    private static String textInput2="";
    private static String textInput3="";
    /**
     * Step of the current ConfirmDialog: 0 while the first value is entered, 1 after the positive
     * button has switched the field to the second hint. It is reset to 0 each time ConfirmDialog
     * is shown.
     */
    private static int inputPos = 0;

    ConfirmDialog() {}

    /**
     * Writes into the first field of whichever dialog last assigned holder. holder is only created
     * by GetStringDialog or registerDialog, so one of them must have run first.
     */
    public static void setTextInput1 (String str) {
        if (holder.mEditText1 != null) {
            holder.mEditText1.setText(str);
        }
    }

    public static void setTextInput2 (String str) {
        if (holder.mEditText2 != null) {
            holder.mEditText2.setText(str);
        }
    }

    /**
     * After the two-field GetStringDialog or registerDialog, mEditText3 stays null, so this call
     * then does nothing.
     */
    public static void setTextInput3 (String str) {
        if (holder.mEditText3 != null) {
            holder.mEditText3.setText(str);
        }
    }

    /**
     * Stages a value for the next three-field GetStringDialog, which reads it once and then clears
     * it to an empty string.
     */
    public static void putTextInput1 (String str) {
        textInput1 = str;
    }

    public static void putTextInput2 (String str) {
        textInput2 = str;
    }

    public static void putTextInput3 (String str) {
        textInput3 = str;
    }

    /**
     * The staged value is applied by setChecked in the next three-field GetStringDialog and then
     * reset to false.
     */
    public static void putCheckBox (boolean check) {
        checkbox = check;
    }

    /**
     * Right after a three-field GetStringDialog has been built this is empty. Otherwise it holds a
     * staged value or the last first-step entry of ConfirmDialog.
     */
    public static String getTextInput1 () {
        return textInput1;
    }

    public static String getTextInput2 () {
        return textInput2;
    }

    public static String getTextInput3 () {
        return textInput3;
    }

    public static class Interface {
        /**
         * Receives 0 for the negative button, 1 for the neutral button, and 2 when the positive
         * button finishes ConfirmDialog.
         */
        public interface ConfirmDialogCallback {
            void ConfirmDialogCall(int result);
        }
        /**
         * Receives the field texts and checkbox state from GetStringDialog. The negative and
         * neutral buttons send three empty strings and false.
         */
        public interface GetStringDialogCallback {
            void GetStringDialogCall(String getstring1, String getstring2, String getstring3, boolean isCheck);
        }

        /**
         * Called by the three-field GetStringDialog after each change to its first or second
         * field, with that field's current text.
         */
        public interface Input1AfterTextChangedCallback {
            void Input1AfterTextChanged(String input);
        }
    }

    /**
     * Field references of the most recently inflated dialog layout. registerDialog fills only the
     * checkbox and first field, and the two-field GetStringDialog leaves mEditText3 null.
     */
    private static class ViewHolder {
        private CheckBox mCheckBox;
        private EditText mEditText1;
        private EditText mEditText2;
        private EditText mEditText3;
    }

    /**
     * Replaced by each GetStringDialog and registerDialog call, so the setTextInput methods always
     * target the latest of those dialogs.
     */
    private static ViewHolder holder;

    /**
     * Shows a one-field dialog and reports 0, 1 or 2 through cback. An empty inpHint1 leaves the
     * field out, and an empty button label omits that button. inputType 1 gives a numeric field, 2
     * a masked password, and any other value keeps the default. With inpCmp set, the positive
     * button only succeeds on an exact match. Otherwise, when inpHint2 is set, it asks for a
     * second value in the same field before succeeding. An inputMin above 0 keeps the positive
     * button disabled while the entry is shorter.
     */
    @SuppressLint("NewApi")
    public static void ConfirmDialog(final Activity Act, String msg, final String inpHint1, final String inpHint2, final int inputMin, final String inpCmp, final int inputType,
                                final String buttonNeg, final String buttonNeu, final String buttonPos,
                                final Interface.ConfirmDialogCallback cback) {
        final ShowMessage showMessage = new ShowMessage(Act, R.style.Theme_AppCompat_DayNight_Dialog);
        final AlertDialog.Builder builder = new AlertDialog.Builder(Act);
        final TextView tv = new TextView(Act);
        final EditText input = new EditText(Act);

        switch (inputType) {
            case 1:
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 2:
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            default:
                break;
        }
        inputPos = 0;
        input.setHint(inpHint1);
        input.setPadding(40, 30, 40, 40);

        tv.setTextColor(Act.getResources().getColor(R.color.lightgrey));
        tv.setTextSize(22);
        tv.setPadding(40, 30, 40, 40);
        tv.setText(msg);
        builder.setCustomTitle(tv);
        // The field is attached only when a hint is given, and it is prefilled with the stored
        // textInput1 with the cursor placed after it. The positive button writes textInput1 back
        // and nothing here clears it, so the previous first entry reappears the next time.
        if (!inpHint1.equals("")) {
            builder.setView(input);
            if (!textInput1.isEmpty()){
                input.setText(textInput1);
                input.setSelection(input.getText().length());
            }
        }
        // Negative and neutral keep the builder's listener, so AlertDialog dismisses itself after
        // reporting 0 or 1.
        if (!buttonNeg.equals("")) {
            builder.setNegativeButton(buttonNeg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (cback != null) cback.ConfirmDialogCall(0);
                }
            });
        }
        if (!buttonNeu.equals("")) {
            builder.setNeutralButton(buttonNeu, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (cback != null) cback.ConfirmDialogCall(1);
                }
            });
        }
        if (!buttonPos.equals("")) {
            // A null listener only creates the button. Its real handler is attached after show,
            // which keeps the dialog open when a tap fails the checks.
            builder.setPositiveButton(buttonPos, null );
        }
        final AlertDialog dialog = builder.create();
        // Once the window is shown, focuses the field and opens the keyboard through
        // DeviceSearchActivity.keyboard, but only when the field was attached.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Log.d("TEST", "ConfirmDialog Show!");
                if (!inpHint1.equals("")) {
                    // Activate the input edittext
                    input.requestFocus();
                    DeviceSearchActivity.keyboard.show(Act, input);
                }
            }
        });
        // Closes a keyboard left open by the calling screen before the dialog takes over.
        if (DeviceSearchActivity.keyboard != null && DeviceSearchActivity.keyboard.isShow()) {
            DeviceSearchActivity.keyboard.hide(Act);
        }
        dialog.show();
        // getButton is read after show because AlertDialog creates its buttons only when the
        // dialog is shown.
        final Button posBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // The prefill above runs before the watcher is attached, so this initial check covers it.
        // For example, inputMin 4 with a stored "abc" starts with the button disabled.
        if (!inpHint1.equals("") && inputMin > 0) {
            if (input.getText().toString().length() < inputMin)
                posBtn.setEnabled(false);
        }

        // Attached after the prefill, so it sees user edits and the clears done in the click
        // handler. Clearing the field with inputMin above 0 disables the button again.
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Enable the positive button only once the minimum length is reached
                if (inputMin > 0) {
                    if (input.getText().toString().length() >= inputMin)
                        posBtn.setEnabled(true);
                    else
                        posBtn.setEnabled(false);
                }
            }
        });

        posBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored before any check: step 0 writes textInput1 and step 1 writes textInput2,
                // even when the comparison below then fails.
                if (inputPos == 0) textInput1 = input.getText().toString();
                else                textInput2 = input.getText().toString();
                // Comparison mode. An exact match reports 2 and closes. A mismatch clears the
                // field and shows a short message built from the first hint, leaving the dialog
                // open.
                if (!inpCmp.equals("")) {
                    if (input.getText().toString().equals(inpCmp)) {
                        if (cback != null) cback.ConfirmDialogCall(2);
                        dialog.dismiss();
                    }
                    else {
                        input.setText("");
                        showMessage.ShowMsg(true, inpHint1 + " no match!", Toast.LENGTH_SHORT, true);
                    }
                }
                else if (!inpHint2.equals("") && inputPos == 0) {
                    // First press in two-step mode. It moves to step 1, swaps in the second hint,
                    // empties the field and relabels the button, so the next press lands in the
                    // final branch and reports 2.
                    inputPos++;
                    input.setHint(inpHint2);
                    input.setText("");
                    posBtn.setText("Done");
                }
                else {
                    // Reached in single-value mode, or on the second press in two-step mode.
                    if (cback != null) cback.ConfirmDialogCall(2);
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Shows the three-field layout with a checkbox, prefilled from the staged put values, and
     * reports the texts through cback. hint1 only decides whether the layout is attached, because
     * the fields receive fixed hints below. An inputMin above 0 disables the positive button until
     * a field watcher sees enough text. textInput1cback follows edits of the first two fields.
     */
    @SuppressLint("NewApi")
    public static void GetStringDialog(final Activity Act, String title, final String hint1, final int inputMin,
                                final String buttonNeg, final String buttonNeu, final String buttonPos,
                                final Interface.Input1AfterTextChangedCallback textInput1cback,
                                final Interface.GetStringDialogCallback cback)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(Act);
        final TextView tv = new TextView(Act);
        tv.setTextColor(Act.getResources().getColor(R.color.blue_50));
        tv.setTextSize(22);
        tv.setPadding(40, 30, 40, 30);
        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL );
        tv.setText(title);

        LayoutInflater inflater = LayoutInflater.from(SmartTransceiverSetActivity.SmartTransceiverSetCtx);
        View view = inflater.inflate(R.layout.dialog_getstring, null);
        // A new holder replaces the shared one, so the setTextInput methods reach these fields
        // while this dialog is the latest.
        holder = new ViewHolder();
        holder.mCheckBox = view.findViewById(R.id.get_string_checkbox);
        holder.mEditText1 = view.findViewById(R.id.get_contact_edittext);
        holder.mEditText2 = view.findViewById(R.id.get_name_edittext);
        holder.mEditText3 = view.findViewById(R.id.get_userId_edittext);
        view.setTag(holder);

        builder.setCustomTitle(tv);
        if (!hint1.equals(""))
            builder.setView(view);

        // Both cancel buttons close the keyboard if it is open and report three empty strings with
        // false. The builder listener then dismisses the dialog.
        if (!buttonNeg.equals("")) {
            builder.setNegativeButton(buttonNeg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (DeviceSearchActivity.keyboard.isShow())
                        DeviceSearchActivity.keyboard.hide(Act);
                    if (cback != null) cback.GetStringDialogCall("", "", "",false);
                }
            });
        }
        if (!buttonNeu.equals("")) {
            builder.setNeutralButton(buttonNeu, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (DeviceSearchActivity.keyboard.isShow())
                        DeviceSearchActivity.keyboard.hide(Act);
                    if (cback != null) cback.GetStringDialogCall("", "", "",false);
                }
            });
        }
        if (!buttonPos.equals("")) {
            builder.setPositiveButton(buttonPos, null );
        }
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Log.d("TEST", "GetStringDialog Show!");
            }
        });
        dialog.show();
        final Button posBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Starts disabled whenever a minimum is set. The prefill at the end of this method then
        // passes through the watchers and can enable it again.
        if (!hint1.equals("") && inputMin > 0) {
            posBtn.setEnabled(false);
        }

        // Tints each field's own copy of its background. mutate keeps the filter from reaching
        // other views that share the same drawable state.
        holder.mEditText1.getBackground().mutate().setColorFilter(Act.getResources().getColor(android.R.color.holo_blue_light), PorterDuff.Mode.SRC_ATOP);
        holder.mEditText2.getBackground().mutate().setColorFilter(Act.getResources().getColor(android.R.color.holo_blue_light), PorterDuff.Mode.SRC_ATOP);
        holder.mEditText3.getBackground().mutate().setColorFilter(Act.getResources().getColor(android.R.color.holo_blue_light), PorterDuff.Mode.SRC_ATOP);
        holder.mEditText1.setTextColor(Act.getResources().getColor(R.color.black1));
        holder.mEditText2.setTextColor(Act.getResources().getColor(R.color.black1));
        holder.mEditText3.setTextColor(Act.getResources().getColor(R.color.black1));
        holder.mEditText1.setHintTextColor(Act.getResources().getColor(R.color.black7));
        holder.mEditText2.setHintTextColor(Act.getResources().getColor(R.color.black7));
        holder.mEditText3.setHintTextColor(Act.getResources().getColor(R.color.black7));
        holder.mEditText1.setHint("< New Contact or User >");
        holder.mEditText2.setHint("< Contact name >");
        holder.mEditText3.setHint("< User Id >");
        holder.mCheckBox.setTextColor(Act.getResources().getColor(R.color.black1));
        holder.mCheckBox.setElegantTextHeight(true);
        holder.mCheckBox.setButtonTintList(ColorStateList.valueOf(Act.getResources().getColor(android.R.color.holo_blue_light)));

        // Each watcher sets the button from its own field only, so the field edited last decides.
        // With inputMin 3, typing "abc" into the second field enables the button even when the
        // first field is empty.
        holder.mEditText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (inputMin > 0) {
                    if (holder.mEditText1.getText().toString().length() >= inputMin)
                        posBtn.setEnabled(true);
                    else
                        posBtn.setEnabled(false);
                }
                // Also fired by the prefill at the end of this method.
                if (textInput1cback != null) textInput1cback.Input1AfterTextChanged(holder.mEditText1.getText().toString());
            }
        });

        holder.mEditText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (inputMin > 0) {
                    if (holder.mEditText2.getText().toString().length() >= inputMin)
                        posBtn.setEnabled(true);
                    else
                        posBtn.setEnabled(false);
                }
                // The second field reports through the same callback as the first, passing its own
                // text.
                if (textInput1cback != null) textInput1cback.Input1AfterTextChanged(holder.mEditText2.getText().toString());
            }
        });

        // Unlike the first two, the third field only updates the button and reports nothing.
        holder.mEditText3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (inputMin > 0) {
                    if (holder.mEditText3.getText().toString().length() >= inputMin)
                        posBtn.setEnabled(true);
                    else
                        posBtn.setEnabled(false);
                }
            }
        });

        // Checked mode relabels the first field and hides the third. The positive button then
        // sends an empty string in place of the third field's text.
        holder.mCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    holder.mEditText1.setHint("< New Channel or Group >");
                    holder.mEditText3.setVisibility(View.GONE);
                } else {
                    holder.mEditText1.setHint("< New Contact or User >");
                    holder.mEditText3.setVisibility(View.VISIBLE);
                }
            }
        });

        // Replaces the default button handler, so the dialog is dismissed here only after the
        // keyboard is closed and cback has the field texts.
        posBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DeviceSearchActivity.keyboard.isShow())
                    DeviceSearchActivity.keyboard.hide(Act);
                if (cback != null) {
                    if (holder.mCheckBox.isChecked() ) {
                        cback.GetStringDialogCall(holder.mEditText1.getText().toString(),
                                holder.mEditText2.getText().toString(), "", holder.mCheckBox.isChecked());
                    } else {
                        cback.GetStringDialogCall(holder.mEditText1.getText().toString(),
                                holder.mEditText2.getText().toString(),
                                holder.mEditText3.getText().toString(), holder.mCheckBox.isChecked());
                    }
                }

                dialog.dismiss();
            }
        });

        // The prefill runs after the watchers and the checkbox listener are attached. So it
        // updates the button state and calls textInput1cback, and setChecked runs the checkbox
        // listener when the state changes.
        holder.mEditText1.setText(textInput1);
        holder.mEditText2.setText(textInput2);
        holder.mEditText3.setText(textInput3);
        holder.mCheckBox.setChecked(checkbox);

        // Staged values are used once, so the next call starts empty unless they are put again.
        textInput1 = "";
        textInput2 = "";
        textInput3 = "";
        checkbox = false;
    }

    /**
     * Two-field overload without the checkbox. hint1 and hint2 label the fields, and inputType 1
     * or 2 makes the second field numeric or a password. inputMin1 and inputMin2 each drive the
     * positive button from their own field. Its positive button always reports an empty third
     * string and true, and it neither reads nor clears the staged values.
     */
    @SuppressLint("NewApi")
    public static void GetStringDialog(final Activity Act, String title, final String hint1, final int inputMin1,
                                final String hint2, final int inputMin2, final int inputType,
                                final String buttonNeg, final String buttonNeu, final String buttonPos,
                                final Interface.GetStringDialogCallback cback)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(Act);
        final TextView tv = new TextView(Act);
        tv.setTextColor(Act.getResources().getColor(R.color.blue_50));
        tv.setTextSize(22);
        tv.setPadding(40, 30, 40, 30);
        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL );
        tv.setText(title);

        LayoutInflater inflater = LayoutInflater.from(SmartTransceiverSetActivity.SmartTransceiverSetCtx);
        View view = inflater.inflate(R.layout.dialog_getstring, null);
        // The fresh holder leaves mEditText3 null, so setTextInput3 has no effect while this
        // dialog is the latest.
        holder = new ViewHolder();
        holder.mCheckBox = view.findViewById(R.id.get_string_checkbox);
        holder.mEditText1 = view.findViewById(R.id.get_contact_edittext);
        holder.mEditText2 = view.findViewById(R.id.get_name_edittext);
        view.setTag(holder);

        builder.setCustomTitle(tv);
        if (!hint1.equals(""))
            builder.setView(view);

        if (!buttonNeg.equals("")) {
            builder.setNegativeButton(buttonNeg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (DeviceSearchActivity.keyboard.isShow())
                        DeviceSearchActivity.keyboard.hide(Act);
                    if (cback != null) cback.GetStringDialogCall("", "", "",
                            false);
                }
            });
        }
        if (!buttonNeu.equals("")) {
            builder.setNeutralButton(buttonNeu, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DeviceSearchActivity.keyboard.hide();
                    if (cback != null) cback.GetStringDialogCall("", "", "",
                            false);
                }
            });
        }
        if (!buttonPos.equals("")) {
            builder.setPositiveButton(buttonPos, null );
        }
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Log.d("TEST", "GetStringDialog Show!");
            }
        });
        dialog.show();
        final Button posBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Only inputMin1 decides the initial state. inputMin2 takes effect once the second field
        // is edited.
        if (!hint1.equals("") && inputMin1 > 0)
            posBtn.setEnabled(false);

        switch (inputType) {
            case 1:
                holder.mEditText2.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 2:
                holder.mEditText2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            default:
                break;
        }
        holder.mEditText1.getBackground().mutate().setColorFilter(Act.getResources().getColor(android.R.color.holo_blue_light), PorterDuff.Mode.SRC_ATOP);
        holder.mEditText2.getBackground().mutate().setColorFilter(Act.getResources().getColor(android.R.color.holo_blue_light), PorterDuff.Mode.SRC_ATOP);
        holder.mEditText1.setTextColor(Act.getResources().getColor(R.color.black1));
        holder.mEditText2.setTextColor(Act.getResources().getColor(R.color.black1));
        holder.mEditText1.setHintTextColor(Act.getResources().getColor(R.color.black7));
        holder.mEditText2.setHintTextColor(Act.getResources().getColor(R.color.black7));
        holder.mEditText1.setHint(hint1);
        holder.mEditText2.setHint(hint2);
        holder.mEditText2.setVisibility(View.VISIBLE);
        // The checkbox is hidden here and its state is never read by this overload.
        holder.mCheckBox.setVisibility(View.GONE);

        // With inputMin1 3 and inputMin2 0, only first-field edits change the button. With
        // inputMin2 2, a second-field entry of length 2 enables it even while the first field is
        // short.
        holder.mEditText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (inputMin1 > 0) {
                    if (holder.mEditText1.getText().toString().length() >= inputMin1)
                        posBtn.setEnabled(true);
                    else
                        posBtn.setEnabled(false);
                }
            }
        });

        holder.mEditText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (inputMin2 > 0) {
                    if (holder.mEditText2.getText().toString().length() >= inputMin2)
                        posBtn.setEnabled(true);
                    else
                        posBtn.setEnabled(false);
                }
            }
        });

        // Reports both texts with true as the flag, after hiding the keyboard, and then closes.
        // Negative and neutral send empty strings and false.
        posBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DeviceSearchActivity.keyboard.isShow())
                    DeviceSearchActivity.keyboard.hide(Act);
                cback.GetStringDialogCall(holder.mEditText1.getText().toString(),
                        holder.mEditText2.getText().toString(), "", true);
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows the dialog_register layout in a cancelable dialog without buttons, so it is closed by
     * cancelling. It rebinds holder to the checkbox and first field only, which leaves
     * setTextInput2 and setTextInput3 without effect afterwards.
     */
    public static void registerDialog(final Activity Act, String title) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(Act);
        final TextView tv = new TextView(Act);
        tv.setTextColor(Act.getResources().getColor(R.color.blue_50));
        tv.setTextSize(22);
        tv.setPadding(40, 30, 40, 30);
        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL );
        tv.setText(title);

        builder.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(Act);
        View view = inflater.inflate(R.layout.dialog_register, null);
        holder = new ViewHolder();
        holder.mCheckBox = view.findViewById(R.id.get_string_checkbox);
        holder.mEditText1 = view.findViewById(R.id.get_contact_edittext);
        view.setTag(holder);

        builder.setView(view);

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Log.d("TEST", "GetStringDialog Show!");
            }
        });
        dialog.show();


    }

}
