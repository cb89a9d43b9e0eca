/*
 * Runs the MyCard, EB and EC web purchases end to end against a local EglsServer that each test
 * starts and stops. A purchase call makes the game open EglsPurchaseActivity, and browserOf waits
 * for that screen to hand off to EglsBrowserAcitivity. Marking the order paid with payWebOrder
 * before the page runs decides whether its callback reports success. If it is left unmarked, the
 * callback reports failure. runPage then plays the page's script by hand, and the test waits for
 * the game event that follows. The EC back-key test instead confirms leaving the page and expects
 * a cancel while the order stays UNPAID.
 */
package com.norlavex.platform.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.norlavex.platform.TestPlatform;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.server.EglsServer;
import com.norlavex.support.activities.EglsBrowserAcitivity;
import com.pelsaro.game.MyEGLS;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** MyCard, EC and EB pay on the server's web page, which the SDK's browser loads. */
@RunWith(RobolectricTestRunner.class)
public class WebPurchaseTest {

    @Before
    public void startServer() throws Exception {
        EglsServer.start(TestPlatform.PORT);
    }

    @After
    public void stopServer() {
        // The platform's loaders are awaited before the server stops, so each test's server is
        // stopped only after that wait, and the next test starts a new one on the same port.
        TestPlatform.awaitLoaders();
        EglsServer.stop();
    }

    @Test
    public void myCardWebPurchasePaidOrLeftUnpaid() throws Exception {
        AppActivity game = PayTesting.signedInGame();

        MyEGLS.applePurchase("gem_100", "100 Gems", "150", "cp-1", "MyCard");
        EglsBrowserAcitivity browser = browserOf(TestPlatform.next(game, EglsPurchaseActivity.class));
        // The server marks the order paid before the page is read, so the page it serves for this
        // order carries a successful callback.
        assertTrue(EglsServer.payWebOrder(EglsServer.lastOrderId()));
        runPage(browser);
        TestPlatform.waitForEvent("EVT_PAYMENT_SUCCESS");
        assertTrue(browser.isFinishing());

        MyEGLS.applePurchase("gem_100", "100 Gems", "150", "cp-2", "MyCard");
        browser = browserOf(TestPlatform.next(game, EglsPurchaseActivity.class));
        // No payWebOrder this time, so the order is still unpaid when the page runs; the game gets
        // a failure and the server keeps the order as UNPAID.
        runPage(browser);
        TestPlatform.waitForEvent("EVT_PAYMENT_FAILURE");
        assertEquals("UNPAID", EglsServer.orderState(EglsServer.lastOrderId()));
        assertTrue(browser.isFinishing());
    }

    @Test
    public void ebWebPurchasePaidOrLeftUnpaid() throws Exception {
        AppActivity game = PayTesting.signedInGame();

        // EB goes through the same applePurchase call as MyCard, with TYPE_FLAG_EB as the pay type
        // string.
        MyEGLS.applePurchase("gem_100", "100 Gems", "150", "cp-1", "TYPE_FLAG_EB");
        EglsBrowserAcitivity browser = browserOf(TestPlatform.next(game, EglsPurchaseActivity.class));
        EglsServer.payWebOrder(EglsServer.lastOrderId());
        runPage(browser);
        TestPlatform.waitForEvent("EVT_PAYMENT_SUCCESS");

        MyEGLS.applePurchase("gem_100", "100 Gems", "150", "cp-2", "TYPE_FLAG_EB");
        browser = browserOf(TestPlatform.next(game, EglsPurchaseActivity.class));
        runPage(browser);
        TestPlatform.waitForEvent("EVT_PAYMENT_FAILURE");
        assertEquals("UNPAID", EglsServer.orderState(EglsServer.lastOrderId()));
    }

    @Test
    public void ecWebPurchasePaid() throws Exception {
        AppActivity game = PayTesting.signedInGame();

        // EC is started through EglsPlatform's own purchase call rather than MyEGLS.
        EglsPlatform.Payment.eglsPurchase(game, "gem_100", "100 Gems", "150", "cp-1", 2);
        EglsBrowserAcitivity browser = browserOf(TestPlatform.next(game, EglsPurchaseActivity.class));
        EglsServer.payWebOrder(EglsServer.lastOrderId());
        runPage(browser);
        TestPlatform.waitForEvent("EVT_PAYMENT_SUCCESS");
        // Exactly one payment event, a success, must reach the game for the paid order.
        assertEquals(Arrays.asList("EVT_PAYMENT_SUCCESS"), PayTesting.payments());
    }

    @Test
    public void leavingTheEcPageIsACancel() {
        AppActivity game = PayTesting.signedInGame();

        EglsPlatform.Payment.eglsPurchase(game, "gem_100", "100 Gems", "150", "cp-1", 2);
        EglsBrowserAcitivity browser = browserOf(TestPlatform.next(game, EglsPurchaseActivity.class));
        // The back key does not leave at once: no payment event has been sent yet, and a dialog
        // asks first.
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(PayTesting.payments().isEmpty());
        // button1 is the dialog's positive button; confirming it ends the purchase as a cancel and
        // closes the browser.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();

        TestPlatform.waitForEvent("EVT_PAYMENT_CANCELLED");
        assertTrue(browser.isFinishing());
        assertEquals("UNPAID", EglsServer.orderState(EglsServer.lastOrderId()));
    }

    /** The browser the purchase screen opens once the server has made the order. */
    private static EglsBrowserAcitivity browserOf(final Activity screen) {
        TestPlatform.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only peeks, so the started intent is still there to be taken once the wait ends.
                return shadowOf(screen).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(EglsBrowserAcitivity.class.getName(), intent.getComponent().getClassName());
        // The purchase screen finishes itself once it has opened the browser.
        assertTrue(screen.isFinishing());
        // The browser is built from the very intent the purchase screen sent, so it gets that
        // screen's extras, such as the page URL.
        return Robolectric.buildActivity(EglsBrowserAcitivity.class, intent).setup().get();
    }

    /**
     * What the page does in a browser that runs its script: it hands the browser's callback object
     * the JSON the server wrote into the page it serves for the URL the browser loaded.
     */
    private static void runPage(EglsBrowserAcitivity browser) throws IOException {
        WebView view = browser.findViewById(com.norlavex.support.R.id.wv_browser);
        // The WebView here loads nothing, so the page is fetched from the local server at the URL
        // it was last told to load.
        String page = read(new URL(shadowOf(view).getLastLoadedUrl()));
        // Captures the single-quoted argument of the page's onCallback call, stopping at the first
        // closing quote, so the JSON must hold no single quote.
        Matcher call = Pattern.compile("window\\.EglsBrowserCallback\\.onCallback\\('([^']*)'\\)").matcher(page);
        // Passing the page as the message prints it when the call is not found.
        assertTrue(page, call.find());
        ((EglsBrowserAcitivity) shadowOf(view).getJavascriptInterface("EglsBrowserCallback")).onCallback(call.group(1));
    }

    /**
     * Bytes are collected in 4096-byte chunks and decoded as UTF-8 only at the end, so a
     * multi-byte character split across two chunks still decodes correctly.
     */
    private static String read(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) != -1; ) {
                out.write(chunk, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
