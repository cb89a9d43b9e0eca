/*
 * Collects the game-facing API as static members: public switches read by the platform's screens,
 * the login mode chosen by eglsLogin, and nested groups that forward to the helpers of each area.
 * setSDKActionHandler is the step that lets payment results reach the game. It also installs the
 * purchase handler that payment helpers such as GashHelper and MyCardHelper check for; without
 * that handler they return without reporting. Share and purchase outcomes come back only through
 * the game's SDKActionHandler, never as return values.
 */
package com.norlavex.platform.components;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.norlavex.nat.components.EglsNative;
import com.norlavex.payment.components.EglsPayment;
import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.facebook.FacebookHelper;
import com.norlavex.support.interfaces.SDKActionHandler;
import com.norlavex.support.interfaces.SDKPurchaseHandler;
import com.norlavex.support.line.LINEHelper;
import com.norlavex.support.sina.WeiBoHelper;
import com.norlavex.support.tencent.TencentHelper;
import com.norlavex.support.twitter.TwitterHelper;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.ResUtil;
import com.norlavex.support.wechat.WeChatSocialHelper;

/**
 * The SDK's entry for the game: its switches (the sign-in ones are PlatformConfig's) and the
 * calls of Config, Support, Account, Social and Payment.
 */
public class EglsPlatform extends PlatformConfig {

    public static boolean isWebMode = false;
    public static boolean isEnableBannerSwitch = true;
    public static boolean isEnableOpenNaverCafeOnEnterGame = false;
    public static boolean isEnableGuestSignIn = true;
    /**
     * Set to true, together with isCheckedPolicy, by the agree button of the rules screen; nothing
     * shown here sets them back to false.
     */
    public static boolean isCheckedAgreement = false;
    public static boolean isCheckedPolicy = false;

    /** eglsLogin's modes: the sign-in screen waits for the user, signs the last account in, or a guest at once. */
    public static final int LOGIN_MODE_MANUAL = 0;
    public static final int LOGIN_MODE_AUTO = 1;
    public static final int LOGIN_MODE_FAST = 2;
    /**
     * Static, so the mode of the last eglsLogin call stays in force until the next call; before
     * any call it is manual.
     */
    private static int loginMode = LOGIN_MODE_MANUAL;

    /**
     * Both checks are false in manual mode, and at most one can be true for any stored mode; a
     * mode value other than 1 or 2 makes both false.
     */
    public static boolean isAutoLogin() {
        return loginMode == LOGIN_MODE_AUTO;
    }

    public static boolean isFastLogin() {
        return loginMode == LOGIN_MODE_FAST;
    }

    /** Builds published in mainland China run the real-name check. */
    public static boolean isGovernment() {
        // Delegates to EglsSupport's publishing check, with no switch of its own here.
        return EglsSupport.getInstance().isCNPublishment();
    }

    /**
     * Sets the game's handler, and the purchase handler that hands each purchase result on to it
     * (0 paid, 1 cancelled, 2 failed), closing the purchase screen where asked and showing an
     * error's message.
     */
    public static void setSDKActionHandler(SDKActionHandler handler) {
        EglsPlatformHelper.getInstance().setSdkActionHandler(handler);
        // A new handler is made on each call, replacing any earlier one. It holds no state: the
        // game handler and the trade info are looked up on EglsSupport and EglsPayment each time a
        // result is reported.
        EglsSupport.getInstance().setSDKPurchaseHandler(new SDKPurchaseHandler() {
            // onStart and onTry are left empty; only finish, cancel and error reach the game.
            @Override
            public void onStart() {
            }

            @Override
            public void onTry() {
            }

            @Override
            public void onFinish(Activity activity, boolean closeActivity) {
                report(activity, closeActivity, 0, "");
            }

            @Override
            public void onCancel(Activity activity, boolean closeActivity) {
                report(activity, closeActivity, 1, "");
            }

            @Override
            public void onError(final Activity activity, boolean closeActivity, final String errorMsg, boolean notifyGame) {
                // A null activity or an empty message shows no toast, but the result is still
                // handled below.
                if (activity != null && !FormatUtil.isEmpty(errorMsg)) {
                    // the screen's message to the player; some come from the helpers' worker threads
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity.getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // With notifyGame false the game hears nothing, and the screen is closed only if
                // asked. For example, GashHelper's onError(activity, true, msg, true) shows the
                // toast, finishes the screen and reports status 2 with msg.
                if (notifyGame) {
                    report(activity, closeActivity, 2, errorMsg);
                } else if (closeActivity && activity != null) {
                    activity.finish();
                }
            }

            private void report(Activity activity, boolean closeActivity, int status, String msg) {
                // The screen is finished before the game is told, so the game's handler runs after
                // the purchase screen has been asked to close.
                if (closeActivity && activity != null) {
                    activity.finish();
                }
                // Without a game handler the result is dropped once the screen is closed.
                if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
                    EglsSupport.getInstance().getSDKActionHandler().onHandlePurchase(status, EglsPayment.getInstance().getTradeInfo(), msg);
                }
            }
        });
    }

