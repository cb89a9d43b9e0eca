package com.norlavex.support.components;

import android.util.Log;

import com.norlavex.support.utils.LogUtil;

/**
 * The SDK's trace of its flows for testers: debug lines while logging is on, errors always.
 */
public class EglsTester {

    public static final String TAG = "EglsTester";

    public static void printDebug(String message) {
        if (LogUtil.isEnable()) Log.d(TAG, "" + message);
    }

    public static void printError(String message) {
        Log.e(TAG, "" + message);
    }
}
