package com.norlavex.payment.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.norlavex.support.utils.LogUtil;

import java.util.Map;

/**
 * Pays an EGLS order with Alipay: the order string comes signed from the EGLS server.
 */
public class AliPayHelper {
    private static AliPayHelper instance;

    private AliPayHelper() {
    }

    public static synchronized AliPayHelper getInstance() {
        if (instance == null) {
            instance = new AliPayHelper();
        }
        return instance;
    }

    /**
     * Alipay blocks until the user leaves its page, so it runs on a worker thread; the result
     * status ("9000" paid) comes back on the main thread.
     */
    public void requestPurchase(final Activity activity, final String orderInfo, final OnAliPayResultCallback callback) {
        LogUtil.debug("AliPayHelper -> requestPurchase()");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                final String resultStatus = result.get("resultStatus");
                LogUtil.debug("AliPayHelper -> requestPurchase():resultStatus = " + resultStatus);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPayResult(resultStatus);
                    }
                });
            }
        }).start();
    }

    public interface OnAliPayResultCallback {
        void onPayResult(String resultStatus);
    }
}