    public static class Config {
        /**
         * Passes the package straight to ResUtil; nothing is stored here.
         */
        public static void addFlavorsBasePackage(String packageName) {
            ResUtil.setFlavorsBasePackage(packageName);
        }
    }

    public static class Support {
        public static FacebookHelper getFacebookHelper() {
            return FacebookHelper.getInstance();
        }
    }

    public static class Account {
        public static void eglsLogin(Activity activity, int mode) {
            // The mode is stored before the screen starts, so isAutoLogin and isFastLogin already
            // give the new mode while the screen is being created.
            loginMode = mode;
            activity.startActivity(new Intent(activity, EglsSignInActivity.class));
        }

        /** Opens the sign-in screen on the signed-in account, to go on with it or sign in another. */
        public static void eglsSwitch(Activity activity) {
            // Switching is a manual login, so it also clears any auto or fast mode left by an
            // earlier call.
            eglsLogin(activity, LOGIN_MODE_MANUAL);
        }

        /** Ends the user's session; every channel signs in anew next time; the game is told. */
        public static void eglsLogout() {
            // The native side is logged out first and the helper second, and the game's handler is
            // told last.
            EglsNative.logout();
            EglsPlatformHelper.getInstance().setNeedLogoutByType("");
            if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
                EglsSupport.getInstance().getSDKActionHandler().onHandleLogout();
            }
        }
    }

    public static class Social {
        /**
         * These values are compared directly against the channel argument; any other value falls
         * through to the not-ready report.
         */
        public static final int CHANNEL_WECHAT = 4;
        public static final int CHANNEL_QQ = 5;
        public static final int CHANNEL_WEIBO = 7;
        public static final int CHANNEL_LINE = 8;
        public static final int CHANNEL_TWITTER = 10;

        /**
         * Shares an image where a path is given, else a link where one is given, else the text,
         * on the channel (numbered as the account types are). The result reaches
         * SDKActionHandler.onHandleShare: 0 shared, 1 cancelled, 2 failed or the channel not ready.
         * Twitter hands no result back (TwitterHelper's listener is empty): its 0 means handed to Twitter.
         */
        public static void channelShare(Activity activity, final int channel, String title, String text, String imagePath, String link, boolean isTimeline) {
            // An image path wins over a link. With both given, isLink is false and the image is
            // shared; with an empty path and a link, the link is shared.
            boolean isImage = !FormatUtil.isEmpty(imagePath);
            boolean isLink = !isImage && !FormatUtil.isEmpty(link);
            // WeChat, QQ, Weibo and Twitter need their helper to be ready; otherwise the call
            // falls through to the last branch and reports 2 with CHANNEL_NOT_READY.
            if (channel == CHANNEL_WECHAT && WeChatSocialHelper.getInstance().isReady()) {
                WeChatSocialHelper.WeChatShareCallback callback = new WeChatSocialHelper.WeChatShareCallback() {
                    public void onSuccess() {
                        // Each callback carries the channel into the report, so one game handler
                        // can tell the shares apart.
                        reportShare(0, channel, "");
                    }

                    public void onCancel() {
                        // A cancel reports status 1 with the literal message "cancel" on every
                        // channel that has a callback.
                        reportShare(1, channel, "cancel");
                    }

                    public void onError(int code, String message) {
                        reportShare(2, channel, message);
                    }
                };
                if (isImage) {
                    WeChatSocialHelper.getInstance().shareImage(activity, imagePath, isTimeline, callback);
                } else if (isLink) {
                    // The WeChat and Weibo link shares pass an empty string as their fourth
                    // argument.
                    WeChatSocialHelper.getInstance().shareLink(activity, title, text, "", link, isTimeline, callback);
                } else {
                    WeChatSocialHelper.getInstance().shareText(activity, text, isTimeline, callback);
                }
            } else if (channel == CHANNEL_QQ && TencentHelper.getInstance().isReady()) {
                TencentHelper.TencentShareCallback callback = new TencentHelper.TencentShareCallback() {
                    public void onSuccess() {
                        reportShare(0, channel, "");
                    }

                    public void onError(int code, String errorMessage) {
                        reportShare(2, channel, errorMessage);
                    }

                    public void onCancel() {
                        reportShare(1, channel, "cancel");
                    }
                };
                if (isImage) {
                    TencentHelper.getInstance().shareImage(activity, imagePath, callback);
                } else if (isLink) {
                    TencentHelper.getInstance().shareLink(activity, title, text, link, callback);
                } else {
                    // QQ's text share sends the title with the text.
                    TencentHelper.getInstance().shareText(activity, title, text, callback);
                }
            } else if (channel == CHANNEL_WEIBO && WeiBoHelper.getInstance().isReady()) {
                WeiBoHelper.WeiBoShareCallback callback = new WeiBoHelper.WeiBoShareCallback() {
                    public void onSuccess() {
                        reportShare(0, channel, "");
                    }

                    public void onError(int error, String errorInfo) {
                        reportShare(2, channel, errorInfo);
                    }

                    public void onCancel() {
                        reportShare(1, channel, "cancel");
                    }
                };
                if (isImage) {
                    WeiBoHelper.getInstance().shareImage(activity, title, text, imagePath, callback);
                } else if (isLink) {
                    WeiBoHelper.getInstance().shareLink(activity, title, text, "", link, callback);
                } else {
                    WeiBoHelper.getInstance().shareText(activity, title, text, callback);
                }
            } else if (channel == CHANNEL_LINE) {
                LINEHelper.LINEShareCallback callback = new LINEHelper.LINEShareCallback() {
                    public void onSuccess() {
                        reportShare(0, channel, "");
                    }

                    public void onCancel() {
                        reportShare(1, channel, "cancel");
                    }

                    public void onError(String error) {
                        reportShare(2, channel, error);
                    }
                };
                if (isImage) {
                    LINEHelper.getInstance().shareImage(activity, imagePath, callback);
                } else if (isLink) {
                    // LINE's link share sends only the link, and its text share only the text; the
                    // title is not used.
                    LINEHelper.getInstance().shareLink(activity, link, callback);
                } else {
                    LINEHelper.getInstance().shareText(activity, text, callback);
                }
            } else if (channel == CHANNEL_TWITTER && TwitterHelper.getInstance().isReady()) {
                if (isImage) {
                    TwitterHelper.getInstance().shareImage(activity, title, text, imagePath);
                } else if (isLink) {
                    TwitterHelper.getInstance().shareLink(activity, title, text, "", link);
                } else {
                    TwitterHelper.getInstance().shareText(activity, title, text);
                }
                reportShare(0, channel, "");
            } else {
                // Covers an unknown channel number as well as a known channel whose helper is not
                // ready.
                reportShare(2, channel, "CHANNEL_NOT_READY");
            }
        }

        private static void reportShare(int status, int channel, String msg) {
            // Without a game handler the share result is dropped.
            if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
                EglsSupport.getInstance().getSDKActionHandler().onHandleShare(status, channel, msg);
            }
        }
    }

    public static class Payment {
        /** flag: 0 the build's pay channel, 1 MyCard web, 2 EC web, 3 EB web. */
        public static void eglsPurchase(Activity activity, String productId, String productName, String price, String cpOrderInfo, int flag) {
            // The argument order differs from eglsPurchase's, and the purchase type is fixed to
            // "inapp". For example, eglsPurchase(a, "p1", "Gems", "0.99", "cp", 0) becomes
            // startPurchase(a, "0.99", "p1", "Gems", "cp", "inapp", 0).
            EglsPlatformHelper.getInstance().startPurchase(activity, price, productId, productName, cpOrderInfo, "inapp", flag);
        }
    }
}
