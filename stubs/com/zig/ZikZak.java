/*
 * Plain stand-in for the unserved third-party library com.zig (ZikZak); not the real thing. It only
 * notes that it was started.
 */
package com.zig;

import android.content.Context;
import android.util.Log;

public final class ZikZak {

    private ZikZak() {
    }

    public static void init(Context context) {
        Log.d("ZikZak", "init for " + context.getPackageName());
    }
}
