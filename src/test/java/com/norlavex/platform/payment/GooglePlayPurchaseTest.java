package com.norlavex.platform.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.norlavex.payment.components.EglsPayment;
import com.norlavex.platform.R;
import com.norlavex.platform.TestPlatform;
import com.norlavex.server.EglsServer;
import com.norlavex.support.base.Settings;
import com.pelsaro.game.GameEvent;
import com.pelsaro.game.MyEGLS;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayPurchaseTest {

    @Before
    public void startServer() throws Exception {
        EglsServer.start(TestPlatform.PORT);
    }

    @After
    public void reset() {
        BillingClient.Testing.reset();
        EglsServer.stop();
    }

    @Test
    public void paidPurchaseReachesTheGameAndIsConsumed() {
        AppActivity game = signedInGame();
        BillingClient.Testing.setPaid(true);

        MyEGLS.applePurchase("gem_100", "100 Gems", "0.99", "cp-1", "GooglePlay");
        EglsPurchaseActivity screen = TestPlatform.next(game, EglsPurchaseActivity.class);
        TestPlatform.waitForEvent("EVT_PAYMENT_SUCCESS");

        assertEquals("PAID", EglsServer.orderState(EglsServer.lastOrderId()));
        assertEquals(1, BillingClient.Testing.consumed().size());
        assertTrue(BillingClient.Testing.owned().isEmpty());
        assertTrue(screen.isFinishing());
    }

    /** A game signed in as a guest, with the Play key its build would carry set by the test. */
    private static AppActivity signedInGame() {
        AppActivity game = TestPlatform.start();
        TestPlatform.openSignIn(game).findViewById(R.id.iv_signin_confirm).performClick();
        TestPlatform.waitForEvent(GameEvent.SNS_LOGIN_OK);
        connectPlay(game);
        return game;
    }

    private static void connectPlay(AppActivity game) {
        Settings.googlePublicKey = "test-key";
        EglsPayment.getInstance().initApplication(game.getApplication());
        EglsPayment.getInstance().onCreate(game);
        EglsPayment.getInstance().onResume(game);
    }
}
