package com.lorritor.util;

import android.util.Log;

/**
 * The SDK's log, written through android.util.Log.
 */
public class ULog {

    /**
     * A pass-through: tag and message reach Log unchanged.
     */
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
