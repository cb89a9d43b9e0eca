/*
 * Static pass-throughs to the AppsFlyer SDK singleton: they set the customer user id and the
 * currency code and report purchase events.
 */
package com.pelsaro.thirdparty;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;

public class AppsFlyerWrapper {

    public static void setCustomerUserId(String userId) {
        AppsFlyerLib.getInstance().setCustomerUserId(userId);
    }

    public static void setCurrencyCode(String currency) {
        AppsFlyerLib.getInstance().setCurrencyCode(currency);
    }

    /**
     * Revenue is sent as a string, together with the currency, in a purchase event tracked against
     * the app's activity.
     */
    public static void PurchaseEvent(String currency, String revenue) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(AFInAppEventParameterName.REVENUE, revenue);
        eventValue.put(AFInAppEventParameterName.CURRENCY, currency);
        AppsFlyerLib.getInstance().trackEvent(AppActivity.activity, AFInAppEventType.PURCHASE, eventValue);
    }
}
