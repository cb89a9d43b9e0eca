// Small replacement for AppsFlyer SDK 4.x, which no registry serves in this shape: it keeps what
// is set on it and logs each call; nothing is sent anywhere.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String customerUserId;
    private String currencyCode;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
        Log.d(TAG, "setCustomerUserId " + id);
    }

    public void setCurrencyCode(String currency) {
        currencyCode = currency;
        Log.d(TAG, "setCurrencyCode " + currency);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "trackEvent " + eventName + " " + eventValues + " user " + customerUserId + " currency " + currencyCode);
    }
}
