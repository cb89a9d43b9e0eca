// Stand-in for WeChat Pay (a pay service that can't run here).
package com.tencent.mm.opensdk.modelpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * pay answers ERR_USER_CANCEL on the main thread unless a test's own call Testing.setPaid(true)
 * sets it paid (ERR_OK). It keeps the prepay id it was given.
 */
public class WXPayClient {
    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;

    private static boolean paid;
    private static String lastPrepayId;

    public interface Callback {
        void onResp(int errCode, String errStr);
    }

    public static void pay(Activity activity, String appId, String partnerId, String prepayId, String nonceStr,
                           String timeStamp, String sign, final Callback callback) {
        final int code;
        synchronized (WXPayClient.class) {
            lastPrepayId = prepayId;
            code = paid ? ERR_OK : ERR_USER_CANCEL;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResp(code, code == ERR_OK ? "" : "user canceled");
            }
        });
    }

    /** Hooks for tests: the service answers unpaid until a test sets it paid. */
    public static class Testing {
        public static void setPaid(boolean value) {
            synchronized (WXPayClient.class) {
                paid = value;
            }
        }

        /** The prepay id of the last payment asked for, or null. */
        public static String lastPrepayId() {
            synchronized (WXPayClient.class) {
                return lastPrepayId;
            }
        }

        public static void reset() {
            synchronized (WXPayClient.class) {
                paid = false;
                lastPrepayId = null;
            }
        }
    }
}
