package com.lz.common.handler;

import android.util.Log;

/**
 * Logs an uncaught exception with its thread, then hands it to the handler that was the default
 * when this one was made (the system's, which ends the process).
 */
public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e("UncaughtException", "thread " + t.getName(), e);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
