// Stand-in for Facebook App Events (Facebook's servers can't be reached here): it logs each event
// (android.util.Log, tag AppEventsLogger) and sends nothing.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {

    public static final String TAG = "AppEventsLogger";

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, "logEvent(" + eventName + "," + parameters + ")");
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.i(TAG, "logEvent(" + eventName + "," + valueToSum + "," + parameters + ")");
    }
}
