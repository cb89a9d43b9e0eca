/*
 * Drives the non-store pay services through EglsPurchaseActivity. Each purchase is started through
 * MyEGLS.applePurchase, Settings.eglsPayChannel decides which service the screen offers, and each
 * service's Testing hooks decide whether it pays. Results are compared as the ordered list from
 * PayTesting.payments(), so payThroughEachService keeps a fixed service order and waitForPayments
 * expects the count to grow by one per purchase. Besides paid and unpaid runs, the tests check
 * that each service receives the order id the server made, that card pay rejects missing fields
 * before any order exists, and that a paid answer for a different payment counts as a failure.
 */
package com.norlavex.platform.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.adyen.checkout.AdyenCheckout;
import com.adyen.checkout.CheckoutActivity;
import com.alipay.sdk.app.PayTask;
import com.norlavex.platform.R;
import com.norlavex.platform.TestPlatform;
import com.norlavex.server.EglsServer;
import com.norlavex.support.base.Settings;
import com.pelsaro.game.MyEGLS;
import com.tencent.mm.opensdk.modelpay.WXPayClient;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import tw.com.gash.pay.GashPayActivity;
import tw.com.mycard.pay.MyCardPayActivity;

/**
 * The pay services behind the purchase screen: Alipay and WeChat Pay (buttons of pay channel 1),
 * MyCard (3), Gash (5) and Adyen (99), each with the order the server made; and channel 1's card pay.
 */
@RunWith(RobolectricTestRunner.class)
public class PayServicesTest {

    @Before
    public void startServer() throws Exception {
        EglsServer.start(TestPlatform.PORT);
    }

    @After
    public void reset() {
        // Every service's hooks are reset so a setPaid from one test does not carry into the next.
        TestPlatform.awaitLoaders();
        PayTask.Testing.reset();
        WXPayClient.Testing.reset();
        MyCardPayActivity.Testing.reset();
        GashPayActivity.Testing.reset();
        AdyenCheckout.Testing.reset();
        EglsServer.stop();
    }

    @Test
    public void eachServicePaysTheServersOrder() {
        AppActivity game = PayTesting.signedInGame();
        // Every service is set to pay; any service left out would end its purchase unpaid.
        PayTask.Testing.setPaid(true);
        WXPayClient.Testing.setPaid(true);
        MyCardPayActivity.Testing.setPaid(true);
        GashPayActivity.Testing.setPaid(true);
        AdyenCheckout.Testing.setPaid(true);

        payThroughEachService(game);

        assertEquals(Collections.nCopies(5, "EVT_PAYMENT_SUCCESS"), PayTesting.payments());
    }

    @Test
    public void eachServiceLeftUnpaid() {
        // No setPaid calls, so each service ends its purchase unpaid.
        payThroughEachService(PayTesting.signedInGame());

        // Alipay, MyCard and Gash report an unpaid end as a failure; WeChat Pay and Adyen as a cancel
        assertEquals(Arrays.asList("EVT_PAYMENT_FAILURE", "EVT_PAYMENT_CANCELLED", "EVT_PAYMENT_FAILURE",
                "EVT_PAYMENT_FAILURE", "EVT_PAYMENT_CANCELLED"), PayTesting.payments());
    }

    @Test
    public void cardPayWithoutNumberOrPasswordShowsTheScreensMessage() {
        AppActivity game = PayTesting.signedInGame();
        // Channel 1's purchase screen holds the carrier card page.
        Settings.eglsPayChannel = 1;

        EglsPurchaseActivity screen = cardPage(game);
        // Submitting with both fields empty gives the first message.
        screen.findViewById(R.id.btn_pay_submit).performClick();
        assertEquals(game.getString(R.string.egls_agp_sys_tip_46), ShadowToast.getTextOfLatestToast());

        // A fresh screen with only the number filled gives the second message, and neither attempt
        // leads the server to make an order.
        screen = cardPage(game);
        ((EditText) screen.findViewById(R.id.et_pay_number)).setText("1234567890");
        screen.findViewById(R.id.btn_pay_submit).performClick();
        assertEquals(game.getString(R.string.egls_agp_sys_tip_47), ShadowToast.getTextOfLatestToast());
        assertEquals(null, EglsServer.lastOrderId());
    }

    @Test
    public void paidAnswerOfAnotherPaymentIsNoPayment() {
        AppActivity game = PayTesting.signedInGame();
        MyCardPayActivity.Testing.setPaid(true);
        GashPayActivity.Testing.setPaid(true);

        // MyCard's answer gets a changed authCode and Gash's a changed orderId; both are reported
        // as failures though each service said paid.
        Settings.eglsPayChannel = 3;
        EglsPurchaseActivity screen = purchase(game);
        answerOfAnotherPayment(screen, MyCardPayActivity.class, "authCode");
        waitForPayments(1, screen);

        Settings.eglsPayChannel = 5;
        screen = purchase(game);
        answerOfAnotherPayment(screen, GashPayActivity.class, "orderId");
        waitForPayments(2, screen);

        assertEquals(Arrays.asList("EVT_PAYMENT_FAILURE", "EVT_PAYMENT_FAILURE"), PayTesting.payments());
    }

