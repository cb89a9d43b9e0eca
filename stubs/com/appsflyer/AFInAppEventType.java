// Small replacement for AppsFlyer SDK 4.x, which no registry serves in this shape: event names.
package com.appsflyer;

public class AFInAppEventType {
    public static final String PURCHASE = "af_purchase";
}
