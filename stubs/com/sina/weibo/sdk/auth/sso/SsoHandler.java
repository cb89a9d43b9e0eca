// Stand-in for the Weibo SDK 4.x (a sign-in service that can't run here): the sign-in handler.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * authorize opens "Weibo" for a result; the result the app hands back is answered as
 * WbSdk.userChoice says.
 */
public class SsoHandler {
    static final int REQUEST_CODE_SSO_AUTH = 32973;

    private static int issued;

    private final Activity activity;
    private WbAuthListener pending;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(WbAuthListener listener) {
        if (!WbSdk.isInstalled()) {
            throw new IllegalStateException("WbSdk.install was not called");
        }
        pending = listener;
        activity.startActivityForResult(new Intent("com.sina.weibo.remotessoservice").setPackage("com.sina.weibo"), REQUEST_CODE_SSO_AUTH);
    }

    /**
     * Ignores data, which the real SDK reads the token from; the outcome comes only from
     * WbSdk.userChoice, and the uid is derived from WbSdk.userName.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || pending == null) {
            return;
        }
        WbAuthListener listener = pending;
        pending = null;
        if (resultCode == Activity.RESULT_CANCELED || WbSdk.userChoice == WbSdk.CANCEL) {
            listener.cancel();
        } else if (WbSdk.userChoice == WbSdk.SUCCESS) {
            long bits = UUID.nameUUIDFromBytes(WbSdk.userName.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits();
            String uid = String.valueOf(1000000000L + (bits & Long.MAX_VALUE) % 9000000000L);
            issued++;
            listener.onSuccess(new Oauth2AccessToken("weibo-token." + uid + "." + issued, uid));
        } else {
            listener.onFailure(new WbConnectErrorMessage("sign-in failed"));
        }
    }
}
