package com.norlavex.payment.mycard;

import android.app.Activity;
import android.content.Intent;

import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.utils.LogUtil;

import tw.com.mycard.pay.MyCardPayActivity;

/**
 * Pays an EGLS order with MyCard: the auth code comes from the EGLS server, MyCard's screen takes
 * the payment, and its answer reaches the purchase screen's onActivityResult (request code 9999).
 */
public class MyCardHelper {
    public static final int REQUEST_CODE = 9999;
    private static final String PAY_RESULT_PAID = "3";

    private static MyCardHelper instance;

    private String authCode;

    private MyCardHelper() {
    }

    public static synchronized MyCardHelper getInstance() {
        if (instance == null) {
            instance = new MyCardHelper();
        }
        return instance;
    }

    public void requestPurchase(Activity activity, String authCode, String amount, String productId, boolean sandbox) {
        LogUtil.debug("MyCardHelper -> requestPurchase(" + productId + "," + amount + "," + sandbox + ")");
        this.authCode = authCode;
        Intent intent = new Intent(activity, MyCardPayActivity.class);
        intent.putExtra("authCode", authCode);
        intent.putExtra("sandbox", sandbox);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Paid only when MyCard reports the payment done for the auth code this helper sent.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        String payResult = data == null ? null : data.getStringExtra("payResult");
        String returnedAuthCode = data == null ? null : data.getStringExtra("authCode");
        LogUtil.debug("MyCardHelper -> onActivityResult():payResult = " + payResult);
        if (!EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
            return;
        }
        if (PAY_RESULT_PAID.equals(payResult) && authCode != null && authCode.equals(returnedAuthCode)) {
            EglsSupport.getInstance().getSDKPurchaseHandler().onFinish(activity, true);
        } else {
            EglsSupport.getInstance().getSDKPurchaseHandler().onError(activity, true,
                    "MyCard Pay Result Error(" + payResult + ")", true);
        }
    }
}
