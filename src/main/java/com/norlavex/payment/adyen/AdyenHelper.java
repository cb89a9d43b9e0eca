package com.norlavex.payment.adyen;

import android.app.Activity;
import android.content.Intent;

import com.adyen.checkout.AdyenCheckout;
import com.adyen.checkout.CheckoutActivity;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;

/**
 * Pays an EGLS order with Adyen: the device's setup token goes to the EGLS server, which opens the
 * payment session with Adyen; the session's checkout screen takes the payment, and its answer
 * reaches the purchase screen's onActivityResult (REQUEST_CODE_CHECKOUT).
 */
public class AdyenHelper {
    /** Clear of the purchase screen's other request codes: 1, 9999 and 101 to 999. */
    public static final int REQUEST_CODE_CHECKOUT = 1000;

    public static final int SESSION_OK = 0;
    public static final int SESSION_NO_TOKEN = 1;

    private static AdyenHelper instance;

    private AdyenHelper() {
    }

    public static synchronized AdyenHelper getInstance() {
        if (instance == null) {
            instance = new AdyenHelper();
        }
        return instance;
    }

    /**
     * Hands the handler the setup token (session) and the return URL (sessionExtra) that the EGLS
     * server needs to open a payment session; code 0 means both are there.
     */
    public void requestPurchase(Activity activity, OnRequestPaymentSessionHandler handler) {
        String token = AdyenCheckout.createSetupToken(activity);
        String returnUrl = "adyencheckout://" + activity.getPackageName();
        LogUtil.debug("AdyenHelper -> requestPurchase():token = " + token);
        if (FormatUtil.isEmpty(token)) {
            handler.onRequestPaymentSession(SESSION_NO_TOKEN, "", "");
        } else {
            handler.onRequestPaymentSession(SESSION_OK, token, returnUrl);
        }
    }

    /**
     * Opens the checkout screen for the payment session the EGLS server got from Adyen.
     */
    public void handlePaymentSessionResponse(Activity activity, String paymentSession) {
        LogUtil.debug("AdyenHelper -> handlePaymentSessionResponse()");
        if (FormatUtil.isEmpty(paymentSession)) {
            if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                EglsSupport.getInstance().getSDKPurchaseHandler().onError(activity, true, "Adyen Pay Session Error", true);
            }
            return;
        }
        Intent intent = new Intent(activity, CheckoutActivity.class);
        intent.putExtra("paymentSession", paymentSession);
        activity.startActivityForResult(intent, REQUEST_CODE_CHECKOUT);
    }

    /**
     * "Authorised" is paid; "Cancelled", or leaving the screen, is a cancel; anything else an error.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        String result = (resultCode == Activity.RESULT_OK && data != null) ? data.getStringExtra("resultCode") : "Cancelled";
        LogUtil.debug("AdyenHelper -> onActivityResult():resultCode = " + result);
        if (!EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
            return;
        }
        if ("Authorised".equals(result)) {
            EglsSupport.getInstance().getSDKPurchaseHandler().onFinish(activity, true);
        } else if ("Cancelled".equals(result)) {
            EglsSupport.getInstance().getSDKPurchaseHandler().onCancel(activity, true);
        } else {
            EglsSupport.getInstance().getSDKPurchaseHandler().onError(activity, true,
                    "Adyen Pay Result Error(" + result + ")", true);
        }
    }

    public interface OnRequestPaymentSessionHandler {
        void onRequestPaymentSession(int code, String session, String sessionExtra);
    }
}
