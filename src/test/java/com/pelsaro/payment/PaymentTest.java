/*
 * Checks Payment's channel picker and its rule of one purchase at a time, with an AppActivity set
 * up before each test. selectPay returns 1 for a channel list it can show and 0 otherwise, as the
 * two picker tests check. The tests idle the main looper before looking for the dialog. Events
 * sent to the game are read back through GameEvents.sent.
 */
package com.pelsaro.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.pelsaro.game.GameEvents;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Before
    public void start() {
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    @Test
    public void choiceFromTheListIsSentToTheGame() {
        assertEquals(1, Payment.selectPay("[{\"display\":\"Card\",\"name\":\"card\"},{\"display\":\"Wallet\",\"name\":\"wallet\"}]", "Pay with"));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // List items show each channel's display text. Choosing one sends the selection event and
        // keeps that channel's name.
        assertEquals("Wallet", dialog.getListView().getAdapter().getItem(1));

        shadowOf(dialog).clickOnItem(1);
        assertEquals(Arrays.asList("EVT_PAYMENT_SELECTED"), GameEvents.sent());
        assertEquals("wallet", Payment.getLastSelectPay());
    }

    @Test
    public void badChannelListShowsNothing() {
        assertEquals(0, Payment.selectPay("not json", "Pay with"));
        // A channel without display text is rejected just like text that is not JSON, and neither
        // shows a dialog.
        assertEquals(0, Payment.selectPay("[{\"name\":\"card\"}]", "Pay with"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void onePurchaseAtATime() {
        Payment payment = new Payment();
        // While gem_1 is in progress, a second doPay is refused with the processing error and the
        // current product stays gem_1. The refusal also sends a failure event, the first one in
        // the list checked below.
        assertTrue(payment.doPay("gem_1"));
        assertFalse(payment.doPay("gem_2"));
        assertEquals(Payment.PAYMENT_ERROR_PROCESSING, payment.lastError.intValue());
        assertEquals("gem_1", payment.curProductInfo);

        // Success, cancel and failure each end the purchase, so the next doPay is accepted.
        payment.sendEventSuccess("receipt");
        assertEquals("receipt", payment.lastReceipt);
        assertTrue(payment.doPay("gem_2"));
        payment.sendEventCancel();
        assertTrue(payment.doPay("gem_3"));
        payment.sendEventFailure();
        // An empty product id is refused with the invalid-product error and sends one more failure
        // event.
        assertFalse(payment.doPay(""));
        assertEquals(Payment.PAYMENT_ERROR_INVALID_PRODUCT, payment.lastError.intValue());
        assertEquals(Arrays.asList("EVT_PAYMENT_FAILURE", "EVT_PAYMENT_SUCCESS", "EVT_PAYMENT_CANCELLED",
                "EVT_PAYMENT_FAILURE", "EVT_PAYMENT_FAILURE"), GameEvents.sent());
    }
}
