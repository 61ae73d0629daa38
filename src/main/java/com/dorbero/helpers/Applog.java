/*
 * Writes Android debug and error log lines, skipping any message that Utils.isEmptyOrNull flags.
 */
package com.dorbero.helpers;

import android.util.Log;

public class Applog {

    public static void Debug(String tag, String msg) {
        if (!Utils.isEmptyOrNull(msg))
            Log.d(tag, msg);
    }

    public static void Error(String tag, String msg) {
        if (!Utils.isEmptyOrNull(msg))
            Log.e(tag, msg);
    }

}
