package com.pelsaro.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.norlavex.nat.components.EglsNative;
import com.norlavex.platform.R;
import com.norlavex.platform.TestPlatform;
import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.platform.db.AccountDatabase;
import com.norlavex.server.EglsServer;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MyEGLSSignInTest {

    @Before
    public void startServer() throws Exception {
        EglsServer.start(TestPlatform.PORT);
    }

    @After
    public void stopServer() {
        EglsServer.stop();
    }

    @Test
    public void guestSignsInAndKeepsItsUidAfterANewStart() {
        AppActivity game = TestPlatform.start();
        EglsSignInActivity signIn = TestPlatform.openSignIn(game);
        signIn.findViewById(R.id.iv_signin_confirm).performClick();
        TestPlatform.waitForEvent(GameEvent.SNS_LOGIN_OK);

        String uid = MyEGLS.getUID();
        assertFalse(uid.isEmpty());
        assertEquals(EglsNative.getUserId(), uid);
        assertEquals(EglsNative.getUserToken(), MyEGLS.getToken());
        assertEquals("0", MyEGLS.getLoginType());
        assertTrue(new AccountDatabase(game).hasAccount());
        assertTrue(signIn.isFinishing());

        game = TestPlatform.start();
        MyEGLS.login();
        TestPlatform.next(game, EglsSignInActivity.class);
        TestPlatform.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !MyEGLS.getUID().isEmpty();
            }
        });
        assertEquals(uid, MyEGLS.getUID());
    }
}
