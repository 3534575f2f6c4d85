/*
 * One static HandlerThread serves every instance. start must run before newHandler, since looper
 * is null until then, and the thread can be started only once.
 */
package com.seldelor.smarttransceiversetting;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class MyThreadHandler {
    public static HandlerThread handlerThread = new HandlerThread("StcHandlerThread");
    public static Looper looper;

    MyThreadHandler(){

    }

    public void start(){
        handlerThread.start();
        looper = handlerThread.getLooper();
    }

    public void quit(){
        looper.quit();
        handlerThread.quit();
    }

    public Handler newHandler(){
        return new Handler(looper);
    }
}