    /** One purchase through each service, in the order Alipay, WeChat Pay, MyCard, Gash, Adyen. */
    private static void payThroughEachService(AppActivity game) {
        // A new purchase is made for each service so each one gets its own order, which
        // lastOrderId then names.
        Settings.eglsPayChannel = 1;
        EglsPurchaseActivity screen = purchase(game);
        screen.findViewById(R.id.ib_pay_alipay).performClick();
        waitForPayments(1, screen);
        // Alipay's order info starts with out_trade_no= followed by the order id and an ampersand.
        assertTrue(PayTask.Testing.lastOrderInfo().startsWith("out_trade_no=" + EglsServer.lastOrderId() + "&"));

        screen = purchase(game);
        screen.findViewById(R.id.ib_pay_wechat).performClick();
        waitForPayments(2, screen);
        // WeChat Pay's prepay id is wx followed by the order id.
        assertEquals("wx" + EglsServer.lastOrderId(), WXPayClient.Testing.lastPrepayId());

        Settings.eglsPayChannel = 3;
        screen = purchase(game);
        PayTesting.answerFromService(screen, MyCardPayActivity.class);
        waitForPayments(3, screen);
        // MyCard's auth code is MC followed by the order id.
        assertEquals("MC" + EglsServer.lastOrderId(), MyCardPayActivity.Testing.lastAuthCode());

        Settings.eglsPayChannel = 5;
        screen = purchase(game);
        Intent gash = PayTesting.answerFromService(screen, GashPayActivity.class);
        waitForPayments(4, screen);
        // Gash gets the order id both as an intent extra and at the head of its request message.
        assertEquals(EglsServer.lastOrderId(), gash.getStringExtra("orderId"));
        assertTrue(GashPayActivity.Testing.lastRequestMessage().startsWith("order=" + EglsServer.lastOrderId() + "&"));

        Settings.eglsPayChannel = 99;
        screen = purchase(game);
        PayTesting.answerFromService(screen, CheckoutActivity.class);
        waitForPayments(5, screen);
        // Adyen's payment session is JSON whose first field, id, is the order id.
        assertTrue(AdyenCheckout.Testing.lastPaymentSession().startsWith("{\"id\":\"" + EglsServer.lastOrderId() + "\""));
    }

    private static EglsPurchaseActivity purchase(AppActivity game) {
        MyEGLS.applePurchase("gem_100", "100 Gems", "30", "cp-1", "GooglePlay");
        return TestPlatform.next(game, EglsPurchaseActivity.class);
    }

    /**
     * Channel 1's card page of China Mobile. The purchase screen hides the carrier buttons on its
     * base page, so the test clicks the hidden one.
     */
    private static EglsPurchaseActivity cardPage(AppActivity game) {
        EglsPurchaseActivity screen = purchase(game);
        screen.findViewById(R.id.ib_pay_mobile).performClick();
        // The title shows that the carrier click replaced the base page with the card page.
        assertEquals(game.getString(R.string.egls_agp_text_chinamobile),
                ((android.widget.TextView) screen.findViewById(R.id.tv_pay_title)).getText().toString());
        return screen;
    }

    /** The service's screen answers paid, but for another payment than the one the app asked for. */
    private static void answerOfAnotherPayment(Activity screen, Class<? extends Activity> service, String paymentKey) {
        // The service's screen is built from the purchase screen's own request and sets its paid
        // result.
        Intent request = PayTesting.serviceRequest(screen, service);
        Activity answered = Robolectric.buildActivity(service, request).setup().get();
        Intent result = shadowOf(answered).getResultIntent();
        // Appending 0 makes the answer name another payment; for example, an authCode of MC123
        // becomes MC1230.
        result.putExtra(paymentKey, result.getStringExtra(paymentKey) + "0");
        // The altered result is delivered to the purchase screen as the answer to its own request.
        shadowOf(screen).receiveResult(request, shadowOf(answered).getResultCode(), result);
    }

    /**
     * Waits until exactly count payments are recorded, then checks the purchase screen has closed;
     * a count the list skips past never matches.
     */
    private static void waitForPayments(final int count, Activity screen) {
        TestPlatform.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PayTesting.payments().size() == count;
            }
        });
        assertTrue(screen.isFinishing());
    }
}
