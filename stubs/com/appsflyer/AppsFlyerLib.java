// Small replacement for AppsFlyer SDK 4.x (no registry serves it in this shape) that logs each call.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * It keeps what is set on it; nothing is sent anywhere.
 */
public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String customerUserId;
    private String currencyCode;
    private AppsFlyerConversionListener conversionListener;
    private AppsFlyerInAppPurchaseValidatorListener validatorListener;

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

    public void setDebugLog(boolean debug) {
        Log.d(TAG, "setDebugLog " + debug);
    }

    public void setCollectIMEI(boolean collect) {
        Log.d(TAG, "setCollectIMEI " + collect);
    }

    public void setCollectAndroidID(boolean collect) {
        Log.d(TAG, "setCollectAndroidID " + collect);
    }

    public void setMinTimeBetweenSessions(int seconds) {
        Log.d(TAG, "setMinTimeBetweenSessions " + seconds);
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
        validatorListener = listener;
        Log.d(TAG, "registerValidatorListener");
    }

    /**
     * Keeps the listener but never calls it, so no conversion or attribution data ever arrives,
     * unlike the SDK.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        conversionListener = listener;
        Log.d(TAG, "init " + devKey);
        return this;
    }

    public void startTracking(Application application, String devKey) {
        Log.d(TAG, "startTracking " + devKey + " user " + customerUserId);
    }

    public void sendDeepLinkData(Activity activity) {
        Log.d(TAG, "sendDeepLinkData " + activity.getClass().getSimpleName());
    }

    public void sendPushNotificationData(Activity activity) {
        Log.d(TAG, "sendPushNotificationData " + activity.getClass().getSimpleName());
    }

    /**
     * Never validates: any registered validator listener at once gets onValidateInAppFailure,
     * where the SDK checks the purchase with AppsFlyer's servers first.
     */
    public void validateAndTrackInAppPurchase(Context context, String publicKey, String signature, String purchaseData,
                                              String price, String currency, Map<String, String> additionalParameters) {
        Log.d(TAG, "validateAndTrackInAppPurchase " + price + " " + currency + " " + additionalParameters + " " + purchaseData);
        if (validatorListener != null) {
            validatorListener.onValidateInAppFailure("no validation service here");
        }
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "trackEvent " + eventName + " " + eventValues + " user " + customerUserId + " currency " + currencyCode);
    }
}
