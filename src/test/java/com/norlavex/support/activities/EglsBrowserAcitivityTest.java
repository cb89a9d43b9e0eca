/*
 * Drives EglsBrowserAcitivity on its own, with no server or game. The activity is opened with a
 * url extra and a clientAction extra. A recording SDKPurchaseHandler turns each purchase outcome
 * into one string in results, and the tests compare that list. The page's result comes as JSON
 * with an action and a code, handed straight to onCallback. Leaving the page is guarded by a
 * dialog whose negative button keeps the browser open and whose positive button cancels the
 * payment.
 */
package com.norlavex.support.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.norlavex.support.R;
import com.norlavex.support.base.Action;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.interfaces.SDKPurchaseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EglsBrowserAcitivityTest {

    /**
     * Only recorded as the loaded URL; nothing is fetched from it.
     */
    private static final String PAGE = "http://localhost:18960/pay/ec?order=EG1";

    /**
     * Each handler call appends one entry; finish and cancel entries include the closeActivity
     * flag.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setPurchaseHandler() {
        EglsSupport.getInstance().setSDKPurchaseHandler(new SDKPurchaseHandler() {
            @Override
            public void onStart() {
                results.add("start");
            }

            @Override
            public void onTry() {
                results.add("try");
            }

            @Override
            public void onFinish(Activity activity, boolean closeActivity) {
                results.add("finish " + closeActivity);
            }

            @Override
            public void onCancel(Activity activity, boolean closeActivity) {
                results.add("cancel " + closeActivity);
            }

            @Override
            public void onError(Activity activity, boolean closeActivity, String errorMsg, boolean notifyGame) {
                results.add("error " + errorMsg);
            }
        });
    }

    private EglsBrowserAcitivity open(Action.Step step) {
        // The step goes into the intent as its ordinal int, not as the enum itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EglsBrowserAcitivity.class)
                .putExtra("url", PAGE).putExtra("clientAction", step.ordinal());
        return Robolectric.buildActivity(EglsBrowserAcitivity.class, intent).setup().get();
    }

    @Test
    public void loadsThePageWhoseCallbackReportsThePayment() {
        EglsBrowserAcitivity browser = open(Action.Step.EC_WEB_PAY);
        WebView page = browser.findViewById(R.id.wv_browser);
        assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());
        // The object registered under EglsBrowserCallback is the activity itself, hence the cast.
        EglsBrowserAcitivity callback = (EglsBrowserAcitivity) shadowOf(page).getJavascriptInterface("EglsBrowserCallback");

        // A code of 200 ends the purchase as finished, with the activity closed.
        callback.onCallback("{\"action\":3,\"code\":200}");

        assertEquals(Arrays.asList("finish true"), results);
        assertTrue(browser.isFinishing());
    }

    @Test
    public void failedPaymentOfThePageIsAnError() {
        EglsBrowserAcitivity browser = open(Action.Step.EB_WEB_PAY);
        // A code of 202 becomes an error whose message carries the code.
        browser.onCallback("{\"action\":4,\"code\":202}");
        assertEquals(Arrays.asList("error Web Pay Code Error(202)"), results);
        assertTrue(browser.isFinishing());
    }

    @Test
    public void leavingThePageAsksAndCancelsThePayment() {
        EglsBrowserAcitivity browser = open(Action.Step.EC_WEB_PAY);

        browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog ask = ShadowDialog.getLatestDialog();
        // button2 is the negative button: declining keeps the browser open and records nothing.
        ask.findViewById(android.R.id.button2).performClick();
        assertFalse(browser.isFinishing());

        browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A second back press asks again, and the positive button cancels with the activity
        // closed.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertEquals(Arrays.asList("cancel true"), results);
        assertTrue(browser.isFinishing());
    }
}
