package com.norlavex.support.interfaces;

import android.app.Activity;

/** The purchase flow's results, set by the SDK itself; closeActivity says whether the screen closes. */
public interface SDKPurchaseHandler {
    void onStart();

    void onTry();

    void onFinish(Activity activity, boolean closeActivity);

    void onCancel(Activity activity, boolean closeActivity);

    void onError(Activity activity, boolean closeActivity, String errorMsg, boolean notifyGame);
}
