// Stand-in for the Adyen checkout screen (a pay service that can't run here).
package com.adyen.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started with the extra "paymentSession", it answers at once RESULT_OK with the extra
 * "resultCode" ("Cancelled" unless a test's own call AdyenCheckout.Testing.setPaid(true) sets it
 * paid: "Authorised"). A test builds it from the intent the app started and hands its result back
 * to the starting activity.
 */
public class CheckoutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        synchronized (AdyenCheckout.class) {
            AdyenCheckout.lastPaymentSession = getIntent().getStringExtra("paymentSession");
            data.putExtra("resultCode", AdyenCheckout.paid ? "Authorised" : "Cancelled");
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
