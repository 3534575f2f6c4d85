/*
 * Shows user feedback from an activity in three forms: a custom-layout toast near the bottom of
 * the screen, a progress dialog the user cannot cancel, and a high-priority inbox-style status-bar
 * notification. Toast requests can also be queued as showMsgData entries and drained one per
 * updateShowMsg call, oldest first. The current activity (from the constructor or setActivity)
 * supplies the layout inflater, the dialog owner and the notification builder context, while the
 * application context backs the toast and the notification manager. isProgressShow reads the
 * dialog field directly, so showProgress(…, true) has to run first.
 */
package com.seldelor.smarttransceiversetting;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShowMessage {
    private Context						context;
    private Activity					activity;
    /**
     * Reused across ShowMsg calls unless a caller asks for a fresh instance.
     */
    private Toast						mToast;
    private ProgressDialog				progressdialog;
    /**
     * Style resource handed to each new ProgressDialog.
     */
    private int theme = 0;
    private NotificationManager 		nManager;
    /**
     * Id of the most recent notification; posting again with the same id updates that notification
     * instead of adding one.
     */
    private int NOTE_ID = 0;
    /**
     * Set true by the first Notify call and never reset in this class.
     */
    private boolean is_nShow = false;



    /**
     * Holds the four ShowMsg arguments so a toast request can be queued now and replayed later by
     * updateShowMsg.
     */
    class showMsgData {
        private boolean isActVisible = false;
        private String msg = null;
        private Integer dur = null;
        private boolean newContext = false;

        showMsgData(boolean isActVisible, String msg,
                    Integer dur, boolean newContext){
            this.isActVisible	= isActVisible;
            this.msg 			= msg;
            this.dur 			= dur;
            this.newContext 	= newContext;
        }

        public boolean getIsActVisible() {
            return isActVisible;
        }

        public String getMsg() {
            return msg;
        }

        public Integer getDur() {
            return dur;
        }

        public boolean getNewContext(){
            return newContext;
        }
    }

    /**
     * Queue of pending toast requests: addShowMsgList appends at the end and updateShowMsg
     * consumes index 0, so requests show in arrival order.
     */
    private List<showMsgData> showMsgDataList = new CopyOnWriteArrayList<showMsgData>();



    ShowMessage(Activity activity, int theme) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.theme = theme;
        mToast = new Toast(
                this.activity.getApplicationContext());
        nManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );

    }

    /**
     * Toastでメッセージを表示
     */
    public void ShowMsg(boolean isActVisible, String msg,
                        Integer dur, boolean newContext) {
        // With isActVisible false the request is dropped and nothing is shown.
        if (isActVisible) {
            LayoutInflater inflater = activity.getLayoutInflater();
            View layout = inflater
                    .inflate(
                            R.layout.custom_toast,
                            activity
                                    .findViewById(R.id.custom_toast_container));
            TextView tv_msg = layout.findViewById(R.id.text);
            tv_msg.setText(msg);
            // A new Toast is made when newContext is set or none exists; otherwise the shared
            // instance is reconfigured and shown again.
            if (newContext ||
                    mToast == null) {
                mToast = new Toast(
                        context);
            }
            mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                    0, 50);
            // dur is the toast duration; a null Integer fails here on unboxing.
            mToast.setDuration(dur);
            mToast.setView(layout);
            mToast.show();
            // After a newContext toast is shown, mToast is replaced so the next call does not
            // reconfigure the toast that is still on screen.
            if(newContext){
                mToast = new Toast(
                        context);
            }
        }
    }

    /**
     * 送信ダイアログ表示メソッド
     */
    public void showProgress(String mes,boolean disp){
        // true builds a new dialog each time and overwrites the reference; false dismisses the
        // current one if any. Back key and outside touches cannot close it.
        if(disp){
            progressdialog = new ProgressDialog(activity,theme);
            progressdialog.setCancelable(false);
            progressdialog.setCanceledOnTouchOutside(false);
            progressdialog.setMessage(mes);
            progressdialog.show();
        }else{
            if(progressdialog != null)
            progressdialog.dismiss();
        }
        // Runs in both branches; the listener body is empty.
        if(progressdialog != null) {
            progressdialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    // ダイアログでバックキーが押されたら実行したい処理を記述
                }
            });
        }
    }

    /**
     * プログレスダイアログの表示状態を返す
     * @return　表示状態 true=表示中 false=非表示中
     */
    public boolean isProgressShow(){
        // progressdialog stays null until showProgress(…, true) has run, so calling this earlier
        // throws NullPointerException.
        return progressdialog.isShowing();
    }


    /**
     * ノティフィケーションに通知を表示する
     *
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void Notify(int id, Activity actClass, String url,
                       String tickerText, String contentText,
                       String summary, String[] messagelines,
                       boolean flag, boolean once, int extdef) {
        NOTE_ID = id;
        NotificationCompat.Builder builder
                = new NotificationCompat.Builder(this.activity);


        // Chooses the tap action. With actClass set, tapping reopens that activity's class with
        // CLEAR_TOP|SINGLE_TOP so an existing instance comes forward. Otherwise a non-empty url
        // opens in a viewer, and the notification clears itself on tap. With neither, a tap does
        // nothing. url must be non-null when actClass is null, since equals is called on it.
        if (!(actClass == null)){
            Intent intent = new Intent(
                    actClass,
                    actClass.getClass());
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent contentIntent
                    = PendingIntent.getActivity(actClass, 0,
                    intent, 0);
            builder.setContentIntent(contentIntent);
        } else if(!url.equals("")){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // NEW_TASK is needed because this intent is started from the application context, not
            // an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent contentIntent
                    = PendingIntent.getActivity(this.context, 0,
                    intent, 0);
            builder.setContentIntent(contentIntent)
                    .setAutoCancel(true);
        }
        // flag true makes the notification ongoing so it cannot be swiped away, once suppresses
        // repeat alerts when the same id is updated, and extdef is the Notification defaults
        // bitmask for sound, vibration and lights.
        builder.setSmallIcon(R.drawable.radio40x40)
                .setTicker(tickerText)
                .setWhen(System.currentTimeMillis())
                .setColor(Color.argb(0xd0, 0x24, 0xa7, 0xf0))
                .setOngoing(flag)
                .setDefaults(extdef)
                .setPriority(Notification.PRIORITY_HIGH)
                .setOnlyAlertOnce(once)
                .setContentTitle("SMART TRANSCEIVER SETTING")
                .setContentText(contentText);

        NotificationCompat.InboxStyle style = new
                NotificationCompat.InboxStyle(builder);
        // The summary is set only when non-empty, and it must be non-null. Each messagelines entry
        // becomes one line of the expanded view, in array order.
        if(!summary.equals("")){
            style.setSummaryText(summary);
        }
        if(!(messagelines == null)){
            for (String s : messagelines){
                style.addLine(s);
            }
        }
        Notification notification = style
                .build();
        // Notificationを実行
        nManager.notify(NOTE_ID, notification);
        is_nShow = true;

    }
    /**
     * Later toasts, dialogs and notifications use this activity; context, mToast and nManager keep
     * what the constructor made.
     */
    public void setActivity(Activity activity){
        this.activity = activity;
    }
    public void setTheme(int theme){
        this.theme = theme;
    }
    public boolean is_nShow(){
        return is_nShow;
    }
    public void addShowMsgList(boolean isActVisible, String msg,
                               Integer dur, boolean newContext){
        showMsgData msgdata = new showMsgData(isActVisible,msg,dur,newContext);
        showMsgDataList.add(msgdata);
    }
    public void clearShowMsgList(){
        showMsgDataList.clear();
    }
    public int getShowMsgListCount(){
        return showMsgDataList.size();
    }
    /**
     * Shows the oldest queued request and removes it, so three queued requests need three calls;
     * an empty queue does nothing.
     */
    public void updateShowMsg() {
        if (!showMsgDataList.isEmpty()) {
            ShowMsg(showMsgDataList.get(0).getIsActVisible(),
                    showMsgDataList.get(0).getMsg(),
                    showMsgDataList.get(0).getDur(),
                    showMsgDataList.get(0).getNewContext());
            showMsgDataList.remove(0);
        }
    }

}
