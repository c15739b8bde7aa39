/*
 * Stand-in for an unserved crash-report library (com.report.logging); not the real thing. It writes
 * the report to android.util.Log.
 */
package com.report.logging;

import android.util.Log;

public final class ReportLogger {

    private ReportLogger() {
    }

    public static void log(String message) {
        Log.w("ReportLogger", message);
    }
}
