// Stand-in for the Weibo SDK 4.x: the app key and redirect the SDK is installed with.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
