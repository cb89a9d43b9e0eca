/*
 * Three callbacks about one permission, each given the activity and permission name. onContinue
 * and onClosed also say whether it was denied.
 */
package com.norlavex.support.interfaces;

import android.app.Activity;

public interface OnPermissionCallback {
    void onContinue(Activity activity, String permission, boolean isPermissionDenied);

    void onClosed(Activity activity, String permission, boolean isPermissionDenied);

    void onActive(Activity activity, String permission);
}
