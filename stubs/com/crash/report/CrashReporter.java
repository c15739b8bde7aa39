/*
 * Stand-in for an unserved crash-report library (com.crash.report); not the real thing. It writes
 * the exception to android.util.Log.
 */
package com.crash.report;

import android.util.Log;

public final class CrashReporter {

    private CrashReporter() {
    }

    public static void logException(Exception e) {
        Log.e("CrashReporter", "caught exception", e);
    }
}
