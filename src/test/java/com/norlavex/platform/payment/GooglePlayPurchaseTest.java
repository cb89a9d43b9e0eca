/*
 * Exercises Google Play purchases end to end: MyEGLS.applePurchase opens EglsPurchaseActivity,
 * BillingClient.Testing decides whether the store pays, and the local EglsServer records each
 * order as PAID or UNPAID. Beyond the plain paid, cancelled and refused cases, the tests cover
 * recovery: a purchase paid while the server is unreachable stays owned, and a later connection
 * through connectPlay sends it again and consumes it only if the server accepts. State is shared
 * through static Settings, BillingClient.Testing and EglsServer, so each test starts the server in
 * startServer, and reset waits for loaders, ends notify retries, resets billing and stops the
 * server, in that order.
 */
package com.norlavex.platform.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.norlavex.payment.components.EglsPayment;
import com.norlavex.platform.R;
import com.norlavex.platform.TestPlatform;
import com.norlavex.server.EglsServer;
import com.norlavex.support.base.Settings;
import com.pelsaro.game.GameEvent;
import com.pelsaro.game.GameEvents;
import com.pelsaro.game.MyEGLS;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayPurchaseTest {

    @Before
    public void startServer() throws Exception {
        EglsServer.start(TestPlatform.PORT);
    }

    @After
    public void reset() throws Exception {
        // Retry threads are ended before billing is reset and the server stops, so none is left to
        // act on the next test's state.
        TestPlatform.awaitLoaders();
        endNotifyRetries();
        BillingClient.Testing.reset();
        EglsServer.stop();
    }

    @Test
    public void paidPurchaseReachesTheGameAndIsConsumed() {
        AppActivity game = signedInGame();
        // Without setPaid(true) the billing flow ends unpaid, which the cancelled test below
        // relies on.
        BillingClient.Testing.setPaid(true);

        MyEGLS.applePurchase("gem_100", "100 Gems", "0.99", "cp-1", "GooglePlay");
        EglsPurchaseActivity screen = TestPlatform.next(game, EglsPurchaseActivity.class);
        TestPlatform.waitForEvent("EVT_PAYMENT_SUCCESS");

        // A paid purchase is both marked PAID and consumed, so nothing stays owned for a later
        // resend.
        assertEquals("PAID", EglsServer.orderState(EglsServer.lastOrderId()));
        assertEquals(1, BillingClient.Testing.consumed().size());
        assertTrue(BillingClient.Testing.owned().isEmpty());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cancelledOrUnpaidPurchaseLeavesTheOrderUnpaid() {
        AppActivity game = signedInGame();

        // No setPaid call here, so the default billing answer ends as a cancel rather than a
        // failure.
        MyEGLS.applePurchase("gem_100", "100 Gems", "0.99", "cp-1", "GooglePlay");
        EglsPurchaseActivity screen = TestPlatform.next(game, EglsPurchaseActivity.class);
        TestPlatform.waitForEvent("EVT_PAYMENT_CANCELLED");
        assertEquals("UNPAID", EglsServer.orderState(EglsServer.lastOrderId()));
        assertTrue(screen.isFinishing());

        // An ERROR response code is reported as a failure instead, and the second order also stays
        // UNPAID.
        BillingClient.Testing.setResponseCode(BillingClient.BillingResponseCode.ERROR);
        MyEGLS.applePurchase("gem_100", "100 Gems", "0.99", "cp-2", "GooglePlay");
        TestPlatform.next(game, EglsPurchaseActivity.class);
        TestPlatform.waitForEvent("EVT_PAYMENT_FAILURE");
        assertEquals("UNPAID", EglsServer.orderState(EglsServer.lastOrderId()));
        assertTrue(BillingClient.Testing.owned().isEmpty());
    }

    @Test
    public void purchaseIsRefusedBeforeItStarts() {
        // The game is started but not signed in, so the purchase is refused with a toast before
        // any screen opens.
        AppActivity game = TestPlatform.start();
        MyEGLS.applePurchase("gem_100", "100 Gems", "0.99", "cp-1", "GooglePlay");
        assertEquals(game.getString(R.string.egls_agp_sys_tip_78), ShadowToast.getTextOfLatestToast());

        TestPlatform.openSignIn(game).findViewById(R.id.iv_signin_confirm).performClick();
        TestPlatform.waitForEvent(GameEvent.SNS_LOGIN_OK);
        // The toast is reset before each check so a message from an earlier step cannot satisfy
        // the next assertion.
        ShadowToast.reset();
        // An empty product id and, next, an empty price are both refused with the same message.
        MyEGLS.applePurchase("", "100 Gems", "0.99", "cp-1", "GooglePlay");
        assertEquals(game.getString(R.string.egls_agp_sys_tip_45), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        MyEGLS.applePurchase("gem_100", "100 Gems", "", "cp-1", "GooglePlay");
        assertEquals(game.getString(R.string.egls_agp_sys_tip_45), ShadowToast.getTextOfLatestToast());

        // Drains every activity the game started; none may be the purchase screen, and the server
        // must hold no order.
        for (Intent started; (started = shadowOf(game).getNextStartedActivity()) != null; ) {
            assertNotEquals(new ComponentName(game, EglsPurchaseActivity.class), started.getComponent());
        }
        assertNull(EglsServer.lastOrderId());
    }

    @Test
    public void unconsumedPurchaseIsSentAgainOnTheNextConnection() throws Exception {
        AppActivity game = signedInGame();
        BillingClient.Testing.setPaid(true);
        // the server can't be reached when the purchase is told to it
        Settings.passportUrl = "localhost:" + closedPort();

        MyEGLS.applePurchase("gem_100", "100 Gems", "0.99", "cp-1", "GooglePlay");
        TestPlatform.next(game, EglsPurchaseActivity.class);
        // The game sees a failure and the order stays UNPAID, yet billing still holds the item as
        // owned.
        TestPlatform.waitForEvent("EVT_PAYMENT_FAILURE");
        String order = EglsServer.lastOrderId();
        assertEquals("UNPAID", EglsServer.orderState(order));
        assertEquals(1, BillingClient.Testing.owned().size());
        // Retries are ended here so that any resend below comes only from the new connection.
        endNotifyRetries();

        // A fresh start followed by connectPlay is the next connection that finds the owned
        // purchase.
        connectPlay(TestPlatform.start());
        TestPlatform.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return BillingClient.Testing.owned().isEmpty();
            }
        });
        assertEquals("PAID", EglsServer.orderState(order));
        assertEquals(1, BillingClient.Testing.consumed().size());
        // The resend marks the order PAID and consumes it without sending the game a success
        // event.
        assertFalse(GameEvents.sent().contains("EVT_PAYMENT_SUCCESS"));
    }

    @Test
    public void notifyTheServerRefusesLeavesThePurchaseUnconsumed() throws Exception {
        AppActivity game = signedInGame();
        BillingClient.Testing.setPaid(true);
        Settings.passportUrl = "localhost:" + closedPort();
        MyEGLS.applePurchase("gem_100", "100 Gems", "0.99", "cp-1", "GooglePlay");
        TestPlatform.next(game, EglsPurchaseActivity.class);
        TestPlatform.waitForEvent("EVT_PAYMENT_FAILURE");
        endNotifyRetries();
        // the server comes back without the order
        EglsServer.stop();
        EglsServer.start(TestPlatform.PORT);

        // Waiting for a notify retry thread to appear shows the resend reached the server and was
        // refused.
        connectPlay(TestPlatform.start());
        TestPlatform.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !notifyRetries().isEmpty();
            }
        });
        // A refused notify leaves the purchase owned, neither acknowledged nor consumed, so it can
        // be sent again later.
        assertEquals(1, BillingClient.Testing.owned().size());
        assertTrue(BillingClient.Testing.acknowledged().isEmpty());
        assertTrue(BillingClient.Testing.consumed().isEmpty());
    }

    @Test
    public void buyingAnItemStillOwnedDeliversTheOwnedOneAndLeavesTheNewOrderUnpaid() throws Exception {
        AppActivity game = signedInGame();
        BillingClient.Testing.setPaid(true);
        // The reachable passport address is saved so it can be put back after the unreachable
        // first purchase.
        String passport = Settings.passportUrl;
        Settings.passportUrl = "localhost:" + closedPort();
        MyEGLS.applePurchase("gem_100", "100 Gems", "0.99", "cp-1", "GooglePlay");
        TestPlatform.next(game, EglsPurchaseActivity.class);
        TestPlatform.waitForEvent("EVT_PAYMENT_FAILURE");
        String owned = EglsServer.lastOrderId();
        endNotifyRetries();
        ShadowLog.clear();
        Settings.passportUrl = passport;

        // Buying the still-owned item again delivers the owned purchase: the first order becomes
        // PAID, the new one stays UNPAID, and the only event sent is the first purchase's failure.
        MyEGLS.applePurchase("gem_100", "100 Gems", "0.99", "cp-2", "GooglePlay");
        TestPlatform.next(game, EglsPurchaseActivity.class);
        TestPlatform.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return BillingClient.Testing.owned().isEmpty();
            }
        });
        assertEquals("PAID", EglsServer.orderState(owned));
        assertEquals("UNPAID", EglsServer.orderState(EglsServer.lastOrderId()));
        assertEquals(Arrays.asList("EVT_PAYMENT_FAILURE"), GameEvents.sent());
    }

    @Test
    public void purchaseWithASessionTheServerDroppedGetsNoOrder() throws Exception {
        AppActivity game = signedInGame();
        // the server comes back without the session
        EglsServer.stop();
        EglsServer.start(TestPlatform.PORT);

        // After the restart, the purchase screen still opens but the server makes no order and the
        // purchase ends in failure.
        MyEGLS.applePurchase("gem_100", "100 Gems", "0.99", "cp-1", "GooglePlay");
        TestPlatform.next(game, EglsPurchaseActivity.class);
        TestPlatform.waitForEvent("EVT_PAYMENT_FAILURE");
        assertNull(EglsServer.lastOrderId());

        // The next purchase is refused at once with the same toast a game shows before any
        // sign-in.
        MyEGLS.applePurchase("gem_100", "100 Gems", "0.99", "cp-2", "GooglePlay");
        assertEquals(game.getString(R.string.egls_agp_sys_tip_78), ShadowToast.getTextOfLatestToast());
    }

    /** A game signed in as a guest, with the Play key its build would carry set by the test. */
    private static AppActivity signedInGame() {
        AppActivity game = TestPlatform.start();
        TestPlatform.openSignIn(game).findViewById(R.id.iv_signin_confirm).performClick();
        TestPlatform.waitForEvent(GameEvent.SNS_LOGIN_OK);
        connectPlay(game);
        return game;
    }

    /** Ends the notify retries waiting their 15 s and more, as the end of the app's process would. */
    private static void endNotifyRetries() throws InterruptedException {
        // Each retry is interrupted and then joined, so it has fully stopped before the caller
        // goes on.
        for (Thread retry : notifyRetries()) {
            retry.interrupt();
            retry.join();
        }
    }

    /**
     * Finds retry threads by scanning the stack of every live thread for a
     * handlePurchaseNotifyRetry frame.
     */
    private static List<Thread> notifyRetries() {
        List<Thread> threads = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getMethodName().equals("handlePurchaseNotifyRetry")) {
                    threads.add(thread.getKey());
                }
            }
        }
        return threads;
    }

    private static int closedPort() throws IOException {
        // Binding port 0 lets the system pick a free port; closing it at once leaves that port
        // with nothing listening, so connections to it are refused.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        // getLocalPort still returns the port the socket was bound to after it is closed.
        return socket.getLocalPort();
    }

    private static void connectPlay(AppActivity game) {
        // The key is set before initApplication, then onCreate and onResume are called in the
        // order the activity lifecycle calls them.
        Settings.googlePublicKey = "test-key";
        EglsPayment.getInstance().initApplication(game.getApplication());
        EglsPayment.getInstance().onCreate(game);
        EglsPayment.getInstance().onResume(game);
    }
}
