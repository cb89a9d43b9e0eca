/*
 * Runs OneStore purchases against the local EglsServer over https. Each test sets the game up as a
 * pay channel 4 build with the store service bound, starts a purchase, routes the store's screen
 * back to EglsPurchaseActivity, and checks the server's order state and what
 * InAppPurchaseService.Testing reports as owned or consumed. startServer makes a TLS socket
 * factory that trusts EglsServer.certificate() the default for HttpsURLConnection, and reset puts
 * the previous default back. A purchase the store took but whose answer never reached the app is
 * found, told to the server and consumed when a new game connects.
 */
package com.norlavex.platform.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.norlavex.payment.components.EglsPayment;
import com.norlavex.platform.TestPlatform;
import com.norlavex.server.EglsServer;
import com.norlavex.support.base.Settings;
import com.onestore.extern.iap.InAppPurchaseActivity;
import com.onestore.extern.iap.InAppPurchaseService;
import com.pelsaro.game.MyEGLS;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.security.KeyStore;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * OneStore (pay channel 4): the store's purchase, the server's notify over https, the consume. The
 * server stand-in's TLS is the JDK's own, so Robolectric's Conscrypt provider stays out.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OneStorePurchaseTest {
    /**
     * The store's service component; oneStoreGame registers it with the package manager and the
     * bind shadow so the payment code can find and bind it.
     */
    private static final ComponentName STORE =
            new ComponentName("com.skt.skaf.OA00018282", "com.onestore.extern.iap.InAppPurchaseService");

    /**
     * The default factory saved in startServer and restored in reset.
     */
    private SSLSocketFactory defaultTls;

    @Before
    public void startServer() throws Exception {
        EglsServer.start(TestPlatform.PORT);
        // the test trusts the server stand-in's own certificate
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) creates an empty keystore, so the server's certificate is its only
        // trusted entry.
        trusted.load(null, null);
        trusted.setCertificateEntry("egls", EglsServer.certificate());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        defaultTls = HttpsURLConnection.getDefaultSSLSocketFactory();
        // This replaces the process-wide default, so every later HttpsURLConnection uses it until
        // reset restores the saved one.
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    @After
    public void reset() {
        TestPlatform.awaitLoaders();
        // The saved factory goes back before the server stops.
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultTls);
        InAppPurchaseService.Testing.reset();
        EglsServer.stop();
    }

    @Test
    public void paidPurchaseIsToldToTheServerAndConsumed() {
        AppActivity game = oneStoreGame(PayTesting.signedInGame());
        InAppPurchaseService.Testing.setPaid(true);

        MyEGLS.applePurchase("gem_100", "100 Gems", "1100", "cp-1", "GooglePlay");
        EglsPurchaseActivity screen = TestPlatform.next(game, EglsPurchaseActivity.class);
        // The store screen's answer is handed back to the purchase screen, which then tells the
        // server and consumes the purchase.
        PayTesting.answerFromService(screen, InAppPurchaseActivity.class);
        TestPlatform.waitForEvent("EVT_PAYMENT_SUCCESS");

        assertEquals("PAID", EglsServer.orderState(EglsServer.lastOrderId()));
        assertEquals(1, InAppPurchaseService.Testing.consumed().size());
        assertTrue(InAppPurchaseService.Testing.owned().isEmpty());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unpaidPurchaseIsCancelled() {
        AppActivity game = oneStoreGame(PayTesting.signedInGame());

        MyEGLS.applePurchase("gem_100", "100 Gems", "1100", "cp-1", "GooglePlay");
        EglsPurchaseActivity screen = TestPlatform.next(game, EglsPurchaseActivity.class);
        PayTesting.answerFromService(screen, InAppPurchaseActivity.class);
        TestPlatform.waitForEvent("EVT_PAYMENT_CANCELLED");

        assertEquals("UNPAID", EglsServer.orderState(EglsServer.lastOrderId()));
        // A cancel consumes nothing and the order stays UNPAID.
        assertTrue(InAppPurchaseService.Testing.consumed().isEmpty());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void purchaseTheAppNeverHeardOfIsToldAndConsumedOnTheNextConnection() {
        AppActivity game = oneStoreGame(PayTesting.signedInGame());
        InAppPurchaseService.Testing.setPaid(true);
        MyEGLS.applePurchase("gem_100", "100 Gems", "1100", "cp-1", "GooglePlay");
        // Only the request is taken from the purchase screen; the store's screen runs below, but
        // its result is never handed back.
        Intent request = PayTesting.serviceRequest(TestPlatform.next(game, EglsPurchaseActivity.class), InAppPurchaseActivity.class);
        // the store takes the payment, but the app's process ends before its answer arrives
        Robolectric.buildActivity(InAppPurchaseActivity.class, request).setup();
        // The order exists and the item is owned, though the app never heard of the payment.
        String order = EglsServer.lastOrderId();
        assertEquals(1, InAppPurchaseService.Testing.owned().size());

        // A fresh start set up for OneStore is the next connection; it must find the owned item,
        // tell the server and consume it.
        oneStoreGame(TestPlatform.start());
        TestPlatform.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return InAppPurchaseService.Testing.owned().isEmpty();
            }
        });
        assertEquals("PAID", EglsServer.orderState(order));
        assertEquals(1, InAppPurchaseService.Testing.consumed().size());
    }

    /** The game of a OneStore build: the pay channel and app id it would carry, its store bound. */
    private static AppActivity oneStoreGame(AppActivity game) {
        // Channel and app id are set before initApplication and onCreate run.
        Settings.eglsPayChannel = 4;
        Settings.oneStoreAppId = "test-onestore-app";
        // The service and its action filter are registered, and binding STORE yields a new
        // InAppPurchaseService, so the bind succeeds under Robolectric.
        shadowOf(game.getPackageManager()).addServiceIfNotPresent(STORE);
        shadowOf(game.getPackageManager()).addIntentFilterForService(STORE,
                new IntentFilter("com.onestore.extern.iap.InAppPurchaseService.ACTION"));
        shadowOf(game.getApplication()).setComponentNameAndServiceForBindService(STORE, new InAppPurchaseService());
        EglsPayment.getInstance().initApplication(game.getApplication());
        EglsPayment.getInstance().onCreate(game);
        return game;
    }
}
