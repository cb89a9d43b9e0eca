// Stand-in for the Weibo SDK 4.x (a sign-in and share service that can't run here): the SDK entry and its test hooks.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;

/**
 * The Weibo app is the test: userChoice says what the user does, userName who signs in (the same
 * name always gives the same uid), and lastMessage keeps what was last shared. Results are read
 * when the app hands the activity result back.
 */
public final class WbSdk {
    public static final int SUCCESS = 0, CANCEL = 1, ERROR = 2;
    /** Test hook: what the user does in Weibo (SUCCESS, CANCEL or ERROR). */
    public static int userChoice = SUCCESS;
    /** Test hook: who signs in. */
    public static String userName = "weibo_player";
    /** What the last share handed to Weibo. */
    public static WeiboMultiMessage lastMessage;

    private static AuthInfo authInfo;

    private WbSdk() {
    }

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    /** The stand-in's own check that install ran before a handler is used. */
    public static boolean isInstalled() {
        return authInfo != null;
    }
}
