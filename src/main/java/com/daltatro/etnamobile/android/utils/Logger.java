/*
 * Writes messages to Android's log at debug level under the Trader tag or a given one, and
 * throwables at warning level with their stack trace.
 */
package com.daltatro.etnamobile.android.utils;

import android.util.Log;

/**
 * The app's single way to write to the log.
 */
public class Logger {
    private static final String TAG = "Trader";

    public static void printToLog(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void printToLog(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void printToLog(Throwable throwable) {
        Log.w(TAG, throwable);
    }
}
