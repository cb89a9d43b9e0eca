// Small replacement for the Adjust SDK 4.x (no registry serves it in this shape) that logs each call.
package com.adjust.sdk;

import android.util.Log;

/**
 * Nothing is sent anywhere. Events before onCreate are dropped, as the SDK does.
 */
public class Adjust {
    static final String TAG = "Adjust";
    private static AdjustConfig config;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.d(TAG, "onCreate " + adjustConfig.appToken + " " + adjustConfig.environment + " logLevel " + adjustConfig.logLevel);
    }

    public static void trackEvent(AdjustEvent event) {
        if (config == null) {
            Log.e(TAG, "trackEvent " + event.eventToken + ": not initialised");
            return;
        }
        Log.d(TAG, "trackEvent " + event.eventToken + " revenue " + event.revenue + " " + event.currency + " orderId " + event.orderId);
    }

    public static void onResume() {
        Log.d(TAG, "onResume");
    }

    public static void onPause() {
        Log.d(TAG, "onPause");
    }
}
