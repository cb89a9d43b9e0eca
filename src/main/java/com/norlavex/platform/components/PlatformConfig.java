package com.norlavex.platform.components;

import com.norlavex.support.base.Settings;

/**
 * The platform's sign-in and pay switches, read by the screens and EglsPlatformHelper. EglsPlatform
 * extends it, so both names reach the same fields.
 */
public class PlatformConfig {

    public static boolean isEnableEglsSignIn = true;
    public static boolean isEnableMobileSignIn = false;
    public static boolean isEnableGamePlusSignIn = false;
    public static boolean isEnableWeChatSignIn = false;
    public static boolean isEnableQQSignIn = false;
    public static boolean isEnableGoogleSignIn = true;
    public static boolean isEnableFacebookSignIn = true;
    public static boolean isEnableCRSignIn = true;
    public static boolean isEnableLineSignIn = true;
    public static boolean isEnableAliPay = true;
    public static boolean isEnableWeChatPay = true;
    /** Seconds before another verify code may be asked for. */
    public static int verifyIntervalTime = 60;

    /** An account binds several channels, each at most once. */
    public static boolean isMultiBind() {
        return true;
    }

    /** An unbound guest binds one account only. */
    public static boolean isSingleBind() {
        return !isMultiBind();
    }

    public static boolean isEglsPublisher() {
        return Settings.gamePublisher == 0;
    }

    public static boolean isELivePublisher() {
        return Settings.gamePublisher == 1;
    }
}
