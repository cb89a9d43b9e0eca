// Stand-in for the Facebook SDK (sign-in, friends, game requests and app events need the Facebook
// app and servers, which can't run here): it keeps the app id it is started with.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    private static String applicationId;

    public static void sdkInitialize(Context context, String appId) {
        applicationId = appId;
    }

    public static boolean isInitialized() {
        return applicationId != null;
    }

    public static String getApplicationId() {
        return applicationId;
    }
}
