/*
 * Runs the platform's sign-in flows against a local EglsServer. The flows covered are guest
 * sign-in and its reuse on a new start, the welcome banner, the portal page in web mode, and
 * switching accounts followed by logout. TestPlatform starts the game and hands over each next
 * activity. Sign-in finishes in the background, so each test waits through waitForEvent or waitFor
 * before reading MyEGLS. The server is started before each test and stopped after loaders finish.
 */
package com.pelsaro.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.norlavex.nat.components.EglsNative;
import com.norlavex.platform.R;
import com.norlavex.platform.TestPlatform;
import com.norlavex.platform.account.EglsCheckRulesActivity;
import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.support.base.Settings;
import com.norlavex.platform.db.AccountDatabase;
import com.norlavex.server.EglsServer;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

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
        TestPlatform.awaitLoaders();
        EglsServer.stop();
    }

    @Test
    public void guestSignsInAndKeepsItsUidAfterANewStart() {
        AppActivity game = TestPlatform.start();
        EglsSignInActivity signIn = TestPlatform.openSignIn(game);
        // Clicking confirm starts sign-in in the background, so the test waits for the login event
        // before reading MyEGLS.
        signIn.findViewById(R.id.iv_signin_confirm).performClick();
        TestPlatform.waitForEvent(GameEvent.SNS_LOGIN_OK);

        String uid = MyEGLS.getUID();
        assertFalse(uid.isEmpty());
        // MyEGLS must give the same uid and token as the native layer. The account must also be
        // stored in the database, so that a later start can reuse it.
        assertEquals(EglsNative.getUserId(), uid);
        assertEquals(EglsNative.getUserToken(), MyEGLS.getToken());
        assertEquals("0", MyEGLS.getLoginType());
        assertTrue(new AccountDatabase(game).hasAccount());
        assertTrue(signIn.isFinishing());

        // On a second start with a new game activity, login opens the sign-in activity and ends
        // with the stored account's uid, without any click.
        game = TestPlatform.start();
        MyEGLS.login();
        TestPlatform.next(game, EglsSignInActivity.class);
        // The uid is filled in asynchronously, so the test polls until it is no longer empty.
        TestPlatform.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !MyEGLS.getUID().isEmpty();
            }
        });
        assertEquals(uid, MyEGLS.getUID());
    }

    @Test
    public void welcomeBannerShowsOnTheGameAfterSignIn() {
        AppActivity game = TestPlatform.start();
        TestPlatform.openSignIn(game).findViewById(R.id.iv_signin_confirm).performClick();
        TestPlatform.waitForEvent(GameEvent.SNS_LOGIN_OK);

        // The test pauses and resumes the game activity before reading the banner. The banner is
        // expected as the last child of the content view.
        TestPlatform.game.pause().resume();
        ViewGroup root = (ViewGroup) game.findViewById(android.R.id.content);
        TextView banner = (TextView) root.getChildAt(root.getChildCount() - 1);
        assertEquals("Welcome, Guest", banner.getText().toString());
    }

    @Test
    public void webModeShowsThePortalAfterSignIn() {
        // isWebMode is a static switch, reset in finally so that a failing assertion cannot leave
        // later tests in web mode.
        EglsPlatform.isWebMode = true;
        try {
            AppActivity game = TestPlatform.start();
            WebView web = EglsPlatformHelper.getInstance().getWebView();
            // In web mode the platform's WebView is the first child of the game's content view.
            assertSame(web, ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0));

            TestPlatform.openSignIn(game).findViewById(R.id.iv_signin_confirm).performClick();
            TestPlatform.waitForEvent(GameEvent.SNS_LOGIN_OK);
            // After sign-in the WebView loads the portal URL with the token, the uid and a
            // userToken of 123456 as query parameters.
            assertEquals(Settings.portalURL + "?eglsticket=" + MyEGLS.getToken() + "&eglsaccount=" + MyEGLS.getUID() + "&userToken=123456",
                    shadowOf(web).getLastLoadedUrl());
        } finally {
            EglsPlatform.isWebMode = false;
        }
    }

    @Test
    public void switchFallsBackToLoginUntilSignedInAndLogoutEndsTheSession() {
        AppActivity game = TestPlatform.start();
        // Before any sign-in, switchAccount behaves like login. The sign-in screen opens, then the
        // rules screen, and agreeing leads back to sign-in.
        MyEGLS.switchAccount();
        EglsSignInActivity signIn = TestPlatform.next(game, EglsSignInActivity.class);
        EglsCheckRulesActivity rules = TestPlatform.next(signIn, EglsCheckRulesActivity.class);
        rules.findViewById(R.id.btn_rules_agree).performClick();
        TestPlatform.next(rules, EglsSignInActivity.class).findViewById(R.id.iv_signin_confirm).performClick();
        TestPlatform.waitForEvent(GameEvent.SNS_LOGIN_OK);
        String uid = MyEGLS.getUID();

        // A second switch clears the uid at once and shows the sign-in screen with its root
        // visible, without passing through the rules screen.
        MyEGLS.switchAccount();
        assertEquals("", MyEGLS.getUID());
        signIn = TestPlatform.next(game, EglsSignInActivity.class);
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.ll_signin_root).getVisibility());
        signIn.findViewById(R.id.iv_signin_confirm).performClick();
        TestPlatform.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !MyEGLS.getUID().isEmpty();
            }
        });
        // Confirming again gives back the uid of the first sign-in.
        assertEquals(uid, MyEGLS.getUID());

        // logout clears the uid and the token and leaves the native layer with no user record.
        MyEGLS.logout();
        assertEquals("", MyEGLS.getUID());
        assertEquals("", MyEGLS.getToken());
        assertFalse(EglsNative.isHaveUserRecord());
    }
}
