/*
 * Binds a list of DDNS entries to a spinner, showing each entry's item text in a single-label row
 * whose colour follows the entry's enabled flag and status. getView and getDropDownView both
 * render through getCustomView, and getDropDownView also records its parent in the static _parent.
 */
package com.seldelor.smarttransceiversetting;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MyAdapterDdns extends ArrayAdapter<StateDdns> {
    private CopyOnWriteArrayList<StateDdns> listState;
    private MyAdapterDdns myAdapterDdns;

    private Context mContext;
    private Activity activity;
    public static ViewGroup _parent;
    private Spinner spinner;

    public static class Interface {
        public interface MyAdapterDdnsCheckedCallback {
            void MyAdapterDdnsCheckedCall(int position, boolean checked);
        }
    }

    /**
     * objects must be a CopyOnWriteArrayList, or the cast throws ClassCastException. Inflation and
     * colours use the application context.
     */
    public MyAdapterDdns(Activity activity, int resource, List<StateDdns> objects, Spinner spinner) {
        super(activity.getApplicationContext(), resource, objects);
        this.activity = activity;
        mContext = activity.getApplicationContext();
        this.listState = (CopyOnWriteArrayList<StateDdns>) objects;
        this.myAdapterDdns = this;
        this.spinner = spinner;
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
     * Holds the label in the row's tag so a recycled row skips findViewById.
     */
    public class ViewHolder {
        private MyTextView mTextView;
    }

    public View getCustomView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // A new row is inflated with no parent root; a recycled row brings its holder in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.spinner_dropdown_item_ddns, null);
            mViewHolder = new ViewHolder();
            mViewHolder.mTextView = convertView.findViewById(R.id.spinner_dropdown_item);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // A disabled entry is grey whatever its status. An enabled entry with status 1 is green,
        // -1 is red, and any other value, such as 0, is blue_50.
        if(listState.get(position).getEnabled()) {
            // status: 1 = success, -1 = failure, anything else = undefined
            switch (listState.get(position).getStatus()) {
                case 1:
                    mViewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.green));
                    break;
                case -1:
                    mViewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.red));
                    break;
                default:
                    mViewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.blue_50));
                    break;
            }
        }
        else{
            mViewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.grey));
        }
        // Colour and text are both set on every bind, since a recycled row keeps the previous
        // entry's text and colour until they are overwritten.
        mViewHolder.mTextView.setText(listState.get(position).getItem());
        return convertView;
    }
}
