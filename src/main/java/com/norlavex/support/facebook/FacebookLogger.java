/*
 * Sends Facebook App Events through one lazily created instance. checkState must run before any
 * event is sent. It builds an AppEventsLogger from the activity's application context only when
 * Settings.facebookAppId is non-empty, and otherwise sets the logger to null. Both log methods
 * return silently while the logger is null, so events logged before checkState, or with no app id,
 * are dropped.
 */
package com.norlavex.support.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.norlavex.support.base.Settings;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;

/**
 * Facebook App Events: the standard registration and checkout events. Logs nothing until
 * checkState finds the app id.
 */
public class FacebookLogger {

    private static FacebookLogger instance;

    private AppEventsLogger mLogger;

    private FacebookLogger() {
    }

    public static synchronized FacebookLogger getInstance() {
        if (instance == null) instance = new FacebookLogger();
        return instance;
    }

    public void checkState(Activity activity) {
        // Each call replaces the logger, so a later call made while the app id is empty switches
        // logging off again.
        mLogger = FormatUtil.isEmpty(Settings.facebookAppId) ? null : AppEventsLogger.newLogger(activity.getApplicationContext());
        LogUtil.debug("FacebookLogger -> checkState():ready = " + (mLogger != null));
    }

    public void logCompletedRegistrationEvent(String registrationMethod) {
        if (mLogger == null) return;
        Bundle params = new Bundle();
        params.putString("fb_registration_method", registrationMethod);
        mLogger.logEvent("fb_mobile_complete_registration", params);
    }

    public void logInitiatedCheckoutEvent(String contentId, String contentType, int numItems,
            boolean paymentInfoAvailable, String currency, double totalPrice) {
        if (mLogger == null) return;
        Bundle params = new Bundle();
        params.putString("fb_content_id", contentId);
        params.putString("fb_content_type", contentType);
        params.putInt("fb_num_items", numItems);
        // Stored as an int flag: true becomes 1 and false becomes 0.
        params.putInt("fb_payment_info_available", paymentInfoAvailable ? 1 : 0);
        params.putString("fb_currency", currency);
        // The total price goes as the event's value, separate from the parameter bundle.
        mLogger.logEvent("fb_mobile_initiated_checkout", totalPrice, params);
    }
}
