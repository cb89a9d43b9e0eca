// Stand-in for the OneStore purchase screen (the store app can't run here).
package com.onestore.extern.iap;

import android.app.Activity;
import android.os.Bundle;

/**
 * It answers at once, RESULT_OK with the extras "responseCode" and, when paid, "purchaseData"
 * (JSON with purchaseId and developerPayload = the order the app passed). A test builds it from
 * the intent the app started and hands its result back to the starting activity.
 */
public class InAppPurchaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, InAppPurchaseService.answer(getIntent()));
        finish();
    }
}
