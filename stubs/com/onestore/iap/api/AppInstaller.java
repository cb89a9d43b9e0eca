// Stand-in for the OneStore installer (the store app can't run here).
package com.onestore.iap.api;

import android.app.Activity;
import android.util.Log;

/**
 * It logs that the store is missing instead of opening its install page.
 */
public class AppInstaller {
    public static void updateOrInstall(Activity activity) {
        Log.d("AppInstaller", "updateOrInstall: the OneStore service is missing or too old");
    }
}
