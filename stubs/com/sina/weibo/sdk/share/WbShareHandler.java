// Stand-in for the Weibo SDK 4.x (a share service that can't run here): the share handler.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * shareMessage keeps the message in WbSdk.lastMessage and opens "Weibo" for a result; the result
 * the app hands back is answered as WbSdk.userChoice says.
 */
public class WbShareHandler {
    static final int REQUEST_CODE_SHARE = 32974;

    private final Activity activity;
    private boolean registered;
    private boolean pending;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = WbSdk.isInstalled();
        return registered;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (!registered) {
            throw new IllegalStateException("registerApp was not called");
        }
        WbSdk.lastMessage = message;
        pending = true;
        activity.startActivityForResult(new Intent("com.sina.weibo.sdk.share").setPackage("com.sina.weibo"), REQUEST_CODE_SHARE);
    }

    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (!pending || callback == null) {
            return;
        }
        pending = false;
        if (WbSdk.userChoice == WbSdk.SUCCESS) {
            callback.onWbShareSuccess();
        } else if (WbSdk.userChoice == WbSdk.CANCEL) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }
}
