/*
 * Writes a throwable and its stack trace to Android's error log.
 */
package com.wellaren.util;

import android.util.Log;

public final class ErrorLogger {
    public static void log(Throwable ex) {
        Log.e("ErrorLogger", String.valueOf(ex), ex);
    }
}
