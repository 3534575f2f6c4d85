/*
 * Shows a list in an AlertDialog with a styled title, an optional highlighted row and a CLOSE
 * button, and reports a tapped row through a ListDialogCallback. ListDialog(...) stores the data,
 * title and callback, builds the adapter and then the builder, and shows the dialog. The builder
 * is reused, so each rebuild overwrites its title and adapter. The update methods rebuild both
 * from the stored data and title, then dismiss the current dialog and show a new one from its
 * dismiss listener. ListDialog(...) must run before any update, because an update dereferences the
 * current dialog.
 */
package com.seldelor.smarttransceiversetting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.List;

public class ListDialog {
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog listDialog;
    private Context context;
    /**
     * Background of the most recently inflated row layout, used to restore rows that are not
     * highlighted.
     */
    private Drawable backGroundSaved;
    /**
     * Shared by all rows and reassigned on every getView call, so it only refers to the row being
     * bound at that moment.
     */
    private ViewHolder holder;
    private Interface.ListDialogCallback listDialogCallback;
    private List<String> listData;
    private String Title = "";
    private boolean selected = false;
    ListAdapter adapter;

    ListDialog(Context ctx){
        context = ctx;
        dialogBuilder = new AlertDialog.Builder(context);
    }

    private class ViewHolder{
        private MyTextView mTextView;
        private LinearLayout mLayoutView;
    }

    private void createAdapter(List<String> data, int selectedPos, boolean isSelected){
        final List<String> finalData = data;
        // Row text comes from this array copy taken when the adapter is built, while a click
        // reports finalData.get(position) from the list itself.
        final CharSequence[] datas = data.toArray(new String[data.size()]);
        final int pos = selectedPos;
        final boolean selectedd = isSelected;

        adapter = new ArrayAdapter<String>(context.getApplicationContext(), R.layout.list_dialog, finalData){
            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            public View getView(final int position, View convertView, ViewGroup parent) {
                final LayoutInflater inflater = (LayoutInflater) context.getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Rows are inflated once and then recycled through the tag that holds their
                // ViewHolder.
                if (convertView == null){
                    convertView = inflater.inflate(R.layout.list_dialog, null);
                    holder = new ViewHolder();
                    holder.mTextView = convertView.findViewById(R.id.list_dialog_item);
                    holder.mLayoutView = convertView.findViewById(R.id.list_dialog_layout);
                    backGroundSaved = holder.mLayoutView.getBackground();
                    convertView.setTag(holder);
                }else{
                    holder = (ViewHolder)convertView.getTag();
                }
                holder.mTextView.setText(datas[position]);
                // A row is highlighted only when a position was given, highlighting was requested
                // and this is that row; the else branch resets recycled rows so old styling does
                // not carry over.
                if (pos != -1 && selectedd && position == pos){
                    holder.mLayoutView.setBackground(context.getResources().getDrawable(R.drawable.box_layout_selected));
                    holder.mTextView.setTextColor(context.getResources().getColor(R.color.white));
                    holder.mTextView.setTypeface(null, Typeface.BOLD);
                }else{
                    holder.mLayoutView.setBackground(backGroundSaved);
                    holder.mTextView.setTextColor(context.getResources().getColor(R.color.lightblue));
                    holder.mTextView.setTypeface(null, Typeface.NORMAL);
                }

                // The click goes to the text view rather than the list item, because the adapter
                // is set with a null item listener; with no callback the tap does nothing and the
                // dialog stays open.
                holder.mTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listDialogCallback != null){
                            listDialogCallback.ListDialogCall(finalData.get(position), position);
                            if (listDialog != null){
                                listDialog.dismiss();
                            }
                        }
                    }
                });
                return convertView;
            }
        };

    }
    private void createDialogBuilder(String title){

        MyTextView titleView = new MyTextView(context);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(20);
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        titleView.setTextColor(context.getResources().getColor(R.color.title_color));
        titleView.setBackgroundColor(context.getResources().getColor(R.color.background_title));
        titleView.setPadding(0, 30, 0, 30);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        dialogBuilder.setCustomTitle(titleView);

        dialogBuilder.setCancelable(true);
        dialogBuilder.setAdapter(adapter, null);
        // Empty handler: AlertDialog buttons dismiss the dialog by default, so CLOSE only closes
        // it.
        dialogBuilder.setNegativeButton("CLOSE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    /**
     * Although it is named like the class, this is a method, so it can be called again to show a
     * new dialog from the same builder.
     */
    public void ListDialog(String title, List<String> data, final int selectedPos, boolean isSelected, Interface.ListDialogCallback callback){
        listData = data;
        Title = title;
        listDialogCallback = callback;
        createAdapter(listData, selectedPos, isSelected);
        createDialogBuilder(Title);


        listDialog = dialogBuilder.create();
        listDialog.getListView().setBackgroundColor(context.getResources().getColor(R.color.background_box_2));
        listDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.LTGRAY));
        listDialog.show();
        // Scrolls so that selectedPos is visible; -1 means no selection, and the list stays at the
        // top.
        if (selectedPos != -1){
            listDialog.getListView().setSelection(selectedPos);
        }


    }
    public void ListDialog(String title, List<String> data, int selectedPos, Interface.ListDialogCallback callback){
        // Passes false for isSelected, so the row is scrolled to but not highlighted.
        ListDialog(title, data, selectedPos, false, callback);
    }
    // Re-shows the dialog with the rebuilt adapter once the current one is dismissed
    private void updateProcess(final int pos){
        // The replacement is built in the dismiss listener so it appears only after the current
        // dialog is gone; it has no dismiss listener of its own, so each update installs a fresh
        // one.
        listDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listDialog = dialogBuilder.create();
                listDialog.getListView().setBackgroundColor(context.getResources().getColor(R.color.background_box_2));
                listDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.LTGRAY));
                listDialog.show();
                if (pos != -1) {
                    listDialog.getListView().setSelection(pos);
                }
                Log.d("listDialog", "List Update finished! pos: " + pos);
            }
        });

        listDialog.dismiss();
    }

    public boolean isListDialogShown(){
        // Returns false before the first dialog is created.
        if (listDialog == null){
            return false;
        }

        return listDialog.isShowing();
    }
    public void updateListDialog(int selectedPos, boolean isSelected){
        // With no data stored by an earlier show there is nothing to rebuild, so the call is
        // ignored.
        if (listData == null){
            return;
        }
        createAdapter(listData, selectedPos, isSelected);
        createDialogBuilder(Title);

        updateProcess(selectedPos);
    }
    public void updateListDialog(List<String> data, int selectedPos, boolean isSelected){
        // The new list is stored before the null check, so passing null clears the stored data,
        // and later updates are then ignored too.
        listData = data;

        if (listData == null){
            return;
        }
        createAdapter(listData, selectedPos, isSelected);
        createDialogBuilder(Title);

        updateProcess(selectedPos);
    }
    public void closeListDialog(){
        if (listDialog == null){
            return;
        }
        listDialog.dismiss();
    }
}
