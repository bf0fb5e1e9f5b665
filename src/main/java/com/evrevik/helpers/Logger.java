/*
 * Wraps android.util.Log; e uses the throwable's toString as the message and also logs its stack
 * trace.
 */
package com.evrevik.helpers;

import android.util.Log;

public class Logger {
    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }
}
