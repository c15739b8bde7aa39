/*
 * Plain stand-in for the unserved third-party library com.zig (A); not the real thing. It only
 * notes that it was called.
 */
package com.zig;

import android.content.Context;
import android.util.Log;

public final class A {

    private A() {
    }

    public static void f(Context context) {
        Log.d("ZikZak", "f for " + context.getPackageName());
    }
}
