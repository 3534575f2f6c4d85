/*
 * Binds a list of contact and channel rows to a spinner, each row drawn from one layout holding a
 * text label, a background check box and an active switch. getView and getDropDownView both go
 * through getCustomView, which fills a new or recycled row, recolours it in updateSwitch and wires
 * its listeners. Check box and switch changes write back into the shared StateVO list, send a
 * command string to the device and refresh the adapter. A tap on the label closes or opens the
 * drop-down, and a long press opens a dialog to remove or edit the row.
 */
package com.seldelor.smarttransceiversetting;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MyAdapter extends ArrayAdapter<StateVO> {
    /**
     * The same list object passed to the constructor and held by ArrayAdapter, so a removal here
     * changes what the spinner shows after notifyDataSetChanged.
     */
    private CopyOnWriteArrayList<StateVO> listState;
    private MyAdapter myAdapter;
    /**
     * True only while getCustomView sets check states from the model, so listeners still attached
     * to a recycled row ignore those changes and send nothing to the device.
     */
    private boolean isFromView = false;
    /**
     * Fixed at construction; every time a row is bound, it enables or greys that row and the
     * spinner.
     */
    private boolean enabled;

    private Context mContext;
    private Activity activity;
    /**
     * Static, and set by each getDropDownView call to the drop-down list's parent; the label click
     * and the remove path test it to tell whether the drop-down is open.
     */
    public static ViewGroup _parent;
    private Spinner spinner;
    /**
     * May be null; it is called only after the user toggles an active switch.
     */
    private Interface.MyAdapterCheckedCallback cback;

    public static class Interface {
        public interface MyAdapterCheckedCallback {
            void MyAdapterCheckedCall(int position, boolean checked);
        }
    }

    /**
     * objects must be a CopyOnWriteArrayList, or the cast below throws ClassCastException. The
     * application context is used for inflating rows and reading colours, while the activity is
     * kept for the confirm dialog.
     */
    public MyAdapter(Activity activity, int resource, List<StateVO> objects, Spinner spinner, boolean enabled, Interface.MyAdapterCheckedCallback cback) {
        super(activity.getApplicationContext(), resource, objects);
        this.activity = activity;
        mContext = activity.getApplicationContext();
        this.listState = (CopyOnWriteArrayList<StateVO>) objects;
        this.myAdapter = this;
        this.spinner = spinner;
        this.enabled = enabled;
        this.cback = cback;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        _parent = parent;
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Caches the three child views in the row's tag so a recycled row skips findViewById.
     */
    private class ViewHolder {
        private CheckBox mCheckBox;
        private Switch mSwitch;
        private MyTextView mTextView;
    }

    public void setEnabled(boolean enabled){

    }

    /**
     * Channel rows show both controls and get a blue label only when the entry is active and the
     * adapter enabled, grey otherwise. Other rows hide the controls with INVISIBLE, which keeps
     * their space, and use dark orange when enabled. The spinner itself is also enabled or
     * disabled here.
     */
    private void updateSwitch(final ViewHolder mViewHolder, final int position, boolean enabled){
        if(listState.get(position).isChannel()) {
            mViewHolder.mCheckBox.setVisibility(View.VISIBLE);
            mViewHolder.mCheckBox.setEnabled(enabled);
            mViewHolder.mSwitch.setVisibility(View.VISIBLE);
            mViewHolder.mSwitch.setEnabled(enabled);
            if (listState.get(position).isActived() && enabled)
                mViewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.blue));
            else
                mViewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.grey));
        } else {
            mViewHolder.mCheckBox.setVisibility(View.INVISIBLE);
            mViewHolder.mSwitch.setVisibility(View.INVISIBLE);
            if (enabled)
                mViewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.darkorange));
            else
                mViewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.grey));
        }
        mViewHolder.mTextView.setEnabled(enabled);
        spinner.setEnabled(enabled);
    }

    /**
     * Selects the given row and refreshes the rows, then sends a back key down and up to the root
     * view so the open drop-down popup is dismissed as by a full back press.
     */
    public void closeDropDown(ViewGroup parent, int position) {
        spinner.setSelection(position);
        this.myAdapter.notifyDataSetChanged();
        View v = parent.getRootView();
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Inflates with a null root when no view is given, otherwise reuses the holder from its tag.
     * The listeners are replaced on every bind, and the current position is stored in each
     * control's tag so a handler reads the row the view now belongs to.
     */
    public View getCustomView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.spinner_dropdown_item_with_switch, null);
            mViewHolder = new ViewHolder();
            mViewHolder.mCheckBox = convertView.findViewById(R.id.spinner_dropdown_item_checkbox);
            mViewHolder.mSwitch = convertView.findViewById(R.id.spinner_dropdown_item_switch);
            mViewHolder.mTextView = convertView.findViewById(R.id.spinner_dropdown_item);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        mViewHolder.mTextView.setText(listState.get(position).getTitle());
        // Set around the two setChecked calls because the previous bind's listeners are still
        // attached at this point.
        isFromView = true;
        mViewHolder.mSwitch.setChecked(listState.get(position).isActived());
        mViewHolder.mCheckBox.setChecked(listState.get(position).isOnBackground());
        isFromView = false;
        updateSwitch(mViewHolder, position, enabled);

        mViewHolder.mCheckBox.setTag(position);
        mViewHolder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                int getPosition = (int) compoundButton.getTag();
                if (!isFromView) {
                    // Stores the background flag and sends it; for example, checking row 3 sends
                    // "!setBgSw=3:true".
                    listState.get(getPosition).setOnBackground(b);
                    SmartTransceiverSetActivity.sendDataToDevice("!setBgSw=" + String.valueOf(getPosition) + ":" + String.valueOf(b));
                    myAdapter.notifyDataSetChanged();
                }
            }
        });

        mViewHolder.mSwitch.setTag(position);
        final ViewHolder finalMViewHolder = mViewHolder;
        mViewHolder.mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                int getPosition = (int) compoundButton.getTag();
                if (!isFromView) {
                    // The model is updated before recolouring, since updateSwitch reads isActived.
                    // The device then gets, for example, "!setChSw=0:false", and the callback
                    // receives the same position and state.
                    listState.get(getPosition).setActived(b);
                    updateSwitch(finalMViewHolder, getPosition, enabled);
                    SmartTransceiverSetActivity.sendDataToDevice("!setChSw=" + String.valueOf(getPosition) + ":" + String.valueOf(b));
                    if (cback != null) {
                        cback.MyAdapterCheckedCall(getPosition, b);
                    }
                    myAdapter.notifyDataSetChanged();
                }
            }
        });

        mViewHolder.mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An open drop-down means the tap picked this row, so the row is selected and
                // flagged as a user choice. Otherwise the tap was on the collapsed spinner, and it
                // opens the drop-down.
                if (_parent != null && _parent.getRootView().isShown()) {
                    closeDropDown(_parent, position);
                    SmartTransceiverSetActivity.userSelecting = true;
                } else {
                    spinner.performClick();
                }
            }
        });

        mViewHolder.mTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                spinner.performClick();

                final String confirm;
                // The prompt names the row as a channel or a user according to its channel flag.
                if (listState.get(position).isChannel())
                    confirm = "Edit or Remove channel <" + listState.get(position).getTitle() + "> ?";
                else
                    confirm = "Edit or Remove user <" + listState.get(position).getTitle() + "> ?";

                ConfirmDialog.Interface.ConfirmDialogCallback cdCallback = new
                        ConfirmDialog.Interface.ConfirmDialogCallback() {
                            @Override
                            public void ConfirmDialogCall(int which) {
                                // A which of 1 removes the row, 2 edits it and 0 only hides the
                                // drop-down; other values do nothing.
                                if (which == 1) {
                                    listState.remove(position);
                                    // Clamps the selected index after the list shrinks. For
                                    // example, size 3 with selection 2 becomes size 2 with
                                    // selection 1, and an emptied list leaves -1.
                                    if (DeviceData.zelloContactSelPos >= listState.size())
                                        DeviceData.zelloContactSelPos = listState.size()-1;
                                    if (_parent != null && _parent.getRootView().isShown()) {
                                        closeDropDown(_parent, DeviceData.zelloContactSelPos);
                                    }
                                    SmartTransceiverSetActivity.sendSetting();
                                } else if (which == 2) {
                                    // Prefills the edit dialog only when the row still exists in
                                    // DeviceData's contact list; otherwise the fields are left as
                                    // they are.
                                    if (DeviceData.zelloContactListVOs != null && DeviceData.zelloContactListVOs.size() > position) {
                                        ConfirmDialog.putTextInput1(DeviceData.zelloContactListVOs.get(position).getTitle());
                                        ConfirmDialog.putTextInput2(DeviceData.zelloContactListVOs.get(position).getName());
                                        ConfirmDialog.putTextInput3(DeviceData.zelloContactListVOs.get(position).getUserId());
                                        ConfirmDialog.putCheckBox(DeviceData.zelloContactListVOs.get(position).getChannel());
                                    }
                                    ConfirmDialog.
                                            Interface.
                                            Input1AfterTextChangedCallback
                                            getIdCallback =
                                            new ConfirmDialog.
                                                    Interface.
                                                    Input1AfterTextChangedCallback() {
                                                @Override
                                                public void Input1AfterTextChanged(String str) {
                                                    // Looks up the typed user in the cloud id list. A
                                                    // match puts its id in the third field and stops,
                                                    // and each earlier non-match clears that field, so
                                                    // no match leaves it empty. An empty list leaves the
                                                    // field untouched.
                                                    if (!SmartTransceiverSetActivity.listCloudClientIdData.isEmpty()) {
                                                        for (CloudClientIdData vo : SmartTransceiverSetActivity.listCloudClientIdData) {
                                                            if (vo.getZelloUser().equals(str)) {
                                                                ConfirmDialog.setTextInput3(vo.getId());
                                                                return;
                                                            } else {
                                                                ConfirmDialog.setTextInput3("");
                                                            }
                                                        }
                                                    }
                                                }
                                            };
                                    ConfirmDialog.Interface.GetStringDialogCallback geditCallback =
                                            new ConfirmDialog.Interface.GetStringDialogCallback() {
                                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                                @Override
                                                public void GetStringDialogCall(String str1, String str2, String str3, boolean channel) {
                                                    // An empty title saves nothing, but the drop-down is
                                                    // still hidden. The edited entry keeps the active
                                                    // and background flags of the entry it replaces.
                                                    // A row the list no longer holds saves nothing either.
                                                    if (!str1.isEmpty() && DeviceData.zelloContactListVOs != null && DeviceData.zelloContactListVOs.size() > position) {
                                                        StateVO vo = new StateVO();
                                                        vo.setTitle(str1);
                                                        vo.setName(str2);
                                                        vo.setUserId(str3);
                                                        vo.setChannel(channel);
                                                        vo.setActived(DeviceData.zelloContactListVOs.get(position).isActived());
                                                        vo.setOnBackground(DeviceData.zelloContactListVOs.get(position).isOnBackground());
                                                        // Replaces the entry at the same index and makes it
                                                        // the selection, so the spinner shows the edited
                                                        // row.
                                                        DeviceData.zelloContactListVOs.set(position, vo);
                                                        DeviceData.zelloContactSelPos = position;
                                                        myAdapter.notifyDataSetChanged();
                                                        SmartTransceiverSetActivity.zelloContactSp.setSelection(DeviceData.zelloContactSelPos);
                                                        SmartTransceiverSetActivity.sendSetting();
                                                    }
                                                    SmartTransceiverUtils.hideSpinnerDropDown(SmartTransceiverSetActivity.zelloContactSp);
                                                }
                                            };
                                    ConfirmDialog.GetStringDialog(SmartTransceiverSetActivity.SmartTransceiverSetAct, "EDIT CONTACT or CHANNEL", "Contact", 0, "Cancel", "", "Yes", getIdCallback, geditCallback);

                                } else if (which == 0)
                                    SmartTransceiverUtils.hideSpinnerDropDown(SmartTransceiverSetActivity.zelloContactSp);
                            }
                        };

                ConfirmDialog.ConfirmDialog(activity, confirm, "", "", 0, "", 0, "Cancel", "Remove", "Edit", cdCallback);
                // Returning true consumes the long press, so the label's click listener does not
                // also fire.
                return true;
            }
        });
        return convertView;
    }
}
