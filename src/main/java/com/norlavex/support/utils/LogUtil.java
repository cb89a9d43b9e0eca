package com.norlavex.support.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * The SDK's log. Debug lines are written only while logging is on (a debug build's prop file
 * switches it on); errors are always written.
 */
public class LogUtil {

    public static final String TAG = "EglsSupport";

    private static boolean isEnable = false;

    public static boolean isEnable() {
        return isEnable;
    }

    public static void setEnable(boolean enable) {
        isEnable = enable;
    }

    public static void debug(String message) {
        if (isEnable) Log.d(TAG, "" + message);
    }

    public static void error(String message) {
        Log.e(TAG, "" + message);
    }

    public static void toast(Context context, String message) {
        if (FormatUtil.isEmpty(message)) return;
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
