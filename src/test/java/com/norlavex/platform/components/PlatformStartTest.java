/*
 * Checks platform start-up against the local EglsServer. With the server up, start fills the
 * passport address with the server's host and port, loads area codes and logs the SDK's init
 * success. With the server down, the profile callback reports status 2 and the passport address
 * stays empty; once the server starts, status 0 arrives and the address is filled. Each test
 * starts the server itself, and stopServer waits for TestPlatform's loaders before stopping it.
 */
package com.norlavex.platform.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlavex.platform.TestPlatform;
import com.norlavex.server.EglsServer;
import com.norlavex.support.base.Settings;
import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.interfaces.SDKActionHandler;
import com.pelsaro.game.GameEvents;
import com.pelsaro.game.MyEGLS;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlatformStartTest {

    @After
    public void stopServer() {
        // Loaders are awaited first so none is still running when the server goes down.
        TestPlatform.awaitLoaders();
        EglsServer.stop();
    }

    @Test
    public void startLoadsTheProfileAndInitialisesTheSdk() throws Exception {
        EglsServer.start(TestPlatform.PORT);
        TestPlatform.start();

        // The expected value is host and port only, with no scheme, for the port this test's
        // server listens on.
        assertEquals("localhost:" + TestPlatform.PORT, Settings.passportUrl);
        assertTrue(Settings.areaCodeInfos.length > 0);
        // SDK init finishes later than start returns, so the log line is waited for rather than
        // asserted at once.
        TestPlatform.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return GameEvents.logged(MyEGLS.TAG).contains("EGLS SDK INIT SUCCESS");
            }
        });
    }

    @Test
    public void profileFailsWhileTheServerIsDownAndIsAskedForAgain() throws Exception {
        // A copy-on-write list lets the callback append statuses while waitFor's condition reads
        // the list.
        final CopyOnWriteArrayList<Integer> profiles = new CopyOnWriteArrayList<>();
        AppActivity game = TestPlatform.startGame();
        // The handler is installed before the permission screen is passed, so it is in place for
        // every profile attempt that follows.
        EglsPlatform.setSDKActionHandler(new ProfileRecorder(profiles));
        TestPlatform.passPermissionScreen(game);
        TestPlatform.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return profiles.contains(2);
            }
        });
        assertEquals("", Settings.passportUrl);

        // The server starts only now, so a later status 0 can only come from a repeated request,
        // which shows the profile is asked for again.
        EglsServer.start(TestPlatform.PORT);
        TestPlatform.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return profiles.contains(0);
            }
        });
        assertEquals("localhost:" + TestPlatform.PORT, Settings.passportUrl);
    }

    /**
     * Records each profile status in arrival order and ignores every other callback.
     */
    private static class ProfileRecorder implements SDKActionHandler {
        private final CopyOnWriteArrayList<Integer> profiles;

        ProfileRecorder(CopyOnWriteArrayList<Integer> profiles) {
            this.profiles = profiles;
        }

        public void onAdClose() {}
        public void onAdShow() {}
        public void onAdSkip() {}
        public void onAdError() {}
        public void onHandleInit(int init, String errorMsg) {}
        public void onHandleExit(boolean isConfirm) {}
        public void onHandleLogout() {}
        public void onHandleProfile(int status, String errorMsg) {
            profiles.add(status);
        }
        public void onHandleShare(int status, int channelId, String msg) {}
        public void onHandleAgreement(boolean selected) {}
        public void onHandleAppsFlyerData(int status, int type, Map<String, String> data) {}
        public void onHandleChannelBind(int status, String type, String name, String errorMsg) {}
        public void onHandleTokenFailure() {}
        public void onHandleLogin(int status, String token, String uid, String type, String name, String errorMsg) {}
        public void onHandlePurchase(int status, TradeInfo result, String errorMsg) {}
    }
}
