package com.norlavex.payment.gash;

import android.app.Activity;
import android.content.Intent;

import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.utils.LogUtil;

import tw.com.gash.pay.GashPayActivity;

/**
 * Pays an EGLS order with Gash: the request message comes from the EGLS server, Gash's screen takes
 * the payment, and its answer (result code 1 when its flow ended) reaches the purchase screen's
 * onActivityResult (request code 1).
 */
public class GashHelper {
    public static final int REQUEST_CODE = 1;
    private static final String STATUS_PAID = "S";

    private static GashHelper instance;

    private GashHelper() {
    }

    public static synchronized GashHelper getInstance() {
        if (instance == null) {
            instance = new GashHelper();
        }
        return instance;
    }

    public void requestPurchase(Activity activity, TradeInfo tradeInfo, String requestMessage) {
        LogUtil.debug("GashHelper -> requestPurchase(" + tradeInfo.getEglsOrderInfo() + ")");
        Intent intent = new Intent(activity, GashPayActivity.class);
        intent.putExtra("orderId", tradeInfo.getEglsOrderInfo());
        intent.putExtra("requestMessage", requestMessage);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Paid only when Gash reports the payment done for this trade's order.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, TradeInfo tradeInfo) {
        String status = data == null ? null : data.getStringExtra("status");
        String orderId = data == null ? null : data.getStringExtra("orderId");
        LogUtil.debug("GashHelper -> onActivityResult():status = " + status + ", orderId = " + orderId);
        if (!EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
            return;
        }
        if (STATUS_PAID.equals(status) && tradeInfo != null && orderId != null
                && orderId.equals(tradeInfo.getEglsOrderInfo())) {
            EglsSupport.getInstance().getSDKPurchaseHandler().onFinish(activity, true);
        } else {
            EglsSupport.getInstance().getSDKPurchaseHandler().onError(activity, true,
                    "Gash Pay Result Error(" + status + ")", true);
        }
    }
}
