/*
 * Stand-in for Crashlytics' crash reporter: reports nothing; start(Context) is a no-op.
 */
package com.crashlytics.android;

import android.content.Context;

public final class Crashlytics {

    private Crashlytics() {
    }

    public static void start(Context context) {
        // nothing to start
    }
}
