// Stand-in for Adyen Checkout (a pay service that can't run here).
package com.adyen.checkout;

import android.content.Context;

import java.util.UUID;

/**
 * It gives a setup token for the server's payment session, and its screen (CheckoutActivity)
 * answers "Cancelled" unless a test's own call Testing.setPaid(true) sets it paid ("Authorised").
 * It keeps the session it was given.
 */
public class AdyenCheckout {
    static boolean paid;
    static String lastPaymentSession;

    /** A token that the server sends to Adyen to open a payment session for this device. */
    public static String createSetupToken(Context context) {
        return "setup-" + UUID.randomUUID();
    }

    /** Hooks for tests: the service answers unpaid until a test sets it paid. */
    public static class Testing {
        public static void setPaid(boolean value) {
            synchronized (AdyenCheckout.class) {
                paid = value;
            }
        }

        /** The payment session of the last checkout screen, or null. */
        public static String lastPaymentSession() {
            synchronized (AdyenCheckout.class) {
                return lastPaymentSession;
            }
        }

        public static void reset() {
            synchronized (AdyenCheckout.class) {
                paid = false;
                lastPaymentSession = null;
            }
        }
    }
}
