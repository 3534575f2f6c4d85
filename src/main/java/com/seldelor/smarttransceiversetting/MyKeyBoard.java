/*
 * Wraps the system input method service to show, hide and toggle the soft keyboard for an
 * activity. The constructor registers a keyboard visibility listener that records whether the
 * keyboard is open and forwards each change to an optional listener. The no-argument show and
 * hide, and the show and hide variants that take only an activity, act only when that recorded
 * state calls for it. isOpen stays false until the first visibility event.
 */
package com.seldelor.smarttransceiversetting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

public class MyKeyBoard {
    private Activity activity;
    private boolean isOpen = false;
    private Interface.KeyBoardListener keyBoarListener = null;
    private InputMethodManager imm;

    MyKeyBoard(Activity activity) {
        this.activity = activity;
        imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        KeyboardVisibilityEvent.setEventListener(activity, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                setKeyBoardEventStatus(isOpen);
                if(keyBoarListener != null)
                    keyBoarListener.KeyBoardListenerCall(isOpen);
            }
        });
    }

    private void setKeyBoardEventStatus(boolean open){
        isOpen = open;
    }

    /**
     * A null listener is ignored, so this method cannot clear a listener once one is set.
     */
    public void setListener(Interface.KeyBoardListener listener){
        if(listener != null)
            keyBoarListener = listener;
    }

    /**
     * Chooses the flag order passed to toggleSoftInput by whether the input method reports an
     * active view.
     */
    public void toggle(){
        if(imm.isActive())
            imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        else
            imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public void toggle(Activity act){
        InputMethodManager im = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(im.isActive())
            im.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        else
            im.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Forces the keyboard up only when it is recorded as closed, so a second call does not toggle
     * it back down.
     */
    public void show(){
        if(!isOpen)
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public void show(Activity act){
        InputMethodManager im = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(!isOpen)
            im.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Requests the keyboard for the given field without checking the recorded state; a null field
     * does nothing.
     */
    public void show(Activity act, EditText et){
        InputMethodManager im = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (et != null)
            im.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Sets the dialog window to show the keyboard and focuses the field; nothing happens if either
     * is null.
     */
    public void show(Dialog dlg, EditText et){
        if (dlg != null && et != null) {
            dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            et.requestFocus();
        }
    }

    /**
     * Hides the keyboard through the activity's root window token, and only when it is recorded as
     * open.
     */
    public void hide(){
        if(isOpen)
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getRootView().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void hide(Activity act){
        InputMethodManager im = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(isOpen)
            im.hideSoftInputFromWindow(act.getWindow().getDecorView().getRootView().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Sets the activity window to keep the keyboard hidden, unlike hide(), which closes it once.
     */
    public void hideWindows(){
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void hideWindows(Activity act){
        act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public boolean isShow(){
        return isOpen;
    }
}
