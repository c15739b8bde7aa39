/*
 * Stand-in for an unserved, obfuscated crash-report class (com.b.a.a_2); not the real thing. It
 * writes the exception to android.util.Log.
 */
package com.b.a;

import android.util.Log;

public final class a_2 {

    private a_2() {
    }

    public static void a(Throwable t) {
        Log.e("a_2", "caught exception", t);
    }
}
