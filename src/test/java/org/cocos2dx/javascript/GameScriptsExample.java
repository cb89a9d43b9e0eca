package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norlavex.platform.TestPlatform;
import com.norlavex.server.EglsServer;
import com.pelsaro.game.GameEvent;
import com.pelsaro.game.MyEGLS;
import com.pelsaro.payment.Payment;
import com.pelsaro.speech.AudioPlayer;
import com.pelsaro.thirdparty.AppsFlyerWrapper;
import com.pelsaro.thirdparty.GoogleMobileAdsWrapper;
import com.pelsaro.thirdparty.MCWebView;
import com.pelsaro.thirdparty.TalkingDataWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The example: starts the EGLS server stand-in and the program (AppActivity) in Robolectric, and
 * plays the game scripts' part, making the calls they make, and the player's where a screen asks.
 * The events the game would get are printed as they are sent.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScriptsExample {

    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        EglsServer.start(TestPlatform.PORT);
        try {
            playTheScripts();
        } finally {
            TestPlatform.awaitLoaders();
            EglsServer.stop();
        }
    }

    private void playTheScripts() {
        // The program starts; its scripts register with the SDK; the player passes the permission
        // screen, accepts the rules and signs in as a guest.
        AppActivity game = TestPlatform.start();
        MyEGLS.FirstLoadStart();
        TestPlatform.openSignIn(game).findViewById(com.norlavex.platform.R.id.iv_signin_confirm).performClick();
        TestPlatform.waitForEvent(GameEvent.SNS_LOGIN_OK);
        System.out.println("signed in: uid " + MyEGLS.getUID() + ", type " + MyEGLS.getLoginType());
        MyEGLS.FirstLoadComplete();
        MyEGLS.shareLink("https://example.com/invite");
        MyEGLS.facebookInvite();
        idle();
        System.out.println("invited: " + MyEGLS.getInviteArrayString());

        TalkingDataWrapper.setAccount("player-1", "{\"name\":\"Hero\",\"type\":1,\"level\":3}");
        TalkingDataWrapper.onEvent("tutorial_done", "{\"step\":5}");
        AppsFlyerWrapper.setCustomerUserId("player-1");

        Payment.selectPay("[{\"display\":\"Google Play\",\"name\":\"GooglePlay\"},{\"display\":\"MyCard\",\"name\":\"MyCard\"}]", "Pay with");
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        System.out.println("selected: " + Payment.getLastSelectPay());
        AppsFlyerWrapper.PurchaseEvent("USD", "0.99");

        GoogleMobileAdsWrapper.initSDK();
        GoogleMobileAdsWrapper.createAndLoadRewardedAd("rewarded-unit");
        idle();
        GoogleMobileAdsWrapper.playVideoAd();
        idle();

        AudioPlayer player = new AudioPlayer();
        player.open(1, 16, 16000);
        AudioPlayer.setAudioVolume(0.5f);

        new MCWebView("https://example.com/notice");
        idle();
        AppActivity.activity.getResizeLayout().getChildAt(0).findViewById(com.elive.dushen.gp.R.id.btnExit1).performClick();
        MyEGLS.logout();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
