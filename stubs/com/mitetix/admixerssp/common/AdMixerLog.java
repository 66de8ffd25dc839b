/*
 * Stand-in for the AdMixer mediation layer's logger (the host, not served by any registry): writes
 * to android.util.Log, formatting the message printf-style when arguments are given.
 */
package com.mitetix.admixerssp.common;

import android.util.Log;

public final class AdMixerLog {
    private AdMixerLog() {}

    public static void d(final String tag, final String message, final Object... args) {
        Log.d(tag, format(message, args));
    }

    public static void w(final String tag, final String message, final Object... args) {
        Log.w(tag, format(message, args));
    }

    public static void e(final String tag, final String message, final Object... args) {
        Log.e(tag, format(message, args));
    }

    private static String format(final String message, final Object... args) {
        return args.length == 0 ? message : String.format(message, args);
    }
}
